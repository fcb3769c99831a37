package com.draledex.commonlib.util;

import java.io.File;

/**
 * Reverse of CaseInsensitivePathOrder: absolute path, ignoring case, descending.
 */
class CaseInsensitivePathOrderReversed extends File {

    private static final long serialVersionUID = -5170094974895096657L;

    public CaseInsensitivePathOrderReversed(String name) {
        super(name);
    }

    @Override
    public int compareTo(File other) {

        // get the filenames
        String name = getAbsolutePath();
        String otherName = other.getAbsolutePath();

        // compare case-insensitively
        name = name.toLowerCase();
        otherName = otherName.toLowerCase();

        // get the minimum filename's length
        int length = Math.min(name.length(), otherName.length());

        // compare each character
        for (int i=0; i < length; i++) {

            // Signs are flipped so the later path sorts first.
            if (name.charAt(i) <  otherName.charAt(i)) {

                return 1;

            } else if (name.charAt(i) > otherName.charAt(i)) {

                return -1;
            }
        }

        // On a shared prefix the shorter path sorts after; equal paths give 0.
        if (name.length() == otherName.length()) {

            return 0;
        }
        if (name.length() <= otherName.length()) {

            return 1;

        } else {

            return -1;
        }
    }
}
