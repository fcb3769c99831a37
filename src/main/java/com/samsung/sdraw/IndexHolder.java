/*
 * Mutable holder for a single int index.
 */
package com.samsung.sdraw;

public final class IndexHolder {
	public int index;
}
