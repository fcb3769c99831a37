/*
 * A File whose natural order is modification time, newest first, giving the exact inverse of the
 * ascending order; each comparison reads both timestamps from the file system.
 */
package com.draledex.commonlib.util;

import java.io.File;

class LastModifiedDescending extends File {

    private static final long serialVersionUID = -1670532984100445951L;

    public LastModifiedDescending(String filename) {
        super(filename);
    }

    @Override
    public  int compareTo(File other) {

        // Newest first; equal timestamps give 0.
        if (lastModified() > other.lastModified()) {

            return -1;

        } else if (lastModified() < other.lastModified()) {

            return 1;
        }

        return 0;
    }
}
