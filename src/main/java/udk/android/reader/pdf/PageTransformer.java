package udk.android.reader.pdf;

import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import udk.android.reader.env.LibConfiguration;

public final class PageTransformer {
    /** Told after a page was added; the event's page is the new page's number (1-based). */
    public interface Listener {
        void onPageInserted(PageTransformEvent event);
    }

    public PDF pdf;
    public ArrayList<Listener> transforms;

    /**
     * Throws an Error unless LibConfiguration.USE_PAGE_TRANSFORM is set.
     */
    public PageTransformer(PDF pdf) {
        if (!LibConfiguration.USE_PAGE_TRANSFORM)
            throw new Error("No Permission");

        this.pdf = pdf;

        transforms = new ArrayList<Listener>();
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

    /**
     * Puts an empty page, the size of page afterPage (of the first page when afterPage is 0),
     * after page afterPage; notify tells the listeners. False when the document has no pages.
     */
    public synchronized boolean addEmptyPageAfter(int afterPage, boolean notify) {
        final PDDocument doc = pdf.document;
        if (doc == null) throw PDFError.NOT_OPENED();
        if (doc.getNumberOfPages() == 0) return false;
        final PDPage model = doc.getPage(Math.max(afterPage, 1) - 1);
        final PDPage page = new PDPage(model.getMediaBox());
        page.setRotation(model.getRotation());
        insertAfter(doc, page, afterPage, notify);
        return true;
    }

    /**
     * Puts a copy of page (sharing its content, without its annotations) after page afterPage;
     * notify tells the listeners. False for a page that does not exist.
     */
    public synchronized boolean addDuplicatePageAfter(int page, int afterPage, boolean notify) {
        final PDDocument doc = pdf.document;
        if (doc == null) throw PDFError.NOT_OPENED();
        if (page < 1 || page > doc.getNumberOfPages()) return false;
        final COSDictionary copy = new COSDictionary(doc.getPage(page - 1).getCOSObject());
        copy.removeItem(COSName.PARENT);
        copy.removeItem(COSName.ANNOTS);
        insertAfter(doc, new PDPage(copy), afterPage, notify);
        return true;
    }

    private void insertAfter(PDDocument doc, PDPage page, int afterPage, boolean notify) {
        if (afterPage < 1) doc.getPages().insertBefore(page, doc.getPage(0));
        else if (afterPage >= doc.getNumberOfPages()) doc.getPages().add(page);
        else doc.getPages().insertAfter(page, doc.getPage(afterPage - 1));
        if (notify) {
            final PageTransformEvent event = new PageTransformEvent();
            event.page = Math.max(afterPage, 0) + 1;
            for (Listener l : transforms) l.onPageInserted(event);
        }
    }
}
