/*
 * A File whose natural order is modification time, oldest first, so sorting these objects lists
 * files from earliest to latest change; each comparison reads both times from the file system.
 */
package com.draledex.commonlib.util;

import java.io.File;

class LastModifiedAscending extends File {

    private static final long serialVersionUID = -6543950233203340595L;

    public LastModifiedAscending(String filename) {
        super(filename);
    }

    @Override
    public int compareTo(File other) {

        // Oldest first; equal timestamps give 0.
        if (lastModified() > other.lastModified()) {

            return 1;

        } else if (lastModified() == other.lastModified()) {

            return 0;

        } else {

            return -1;
        }
    }
}
