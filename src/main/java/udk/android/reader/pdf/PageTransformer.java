package udk.android.reader.pdf;

import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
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

    /**
     * Joins files into toPath: the open document (the caller has opened paths[0], or its copy)
     * followed by the pages of paths[1..], with name as the document title. The open document
     * holds the joined pages afterwards. False when a file cannot be read or written.
     */
    public boolean mergeFiles(String[] paths, String name, String toPath) {
        final PDDocument dest = pdf.document;
        if (dest == null) throw PDFError.NOT_OPENED();
        final ArrayList<PDDocument> sources = new ArrayList<PDDocument>();
        try {
            final PDFMergerUtility merger = new PDFMergerUtility();
            for (int i = 1; i < paths.length; i++) {
                final PDDocument src = PDDocument.load(new File(paths[i]));
                sources.add(src);
                merger.appendDocument(dest, src);
            }
            dest.getDocumentInformation().setTitle(name);
            dest.save(new File(toPath));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            for (PDDocument src : sources) {
                try {
                    src.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
