package udk.android.reader.pdf;

import java.util.ArrayList;

import udk.android.reader.env.LibConfiguration;

public final class PageTransformer {
    public PDF pdf;
    public ArrayList transforms;

    /**
     * Throws an Error unless LibConfiguration.USE_PAGE_TRANSFORM is set.
     */
    public PageTransformer(PDF pdf) {
        if (!LibConfiguration.USE_PAGE_TRANSFORM)
            throw new Error("No Permission");

        this.pdf = pdf;

        transforms = new ArrayList();
    }
}
