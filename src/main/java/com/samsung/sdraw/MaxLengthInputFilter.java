/*
 * Caps the edited text at 128 characters by trimming or refusing incoming input.
 */
package com.samsung.sdraw;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the edited text to 128 characters.
 */
public final class MaxLengthInputFilter implements InputFilter {	
    public MaxLengthInputFilter() {
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {	
		// Room is 128 minus the text kept after the edit. With 126 characters and nothing
		// replaced, 2 remain, so pasting 5 keeps the first 2; null accepts input unchanged.
		int dataLen = 128 - (dest.length() - (dend - dstart));		
		if (dataLen <= 0) {
			return "";		
		} else if (dataLen >= end - start) {
			return null;
		} else {
			return source.subSequence(start, start + dataLen);
		}
    }
}
