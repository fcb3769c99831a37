/*
 * TextLabel subclass that only passes its context and string to the parent.
 */
package com.samsung.sdraw;

import android.content.Context;

public final class LabeledTextView extends TextLabel {
	public LabeledTextView(Context paramContext, String paramString) {
		super(paramContext, paramString);
	}
}
