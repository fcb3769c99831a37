/*
 * A File whose natural order is its size in bytes, largest first, giving the exact inverse of the
 * ascending size order.
 */
package com.draledex.commonlib.util;

import java.io.File;

class LengthDescending extends File {

    private static final long serialVersionUID = -5889627805990582608L;

    public LengthDescending(String filename) {
        super(filename);
    }

    @Override
    public int compareTo(File other) {

        // Largest first; equal lengths give 0.
        if (length() > other.length()) {

            return -1;

        } else if (length() < other.length()) {

            return 1;
        }

        return 0;
    }
}
