/*
 * Gives each thread its own HashMap, created on first get().
 */
package com.draledex.commonlib.util;

import java.util.HashMap;

public final class ThreadLocalHashMap extends ThreadLocal {

	@Override
	public final Object initialValue() {

		return new HashMap(50);
	}
}
