/*
 * Orders strings so embedded numbers compare by value. Spaces and '0' characters are skipped.
 * Where both sides reach digits, compareNumberRuns decides by run length and then by the first
 * differing digit; otherwise characters compare one by one.
 */
package com.samsung.sdraw;

import java.io.Serializable;
import java.util.Comparator;

class NaturalOrderComparator implements Serializable, Comparator<Object> {
	public NaturalOrderComparator() {
	}

	/**
	 * Past the end it yields '\0', which both loops treat as the end of input.
	 */
	public static char charAtOrZero(String localString, int paramInt) {
		if (paramInt >= localString.length())
			return '\000';
		return localString.charAt(paramInt);
	}

	/**
	 * A longer digit run wins; for equal lengths the first digit difference decides, e.g. "2" vs
	 * "10" records 1 on the first digit but returns -1 when "2" runs out.
	 */
	public int compareNumberRuns(String str1, String str2) {
		int diff = 0;
		int i1 = 0;
		int i2 = 0;
		for (;;) {
			char ch1 = charAtOrZero(str1, i1);
			char ch2 = charAtOrZero(str2, i2);
			if ((!Character.isDigit(ch1)) && (!Character.isDigit(ch2)))
				return diff;
			if (!Character.isDigit(ch1))
				return -1;
			if (!Character.isDigit(ch2))
				return 1;
			if (ch1 < ch2) {
				if (diff == 0) {
					diff = -1;
				}
			} else if (ch1 > ch2) {
				if (diff == 0) {
					diff = 1;
				}
			} else if ((ch1 == 0) && (ch2 == 0)) {
				return diff;
			}
			i1++;
			i2++;
		}

	}

	@Override
	public int compare(Object obj1, Object obj2) {
		String str1 = obj1.toString();
		String str2 = obj2.toString();
		int i1 = 0;
		int i2 = 0;
		for (;;) {
			char ch1 = charAtOrZero(str1, i1);
			char ch2 = charAtOrZero(str2, i2);
			// Skip spaces and zeros, counting the zeros that directly precede the next character
			int lead1 = 0;
			for (; (Character.isSpaceChar(ch1)) || (ch1 == 48); ch1 = charAtOrZero(str1, i1)) {
				if (ch1 == 48) {
					lead1++;
				} else {
					lead1 = 0;
				}
				i1++;
			}
			int lead2 = 0;
			for (; (Character.isSpaceChar(ch2)) || (ch2 == 48); ch2 = charAtOrZero(str2, i2)) {
				if (ch2 == 48) {
					lead2++;
				} else {
					lead2 = 0;
				}
				i2++;
			}
			int diff;
			if ((Character.isDigit(ch1)) && (Character.isDigit(ch2))) {
				diff = compareNumberRuns(str1.substring(i1), str2.substring(i2));
				if (diff != 0) {
					return diff;
				}
			}
			if ((ch1 == 0) && (ch2 == 0)) {
				return lead1 - lead2;
			}
			if (ch1 < ch2) {
				return -1;
			}
			if (ch1 > ch2) {
				return 1;
			}
			i1++;
			i2++;
		}
	}
}
