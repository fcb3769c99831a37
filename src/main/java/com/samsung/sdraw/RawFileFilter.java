package com.samsung.sdraw;

import java.io.File;
import java.io.FileFilter;

/** The numbered raw pixel files of a saved memo's images ("0.raw", "1.raw", ...), not sprites.raw. */
public class RawFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().matches("\\d+\\.raw");
    }
}
