package com.draledex.commonlib.util;

import java.io.File;

/**
 * Orders files by absolute path, ignoring case, against any File.
 */
class CaseInsensitivePathOrder extends File {

    private static final long serialVersionUID = -4838685290778453582L;

    public CaseInsensitivePathOrder(String filename) {
        super(filename);
    }

    @Override
    public int compareTo(File other) {

        // get the filenames;
        String name = getAbsolutePath();
        String otherName = other.getAbsolutePath();

        // fix for case insensitive platforms
        name = name.toLowerCase();
        otherName = otherName.toLowerCase();

        // get the minimum filename's length
        int length = Math.min(name.length(), otherName.length());

        // compare each character
        for (int i=0; i < length; i++) {

            // Compares UTF-16 char values after lowercasing, not locale collation.
            if (name.charAt(i) <  otherName.charAt(i)) {

                return -1;

            } else if (name.charAt(i) > otherName.charAt(i)) {

                return 1;
            }
        }

        // On a shared prefix the longer path sorts after; equal paths give 0.
        if (name.length() > otherName.length()) {

            return 1;

        } else if (name.length() < otherName.length()) {

            return -1;
        }

        return 0;
    }
}
