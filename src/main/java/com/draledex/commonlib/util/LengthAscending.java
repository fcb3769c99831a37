/*
 * A File whose natural order is its size in bytes, smallest first, with length() read from the
 * file system at every comparison.
 */
package com.draledex.commonlib.util;

import java.io.File;

class LengthAscending extends File {

    private static final long serialVersionUID = -3747187948721544803L;

    public LengthAscending(String filename) {
        super(filename);
    }

    @Override
    public int compareTo(File other) {

        // Smallest first; equal lengths give 0.
        if (length() > other.length()) {

            return 1;

        } else if (length() < other.length()) {

            return -1;
        }

        return 0;
    }
}
