package udk.android.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;
import com.tom_roush.pdfbox.util.Matrix;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import markup.AnnotationPoints;

/**
 * The document engine the viewer library works on: one open PDF document at a time. Pages are
 * 1-based; sizes are in device pixels at a zoom, where zoom 1.0 maps one PDF point to one pixel.
 * Parsing, rendering and text extraction are done by pdfbox-android.
 */
public final class PDF {

    /** What a rendering is for; only a hint. */
    public enum RenderPurpose { BASIC, TILE }

    /** The view a document is shown in (PDFView implements it). */
    public interface Viewer {}

    /** What to do once the view has moved to a page (PageWaitThread runs it there). */
    public interface PageMoveAction extends Runnable {}

    /** What to do once the view leaves a page (PageWaitThread2 runs it then). */
    public interface PendingTask extends Runnable {}

    public Viewer viewer;
    public ArrayList<PdfStatusListener> listeners = new ArrayList<PdfStatusListener>();

    PDDocument document;
    PDFRenderer renderer;
    public String filePath;
    public int page;
    public float zoom = 1.0f;

    /**
     * ctx is the viewer the document is shown in, or a Context, or null for a view-less engine
     * (then the Context comes with open).
     */
    PageTransformer pageTransformService;
    XfdfExporter userDataService;
    /** Text and glyph positions of the pages read so far (for the open document). */
    final HashMap<Integer, PageText> pageTexts = new HashMap<Integer, PageText>();

    public PDF(Object ctx) {
        if (ctx instanceof Viewer) this.viewer = (Viewer) ctx;
        if (ctx instanceof View) initResources(((View) ctx).getContext());
        else if (ctx instanceof Context) initResources((Context) ctx);
    }

    private static void initResources(Context context) {
        if (context != null && !PDFBoxResourceLoader.isReady()) PDFBoxResourceLoader.init(context);
    }

    public Viewer getViewer() {
        return viewer;
    }

    public void addListener(PdfStatusListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) listeners.add(l);
        }
    }

    public void removeListener(PdfStatusListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private PdfStatusListener[] listenerArray() {
        synchronized (listeners) {
            return listeners.toArray(new PdfStatusListener[0]);
        }
    }

    /**
     * Opens a file. The open key is tried as the password, then the second key; an encrypted
     * document neither key opens (or an unreadable file) fails with PDFException. A document
     * already open is closed first. Listeners get onOpen and then onPDFReady.
     */
    public void open(Context context, String path, String password, String password2) throws PDFException {
        initResources(context);
        if (isOpened()) close();
        PDDocument doc;
        try {
            doc = PDDocument.load(new File(path), password == null ? "" : password);
        } catch (IOException e) {
            if (password2 == null || password2.equals(password)) throw new PDFException(e);
            try {
                doc = PDDocument.load(new File(path), password2);
            } catch (IOException e2) {
                throw new PDFException(e2);
            }
        }
        synchronized (this) {
            this.document = doc;
            this.renderer = newRenderer(doc);
            this.filePath = path;
            this.page = 1;
            this.pageTexts.clear();
        }
        final PdfStatusEvent event = new PdfStatusEvent();
        event.oldStatus = 0;
        event.newStatus = 1;
        event.succeeded = true;
        for (PdfStatusListener l : listenerArray()) l.onOpen(event);
        for (PdfStatusListener l : listenerArray()) l.onPDFReady(event);
    }

    /** Closes the document; listeners get onClose. */
    public void close() {
        synchronized (this) {
            if (document == null) return;
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
            renderer = null;
            filePath = null;
            page = 0;
            pageTexts.clear();
            annotDicts.clear();
            annotRefs.clear();
            for (int id : new ArrayList<Integer>(streams.keySet())) streamDelete(id);
        }
        final PdfStatusEvent event = new PdfStatusEvent();
        event.succeeded = true;
        for (PdfStatusListener l : listenerArray()) l.onClose(event);
    }

    public synchronized boolean isOpened() {
        return document != null;
    }

    public synchronized boolean isClosedOrReadyForClose() {
        return document == null;
    }

    public synchronized String getFilePath() {
        return filePath;
    }

    private PDDocument doc() {
        if (document == null) throw PDFError.NOT_OPENED();
        return document;
    }

    // ---- pages ----

    public synchronized int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public synchronized boolean isValidPage(int page) {
        return page >= 1 && page <= getPageCount();
    }

    public synchronized int getPage() {
        return page;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    PDPage pdPage(int page) {
        return doc().getPage(page - 1);
    }

    /** The page's /Rotate, normalised to 0, 90, 180 or 270. */
    public synchronized int getPageRotate(int page) {
        return ((pdPage(page).getRotation() % 360) + 360) % 360;
    }

    /** Width at 100% as shown (after /Rotate), in PDF points. */
    public synchronized float getPageWidth100(int page) {
        final PDRectangle box = pdPage(page).getCropBox();
        return getPageRotate(page) % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    public synchronized float getPageHeight100(int page) {
        final PDRectangle box = pdPage(page).getCropBox();
        return getPageRotate(page) % 180 == 0 ? box.getHeight() : box.getWidth();
    }

    public synchronized int getPageWidth(int page, float zoom) {
        if (isSpreadShown()) return Math.round(getSpreadWidth100(page) * zoom);
        return Math.round(getPageWidth100(page) * zoom);
    }

    public synchronized int getPageHeight(int page, float zoom) {
        if (isSpreadShown()) return Math.round(getSpreadHeight100(page) * zoom);
        return Math.round(getPageHeight100(page) * zoom);
    }

    /**
     * PDF user-space points (x, y pairs) to device pixels at zoom: origin at the shown page's
     * top-left, /Rotate and the crop box applied.
     */
    public synchronized int[] devPts(int page, float zoom, double[] pdfPts) {
        final PDRectangle box = pdPage(page).getCropBox();
        final int rotate = getPageRotate(page);
        final double w = box.getWidth(), h = box.getHeight();
        final int[] out = new int[pdfPts.length];
        for (int i = 0; i + 1 < pdfPts.length; i += 2) {
            final double u = pdfPts[i] - box.getLowerLeftX();
            final double v = box.getUpperRightY() - pdfPts[i + 1];
            double x, y;
            switch (rotate) {
                case 90: x = h - v; y = u; break;
                case 180: x = w - u; y = h - v; break;
                case 270: x = v; y = w - u; break;
                default: x = u; y = v; break;
            }
            out[i] = (int) Math.round(x * zoom);
            out[i + 1] = (int) Math.round(y * zoom);
        }
        return out;
    }

    /** The inverse of devPts: device pixels at zoom to PDF user-space points. */
    public synchronized double[] pgPts(int page, float zoom, int[] devPts) {
        final PDRectangle box = pdPage(page).getCropBox();
        final int rotate = getPageRotate(page);
        final double w = box.getWidth(), h = box.getHeight();
        final double[] out = new double[devPts.length];
        for (int i = 0; i + 1 < devPts.length; i += 2) {
            final double x = devPts[i] / (double) zoom, y = devPts[i + 1] / (double) zoom;
            double u, v;
            switch (rotate) {
                case 90: u = y; v = h - x; break;
                case 180: u = w - x; v = h - y; break;
                case 270: u = w - y; v = x; break;
                default: u = x; v = y; break;
            }
            out[i] = u + box.getLowerLeftX();
            out[i + 1] = box.getUpperRightY() - v;
        }
        return out;
    }

    // ---- rendering ----

    /** The whole page at zoom. */
    public Bitmap getRenderedBitmap(int page, float zoom, RenderPurpose purpose) {
        if (isSpreadShown()) return getRenderedBitmap(page, zoom, 0, 0, getPageWidth(page, zoom), getPageHeight(page, zoom), purpose);
        synchronized (this) {
            try {
                return renderer == null ? null : renderer.renderImage(page - 1, zoom);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** The w x h slice at (left, top) of the page rendered at zoom. */
    public Bitmap getRenderedBitmap(int page, float zoom, int left, int top, int w, int h, RenderPurpose purpose) {
        synchronized (this) {
            if (renderer == null) return null;
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.translate(-left, -top);
            // the paint first fills the page's background, as renderImage does
            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            try {
                renderSpread(page, paint, canvas, zoom);
            } catch (IOException e) {
                bitmap.recycle();
                return null;
            }
            return bitmap;
        }
    }

    // ---- text ----

    /**
     * A page's text as pdfbox reads it, in blocks (paragraphs); each character keeps its glyph
     * (null for the spaces put between words and lines).
     */
    static final class PageText extends PDFTextStripper {
        final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
        final ArrayList<ArrayList<TextPosition>> glyphs = new ArrayList<ArrayList<TextPosition>>();

        PageText(PDDocument doc, int page) throws IOException {
            setSortByPosition(true);
            setStartPage(page);
            setEndPage(page);
            writeText(doc, new StringWriter());
        }

        private void newBlock() {
            texts.add(new StringBuilder());
            glyphs.add(new ArrayList<TextPosition>());
        }

        private void add(char c, TextPosition glyph) {
            if (texts.isEmpty()) newBlock();
            texts.get(texts.size() - 1).append(c);
            glyphs.get(glyphs.size() - 1).add(glyph);
        }

        @Override
        protected void writeParagraphStart() {
            if (texts.isEmpty() || texts.get(texts.size() - 1).length() > 0) newBlock();
        }

        @Override
        protected void writeString(String text, List<TextPosition> positions) {
            for (TextPosition glyph : positions) {
                for (char c : glyph.getUnicode().toCharArray()) add(c, glyph);
            }
        }

        @Override
        protected void writeWordSeparator() {
            add(' ', null);
        }

        @Override
        protected void writeLineSeparator() {
            add(' ', null);
        }

        /** left, bottom, right, top of a glyph in PDF user space (a third of its height below the baseline for descenders). */
        static float[] box(TextPosition glyph) {
            final Matrix m = glyph.getTextMatrix();
            final float h = glyph.getHeightDir();
            return new float[] {m.getTranslateX(), m.getTranslateY() - h / 3, m.getTranslateX() + glyph.getWidthDirAdj(), m.getTranslateY() + h};
        }
    }

    PageText pageText(int page) {
        PageText text = pageTexts.get(page);
        if (text == null) {
            try {
                text = new PageText(doc(), page);
            } catch (IOException e) {
                return null;
            }
            pageTexts.put(page, text);
        }
        return text;
    }

    /** Start indexes of q in text: all of them, or only the first when justOne. */
    private static ArrayList<Integer> find(String text, String q, boolean matchCase, boolean wholeWord, boolean justOne) {
        final ArrayList<Integer> found = new ArrayList<Integer>();
        if (q == null || q.length() == 0) return found;
        for (int i = 0; i + q.length() <= text.length(); i++) {
            if (!text.regionMatches(!matchCase, i, q, 0, q.length())) continue;
            if (wholeWord && ((i > 0 && Character.isLetterOrDigit(text.charAt(i - 1)))
                    || (i + q.length() < text.length() && Character.isLetterOrDigit(text.charAt(i + q.length()))))) continue;
            found.add(i);
            if (justOne) break;
            i += q.length() - 1;
        }
        return found;
    }

    /** Whether the page's text contains q. flags are the search flags; none changes the match here. */
    public synchronized boolean fastFindTextInPage(int page, String q, boolean matchCase, boolean wholeWord, int flags) {
        final PageText text = pageText(page);
        if (text == null) return false;
        for (StringBuilder block : text.texts) {
            if (!find(block.toString(), q, matchCase, wholeWord, true).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Every match of q on the page, each as the quads (one per line it runs over) of its glyphs in
     * PDF user space.
     */
    public synchronized List<AnnotationPoints> findTextInPageSL(int page, String q, boolean matchCase, boolean wholeWord, int flags) {
        final ArrayList<AnnotationPoints> hits = new ArrayList<AnnotationPoints>();
        final PageText text = pageText(page);
        if (text == null) return hits;
        for (int b = 0; b < text.texts.size(); b++) {
            final ArrayList<TextPosition> glyphs = text.glyphs.get(b);
            for (int start : find(text.texts.get(b).toString(), q, matchCase, wholeWord, false)) {
                final ArrayList<Double> quads = new ArrayList<Double>();
                float[] run = null;
                for (int i = start; i < start + q.length(); i++) {
                    final TextPosition glyph = glyphs.get(i);
                    if (glyph == null) continue;
                    final float[] box = PageText.box(glyph);
                    if (run != null && Math.abs(run[1] - box[1]) < 1f) {
                        run[2] = Math.max(run[2], box[2]);
                        run[3] = Math.max(run[3], box[3]);
                    } else {
                        if (run != null) addQuad(quads, run);
                        run = box;
                    }
                }
                if (run == null) continue;
                addQuad(quads, run);
                final double[] points = new double[quads.size()];
                for (int i = 0; i < points.length; i++) points[i] = quads.get(i);
                hits.add(new AnnotationPoints(this, page, points));
            }
        }
        return hits;
    }

    private static void addQuad(ArrayList<Double> quads, float[] r) {
        final double[] quad = {r[0], r[3], r[2], r[3], r[0], r[1], r[2], r[1]};
        for (double v : quad) quads.add(v);
    }

    /**
     * The caret at a device point (pixels at zoom): the character whose glyph holds the point, or
     * else the nearest one; null when the page has no text.
     */
    public synchronized CaretPosition findCaretPos(int page, float zoom, PointF pt) {
        final PageText text = pageText(page);
        if (text == null) return null;
        final double[] p = pgPts(page, zoom, new int[] {Math.round(pt.x), Math.round(pt.y)});
        CaretPosition best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int b = 0; b < text.glyphs.size(); b++) {
            final ArrayList<TextPosition> glyphs = text.glyphs.get(b);
            for (int i = 0; i < glyphs.size(); i++) {
                if (glyphs.get(i) == null) continue;
                final float[] box = PageText.box(glyphs.get(i));
                final double dx = Math.max(0, Math.max(box[0] - p[0], p[0] - box[2]));
                final double dy = Math.max(0, Math.max(box[1] - p[1], p[1] - box[3]));
                final double distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new CaretPosition(b, i);
                    if (distance == 0) return best;
                }
            }
        }
        return best;
    }

    /**
     * The text from caret a to caret b, both characters included; indexes out of their block
     * are held to it, and blocks are joined with a line break.
     */
    public synchronized String getTextInRange(int page, CaretPosition a, CaretPosition b) {
        final PageText text = pageText(page);
        if (text == null || text.texts.isEmpty()) return null;
        if (a.block > b.block || (a.block == b.block && a.index > b.index)) {
            final CaretPosition t = a;
            a = b;
            b = t;
        }
        final int last = text.texts.size() - 1;
        final int fromBlock = Math.max(0, Math.min(last, a.block)), toBlock = Math.max(0, Math.min(last, b.block));
        final StringBuilder out = new StringBuilder();
        for (int block = fromBlock; block <= toBlock; block++) {
            final StringBuilder t = text.texts.get(block);
            final int from = block == a.block ? Math.max(0, Math.min(t.length(), a.index)) : 0;
            final int to = block == b.block ? Math.max(0, Math.min(t.length(), b.index + 1)) : t.length();
            if (block > fromBlock) out.append('\n');
            if (from < to) out.append(t, from, to);
        }
        return out.toString();
    }

    // ---- outline ----

    /** The document outline's item for node, found by the node's index path from the root. */
    private PDOutlineNode outlineItem(OutlineNode node) {
        PDOutlineNode item = doc().getDocumentCatalog().getDocumentOutline();
        if (item == null) return null;
        for (int index : node.getIndexPath()) {
            PDOutlineItem child = item.getFirstChild();
            for (int i = 0; i < index && child != null; i++) child = child.getNextSibling();
            if (child == null) return null;
            item = child;
        }
        return item;
    }

    /** 1-based page an outline item leads to, or 0 when it leads to no page of this document. */
    private int outlinePage(PDOutlineItem item) {
        try {
            final PDPage target = item.findDestinationPage(doc());
            return target == null ? 0 : doc().getPages().indexOf(target) + 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Fills node.children with the outline items under it (the root node, without parent, stands
     * for the outline itself). Each child has its title, its page as first, its own child count as
     * second, and is expanded when the document shows it open; its children are looked up later.
     */
    public synchronized void lookupOutlineKidsSL(OutlineNode node) {
        final ArrayList<OutlineNode> children = new ArrayList<OutlineNode>();
        final PDOutlineNode item = outlineItem(node);
        if (item != null) {
            for (PDOutlineItem kid : item.children()) {
                final OutlineNode child = new OutlineNode(node);
                child.title = kid.getTitle();
                child.first = outlinePage(kid);
                int count = 0;
                for (PDOutlineItem ignored : kid.children()) count++;
                child.second = count;
                child.expanded = count > 0 && kid.isNodeOpen();
                children.add(child);
            }
        }
        node.children = children;
        node.loaded = true;
    }

    /** Number of items at the outline's top level. */
    public synchronized int getTopLevelOutlineCountSL() {
        final PDDocumentOutline outline = doc().getDocumentCatalog().getDocumentOutline();
        int count = 0;
        if (outline != null) for (PDOutlineItem ignored : outline.children()) count++;
        return count;
    }

    /**
     * Index, in depth-first outline order, of the first bookmark (outline item) that leads to
     * page; -1 when none does.
     */
    public synchronized int findBookmarkByPage(int page) {
        final PDDocumentOutline outline = doc().getDocumentCatalog().getDocumentOutline();
        if (outline == null) return -1;
        final int[] index = {0};
        return findBookmark(outline, page, index);
    }

    private int findBookmark(PDOutlineNode node, int page, int[] index) {
        for (PDOutlineItem kid : node.children()) {
            final int mine = index[0]++;
            if (outlinePage(kid) == page) return mine;
            final int found = findBookmark(kid, page, index);
            if (found > -1) return found;
        }
        return -1;
    }

    // ---- services ----

    /** The document's user data as XFDF. */
    public synchronized XfdfExporter getUserDataService() {
        if (userDataService == null) userDataService = new XfdfExporter(this);
        return userDataService;
    }

    /** Page merge; refused with Error("No Permission") unless LibConfiguration.USE_PAGE_TRANSFORM. */
    public synchronized PageTransformer getPageTransformService() {
        if (pageTransformService == null) pageTransformService = new PageTransformer(this);
        return pageTransformService;
    }

    // ---- trailer ----

    private String trailerId(int i) {
        final COSArray ids = doc().getDocument().getDocumentID();
        if (ids == null || ids.size() <= i) return null;
        final COSBase id = ids.getObject(i);
        return id instanceof COSString ? ((COSString) id).toHexString() : null;
    }

    /** The first /ID of the trailer, in hex; null when the trailer has none. */
    public synchronized String lookupOriginalDocumentIDInTrailer() {
        return trailerId(0);
    }

    /** The second /ID of the trailer, in hex; null when the trailer has none. */
    public synchronized String lookupModifiedDocumentIDInTrailer() {
        return trailerId(1);
    }

    // ---- annotation members (annotation model) ----
    // Annotations live in the pages' /Annots arrays; each read or added annotation gets a refNum
    // that maps back to its dictionary while the document is open.
    private udk.android.reader.pdf.annotation.AnnotationManager annotationService;
    private final HashMap<Integer, COSDictionary> annotDicts = new HashMap<Integer, COSDictionary>();
    private final java.util.IdentityHashMap<COSDictionary, Integer> annotRefs = new java.util.IdentityHashMap<COSDictionary, Integer>();
    /** The last reference number given; it goes on across documents, as views keep theirs. */
    private int lastRef;
    private int editCount;
    /** The vendor "edu" document flavour; off for documents opened here. */
    public boolean edupdf;

    public synchronized udk.android.reader.pdf.annotation.AnnotationManager getAnnotationService() {
        if (annotationService == null) annotationService = new udk.android.reader.pdf.annotation.AnnotationManager(this);
        return annotationService;
    }

    public boolean isEdupdf() {
        return edupdf;
    }

    /** Makes the picture of a quiz mark (QuizMarkAnnotation) in place of the app's own (cache.BitmapCache). */
    public interface QuizIconFactory {
        android.graphics.Bitmap create();
    }

    /** Set by the app; null draws the app's quiz-mark pictures. */
    public QuizIconFactory customQuizIconFactory;
    /** Draws notes made with an app icon (their EX_ICON user data names it); null keeps the built-in icons. */
    public ImageAnnotationData.ImageLoader exNoteIconFactory;

    public QuizIconFactory getCustomQuizIconFactory() {
        return customQuizIconFactory;
    }

    /** The media shown in place of the screen annotations, by their media index; set by the app, null when none. */
    public List<udk.android.reader.view.pdf.BitmapSlot> actionContentReplaceList;

    public List<udk.android.reader.view.pdf.BitmapSlot> getActionContentReplaceList() {
        return actionContentReplaceList;
    }

    /** The opening the file stamps below belong to. */
    private String stampedOpenUid;
    /** The file's length#mtime as this PDF last left it (opened or saved), and the one the state uid carries. */
    private String ownFileStamp, stateFileStamp;

    /**
     * Changes when another document is opened, its pages change or its file is changed by someone
     * else, so caches keyed by it (pages of annotations, tiles) are dropped; annotation edits and
     * this PDF's own saves keep it, as the caches hold those edits.
     */
    public synchronized String getUnsafeUidForCurrentStateCaching() {
        if (document == null) return null;
        final String openUid = getUnsafeUidForOpenTime();
        final String stamp = new File(filePath).length() + "#" + new File(filePath).lastModified();
        if (!openUid.equals(stampedOpenUid) || !stamp.equals(ownFileStamp)) {
            stampedOpenUid = openUid;
            ownFileStamp = stamp;
            stateFileStamp = stamp;
        }
        return openUid + "#" + document.getNumberOfPages() + "#" + stateFileStamp;
    }

    /** Writes the document back to its file (through a temporary file beside it). */
    public synchronized void save() {
        if (document == null || filePath == null) return;
        final File file = new File(filePath);
        final File tmp = new File(filePath + ".saving");
        try {
            if (document.isEncrypted()) {
                // an encrypted document keeps its encryption: its edits are appended as an
                // incremental update, encrypted with the key it was opened with
                // pdfbox encrypts the streams it writes in place, so the new streams are written as
                // copies and stay plain for the next save
                final List<Object[]> swapped = new ArrayList<Object[]>();
                markForIncrement(swapped);
                final java.io.OutputStream out = new java.io.FileOutputStream(tmp);
                try {
                    document.saveIncremental(out);
                } finally {
                    out.close();
                    for (Object[] s : swapped) put(s[0], s[1], (COSBase) s[2]);
                }
            } else {
                document.save(tmp);
            }
            if (!tmp.renameTo(file)) throw new IOException("cannot replace " + filePath);
            // the file as this PDF leaves it keeps the state uid
            if (ownFileStamp != null) ownFileStamp = file.length() + "#" + file.lastModified();
        } catch (IOException e) {
            tmp.delete();
            throw new RuntimeException(e);
        }
    }

    /**
     * Flags what annotation and form edits change for an incremental update: the catalog, the
     * page tree, the pages' annotation lists with their annotations, and the form's fields.
     */
    private void markForIncrement(List<Object[]> swapped) {
        final java.util.Set<COSBase> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<COSBase, Boolean>());
        final COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        catalog.setNeedToBeUpdated(true);
        for (PDPage p : document.getPages()) {
            final COSDictionary page = p.getCOSObject();
            for (COSBase node = page; node instanceof COSDictionary; node = ((COSDictionary) node).getDictionaryObject("Parent")) {
                ((COSDictionary) node).setNeedToBeUpdated(true);
            }
            // annotations (kept or changed) with what was added to them; content and resources
            // only where flattening added to them
            final COSBase annots = page.getDictionaryObject("Annots");
            if (annots instanceof COSArray) {
                ((COSArray) annots).setNeedToBeUpdated(true);
                for (int i = 0; i < ((COSArray) annots).size(); i++) markDeep(((COSArray) annots).get(i), seen, true, false, swapped);
            }
            markDeep(page.getItem("Contents"), seen, true, false, swapped);
            if (page.getItem("Contents") instanceof com.tom_roush.pdfbox.cos.COSStream) swap(page, COSName.CONTENTS, swapped, seen);
            final COSBase resources = page.getDictionaryObject("Resources");
            markDeep(resources, seen, true, false, swapped);
            if (resources instanceof COSDictionary) markDeep(((COSDictionary) resources).getItem("XObject"), seen, true, false, swapped);
        }
        markDeep(catalog.getItem("AcroForm"), seen, true, true, swapped);
    }

    /** Puts value at slot (a dictionary key or an array index) of holder. */
    private static void put(Object holder, Object slot, COSBase value) {
        if (holder instanceof COSArray) ((COSArray) holder).set((Integer) slot, value);
        else ((COSDictionary) holder).setItem((COSName) slot, value);
    }

    /** Replaces the new stream at slot of holder by a copy for the save (recorded in swapped to be put back). */
    private static void swap(Object holder, Object slot, List<Object[]> swapped, java.util.Set<COSBase> seen) {
        final com.tom_roush.pdfbox.cos.COSStream stream = (com.tom_roush.pdfbox.cos.COSStream) (holder instanceof COSArray
                ? ((COSArray) holder).get((Integer) slot) : ((COSDictionary) holder).getItem((COSName) slot));
        try {
            final com.tom_roush.pdfbox.cos.COSStream copy = new com.tom_roush.pdfbox.cos.COSStream();
            for (java.util.Map.Entry<COSName, COSBase> e : stream.entrySet()) copy.setItem(e.getKey(), stream.getItem(e.getKey()));
            final java.io.InputStream in = stream.createRawInputStream();
            final java.io.OutputStream out = copy.createRawOutputStream();
            try {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            put(holder, slot, copy);
            swapped.add(new Object[] {holder, slot, stream});
            // what the new stream holds (a form's resources, an image) may be new as well
            for (java.util.Map.Entry<COSName, COSBase> e : copy.entrySet()) markDeep(copy.getItem(e.getKey()), seen, false, false, swapped);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flags base and what it holds directly; objects stored apart (indirect) are flagged only
     * when base itself is one (first) or throughout (all, for the form's small field tree).
     */
    private static void markDeep(COSBase base, java.util.Set<COSBase> seen, boolean first, boolean all, List<Object[]> swapped) {
        if (base instanceof com.tom_roush.pdfbox.cos.COSObject) {
            if (!first && !all) return;
            base = ((com.tom_roush.pdfbox.cos.COSObject) base).getObject();
        }
        // streams are never rewritten: new ones have no object number yet and are written anyway
        if (base == null || base instanceof com.tom_roush.pdfbox.cos.COSStream || !seen.add(base)) return;
        if (base instanceof COSDictionary) {
            ((COSDictionary) base).setNeedToBeUpdated(true);
            for (java.util.Map.Entry<com.tom_roush.pdfbox.cos.COSName, COSBase> e : ((COSDictionary) base).entrySet()) {
                // the page and parent links lead back up the page or field tree, flagged apart
                final String key = e.getKey().getName();
                if ("P".equals(key) || "Parent".equals(key)) continue;
                final COSBase item = ((COSDictionary) base).getItem(e.getKey());
                // a stream held directly (not by reference) was made in this session
                if (item instanceof com.tom_roush.pdfbox.cos.COSStream) swap(base, e.getKey(), swapped, seen);
                else markDeep(item, seen, false, all, swapped);
            }
        } else if (base instanceof COSArray) {
            ((COSArray) base).setNeedToBeUpdated(true);
            for (int i = 0; i < ((COSArray) base).size(); i++) {
                if (((COSArray) base).get(i) instanceof com.tom_roush.pdfbox.cos.COSStream) swap(base, i, swapped, seen);
                else markDeep(((COSArray) base).get(i), seen, false, all, swapped);
            }
        }
    }

    private int refOf(COSDictionary dict) {
        Integer ref = annotRefs.get(dict);
        if (ref == null) {
            ref = ++lastRef;
            annotDicts.put(ref, dict);
            annotRefs.put(dict, ref);
        }
        return ref;
    }

    private COSDictionary dictOf(udk.android.reader.pdf.annotation.Annotation a) {
        return a == null ? null : annotDicts.get(a.refNum);
    }

    private List<com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation> pageAnnots(int page) {
        try {
            return pdPage(page).getAnnotations();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static float[] rgb(int color) {
        return new float[] {((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f};
    }

    private static int argb(int alpha, COSArray c) {
        if (c == null || c.size() < 3 && c.size() != 1) return alpha << 24;
        float[] f = c.toFloatArray();
        // one gray component, or four CMYK ones
        if (f.length == 1) f = new float[] {f[0], f[0], f[0]};
        else if (f.length >= 4) f = new float[] {(1 - f[0]) * (1 - f[3]), (1 - f[1]) * (1 - f[3]), (1 - f[2]) * (1 - f[3])};
        return (alpha << 24) | (Math.round(f[0] * 255) << 16) | (Math.round(f[1] * 255) << 8) | Math.round(f[2] * 255);
    }

    private static COSArray numbers(double[] values) {
        final COSArray array = new COSArray();
        for (double v : values) array.add(new com.tom_roush.pdfbox.cos.COSFloat((float) v));
        return array;
    }

    private static double[] doubles(COSBase base) {
        if (!(base instanceof COSArray)) return null;
        final float[] f = ((COSArray) base).toFloatArray();
        final double[] d = new double[f.length];
        for (int i = 0; i < f.length; i++) d[i] = f[i];
        return d;
    }

    private static void setText(COSDictionary d, String key, String value) {
        if (value == null) d.removeItem(com.tom_roush.pdfbox.cos.COSName.getPDFName(key));
        else d.setString(key, value);
    }

    private void edited() {
        editCount++;
    }

    // -- reading --

    /** The page's annotations (replies and popups aside) whose kind mask allows them. */
    public synchronized AnnotationIndex getPageAnnotations(int page, int mask) {
        final AnnotationIndex index = new AnnotationIndex(mask);
        for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa : pageAnnots(page)) {
            final COSDictionary d = pa.getCOSObject();
            if ("Popup".equals(pa.getSubtype()) || d.containsKey("IRT")) continue;
            final udk.android.reader.pdf.annotation.Annotation a = readAnnotation(page, d);
            if (a != null) index.addAnnotation(a);
        }
        return index;
    }

    private udk.android.reader.pdf.annotation.Annotation readAnnotation(int page, COSDictionary d) {
        final String subtype = d.getNameAsString("Subtype");
        final double[] rect = doubles(d.getDictionaryObject("Rect"));
        final udk.android.reader.pdf.annotation.Annotation a;
        if ("Ink".equals(subtype)) {
            final annotation.render.InkAnnotation ink = new annotation.render.InkAnnotation(this, page, rect, false);
            final ArrayList<double[]> strokes = new ArrayList<double[]>();
            final COSBase inkList = d.getDictionaryObject("InkList");
            if (inkList instanceof COSArray) for (COSBase s : (COSArray) inkList) strokes.add(doubles(s instanceof com.tom_roush.pdfbox.cos.COSObject ? ((com.tom_roush.pdfbox.cos.COSObject) s).getObject() : s));
            ink.setPoints(strokes);
            a = ink;
        } else if ("Square".equals(subtype)) {
            a = new annotation.render.RectangleAnnotation(this, page, rect);
        } else if ("Circle".equals(subtype)) {
            a = new annotation.render.OvalAnnotation(this, page, rect);
        } else if ("Line".equals(subtype)) {
            final COSArray le = (COSArray) d.getDictionaryObject("LE");
            a = new udk.android.reader.pdf.annotation.LineAnnotation(this, page, rect, doubles(d.getDictionaryObject("L")),
                    le != null && le.size() > 0 ? le.getName(0) : null, le != null && le.size() > 1 ? le.getName(1) : null);
        } else if ("PolyLine".equals(subtype)) {
            // the page draws open polylines; the model keeps them as they are
            a = new annotation.render.PolyLineAnnotation(this, page, rect);
        } else if ("Polygon".equals(subtype)) {
            final udk.android.reader.pdf.annotation.PolygonAnnotation polygon = new udk.android.reader.pdf.annotation.PolygonAnnotation(this, page, rect);
            polygon.updateVertices(doubles(d.getDictionaryObject("Vertices")));
            a = polygon;
        } else if ("Text".equals(subtype)) {
            final String icon = d.getNameAsString("Name");
            a = new annotation.render.NoteAnnotation(this, page, rect, icon == null ? annotation.render.NoteAnnotation.ICON_NAMES[0] : icon);
        } else if ("FreeText".equals(subtype)) {
            final annotation.render.FreeTextAnnotation2 ft = "FreeTextTypeWriter".equals(d.getNameAsString("IT"))
                    ? new annotation.render.FreeTextAnnotation3(this, page, rect) : new annotation.render.FreeTextAnnotation2(this, page, rect);
            ft.rotation = d.getInt("Rotate", 0);
            final float size = fontSizeOf(d);
            if (size > 0) ft.setFontSize(size);
            // the text colour is the "r g b rg" of its /DA
            final java.util.regex.Matcher rg = d.getString("DA") == null ? null
                    : java.util.regex.Pattern.compile("([0-9.]+)\\s+([0-9.]+)\\s+([0-9.]+)\\s+rg").matcher(d.getString("DA"));
            if (rg != null && rg.find()) {
                ft.setTextColor(0xff000000 | (Math.round(Float.parseFloat(rg.group(1)) * 255) << 16)
                        | (Math.round(Float.parseFloat(rg.group(2)) * 255) << 8) | Math.round(Float.parseFloat(rg.group(3)) * 255));
            }
            a = ft;
        } else if ("Highlight".equals(subtype) || "Underline".equals(subtype) || "StrikeOut".equals(subtype)) {
            final ArrayList<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
            final double[] q = doubles(d.getDictionaryObject("QuadPoints"));
            if (q != null) for (int i = 0; i + 8 <= q.length; i += 8) regions.add(new AnnotationPoints(this, page, java.util.Arrays.copyOfRange(q, i, i + 8)));
            a = "Highlight".equals(subtype) ? new annotation.render.HighlightAnnotation(this, page, rect, regions)
                    : "Underline".equals(subtype) ? new annotation.render.UnderlineAnnotation(this, page, rect, regions)
                    : new annotation.render.StrikeOutAnnotation(this, page, rect, regions);
        } else if ("Stamp".equals(subtype)) {
            a = new annotation.render.StampAnnotation(this, page, rect);
        } else if ("Redact".equals(subtype)) {
            a = new annotation.render.RedactAnnotation(this, page, rect, d.containsKey("IC"), d.getString("OverlayText"));
        } else if ("FileAttachment".equals(subtype)) {
            final annotation.render.FileAttachment fa = new annotation.render.FileAttachment(this, page, rect, d.getNameAsString("Name"));
            final COSBase fs = d.getDictionaryObject("FS");
            fa.title = fs instanceof COSDictionary ? ((COSDictionary) fs).getString("UF", ((COSDictionary) fs).getString("F")) : null;
            a = fa;
        } else if (readsAsActionAnnotation(subtype)) {
            a = readActionAnnotation(page, d, subtype, rect);
        } else if ("Widget".equals(subtype) || "Link".equals(subtype)) {
            return null;
        } else {
            a = new annotation.render.UnknownAnnotation(this, page, rect);
        }
        a.refNum = refOf(d);
        a.refNo = a.refNum;
        readCommon(a, d);
        return a;
    }

    private void readCommon(udk.android.reader.pdf.annotation.Annotation a, COSDictionary d) {
        a.name = d.getString("NM");
        a.contents = d.getString("Contents");
        a.author = d.getString("T");
        a.subject = d.getString("Subj");
        a.creationDate = d.getString("CreationDate");
        a.modifiedDate = d.getString("M");
        a.appearanceState = d.getNameAsString("AS");
        final int opacity = Math.round(d.getFloat("CA", 1f) * 255);
        final COSArray c = (COSArray) d.getDictionaryObject("C");
        if (c != null) a.setStrokeColor(argb(255, c));
        final COSArray ic = (COSArray) d.getDictionaryObject("IC");
        a.hasInnerColor = ic != null && ic.size() >= 3;
        if (a.hasInnerColor) a.setFillColor(argb(255, ic));
        a.setOpacity(opacity);
        final COSDictionary bs = (COSDictionary) d.getDictionaryObject("BS");
        if (bs != null) {
            a.setStrokeWidth(bs.getFloat("W", 1f));
            final double[] dash = doubles(bs.getDictionaryObject("D"));
            if (dash != null) a.setDashArray(dash);
        }
        final COSDictionary be = (COSDictionary) d.getDictionaryObject("BE");
        if (be != null && "C".equals(be.getNameAsString("S"))) {
            a.borderStyle = 6;
            a.intensity = be.getFloat("I", 0f);
        }
        a.setFlags(d.getInt("F", 0));
        a.hidden = (a.flags & 2) != 0;
        a.visible = !a.hidden;
        a.visibleState = a.hidden ? 2 : 1;
        a.printed = (a.flags & 4) != 0;
        a.locked = (a.flags & 128) != 0;
        a.setText(a.contents);
        final COSDictionary user = (COSDictionary) d.getDictionaryObject("UserData");
        if (user != null) for (com.tom_roush.pdfbox.cos.COSName key : user.keySet()) a.setUserData(user.getString(key), key.getName());
    }

    /** Reads the annotation's details (contents, dates, user data) again from the document. */
    public synchronized void lookupAnnotationDetail(udk.android.reader.pdf.annotation.Annotation a) {
        final COSDictionary d = dictOf(a);
        if (d != null) readCommon(a, d);
        a.detailLoaded = true;
    }

    public synchronized void releaseAnnotationDetail(udk.android.reader.pdf.annotation.Annotation a) {
        a.detailLoaded = false;
    }

    /** The refNum of the annotation named nm on page; -1 when there is none. */
    public synchronized int annotGetRefNumFromNm(int page, String nm) {
        for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa : pageAnnots(page)) {
            if (nm != null && nm.equals(pa.getCOSObject().getString("NM"))) return refOf(pa.getCOSObject());
        }
        return -1;
    }

    /** The replies (/IRT) to the annotation refNum on page, with the replies to them when deep. */
    public synchronized List<annotation.render.ReplyAnnotation> getAnnotationReplies(int page, int refNum, boolean deep) {
        final ArrayList<annotation.render.ReplyAnnotation> replies = new ArrayList<annotation.render.ReplyAnnotation>();
        final COSDictionary parent = annotDicts.get(refNum);
        if (parent == null) return replies;
        for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa : pageAnnots(page)) {
            final COSDictionary d = pa.getCOSObject();
            if (d.getDictionaryObject("IRT") == parent) {
                final annotation.render.ReplyAnnotation reply = new annotation.render.ReplyAnnotation(this, page);
                reply.refNum = refOf(d);
                readCommon(reply, d);
                reply.replyToId = parent.getString("NM");
                if (deep) reply.replies.addAll(getAnnotationReplies(page, reply.refNum, true));
                replies.add(reply);
            }
        }
        return replies;
    }

    public synchronized boolean getAnnotationBooleanValue(udk.android.reader.pdf.annotation.Annotation a, String key, boolean def) {
        final COSDictionary d = dictOf(a);
        return d == null ? def : d.getBoolean(key, def);
    }

    public synchronized String getAnnotationNameValue(udk.android.reader.pdf.annotation.Annotation a, String key, String def) {
        final COSDictionary d = dictOf(a);
        final String v = d == null ? null : d.getNameAsString(key);
        return v == null ? def : v;
    }

    /** Writes the stamp's image (the first image of its appearance) as PNG into out. */
    public synchronized boolean getAnnotationImageData(annotation.render.StampAnnotation stamp, java.io.OutputStream out) {
        final COSDictionary d = dictOf(stamp);
        if (d == null) return false;
        try {
            final com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream ap =
                    com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation.createAnnotation(d).getNormalAppearanceStream();
            if (ap == null || ap.getResources() == null) return false;
            for (com.tom_roush.pdfbox.cos.COSName n : ap.getResources().getXObjectNames()) {
                final com.tom_roush.pdfbox.pdmodel.graphics.PDXObject x = ap.getResources().getXObject(n);
                if (x instanceof com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject) {
                    return ((com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject) x).getImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    // -- adding --

    private boolean addAnnotationDict(udk.android.reader.pdf.annotation.Annotation a, String subtype, COSDictionary d) {
        if (!isValidPage(a.page)) return false;
        d.setName("Type", "Annot");
        d.setName("Subtype", subtype);
        // a shape drawn by dragging has only its bounds (device pixels at zoom 1) so far
        if (a.rect == null && a instanceof annotation.render.ShapeAnnotation && ((annotation.render.ShapeAnnotation) a).bounds != null) {
            a.rect = pgPts(a.page, 1f, ((annotation.render.ShapeAnnotation) a).bounds);
            if (a instanceof udk.android.reader.pdf.annotation.LineAnnotation) {
                // a line's rect takes in its width and its endings (three widths either side), so a level line has an area to touch
                final double w = 3 * a.strokeWidth, r[] = a.rect;
                a.rect = new double[] {Math.min(r[0], r[2]) - w, Math.min(r[1], r[3]) - w, Math.max(r[0], r[2]) + w, Math.max(r[1], r[3]) + w};
            }
        }
        if (a.rect != null) d.setItem("Rect", numbers(a.rect));
        final COSDictionary page = pdPage(a.page).getCOSObject();
        COSArray annots = (COSArray) page.getDictionaryObject("Annots");
        if (annots == null) {
            annots = new COSArray();
            page.setItem("Annots", annots);
        }
        annots.add(d);
        a.refNum = refOf(d);
        a.refNo = a.refNum;
        writeCommon(a, d);
        edited();
        return true;
    }

    private void writeCommon(udk.android.reader.pdf.annotation.Annotation a, COSDictionary d) {
        setText(d, "NM", a.name);
        setText(d, "Contents", a.contents);
        setText(d, "T", a.author);
        setText(d, "Subj", a.subject);
        setText(d, "CreationDate", a.creationDate);
        setText(d, "M", a.modifiedDate);
        final float[] c = rgb(a.getStrokeColor());
        d.setItem("C", numbers(new double[] {c[0], c[1], c[2]}));
        d.setFloat("CA", a.opacity / 255f);
        if (a.hasInnerColor) {
            final float[] ic = rgb(a.getFillColor());
            d.setItem("IC", numbers(new double[] {ic[0], ic[1], ic[2]}));
        } else {
            d.removeItem(com.tom_roush.pdfbox.cos.COSName.getPDFName("IC"));
        }
        final COSDictionary bs = new COSDictionary();
        bs.setFloat("W", a.strokeWidth);
        if (a.dashPattern != null && a.dashPattern.length > 0) {
            bs.setName("S", "D");
            bs.setItem("D", numbers(a.dashPattern));
        } else {
            bs.setName("S", "S");
        }
        d.setItem("BS", bs);
        if (a.isCloudy()) {
            final COSDictionary be = new COSDictionary();
            be.setName("S", "C");
            be.setFloat("I", (float) a.intensity);
            d.setItem("BE", be);
        } else {
            d.removeItem(com.tom_roush.pdfbox.cos.COSName.getPDFName("BE"));
        }
        int flags = a.flags & ~(2 | 128);
        if (a.hidden || !a.visible) flags |= 2;
        if (a.locked) flags |= 128;
        d.setInt("F", flags | 4);
        if (a.appearanceState != null) d.setName("AS", a.appearanceState);
        if (a.userData != null && !a.userData.isEmpty()) {
            final COSDictionary user = new COSDictionary();
            for (Object e : a.userData.entrySet()) {
                final java.util.Map.Entry entry = (java.util.Map.Entry) e;
                user.setString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            d.setItem("UserData", user);
        }
    }

    /** Writes the kind's geometry: ink strokes, line ends, vertices, quads, note icon, text. */
    private void writeGeometry(udk.android.reader.pdf.annotation.Annotation a, COSDictionary d) {
        if (a instanceof annotation.render.InkAnnotation) {
            final List<double[]> strokes = inkStrokes((annotation.render.InkAnnotation) a);
            if (a.rect == null && !strokes.isEmpty()) {
                // a drawn ink's rect is the box of its strokes, widened by half the pen
                final double w = a.strokeWidth / 2;
                final double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                for (double[] stroke : strokes) {
                    for (int i = 0; i + 1 < stroke.length; i += 2) {
                        r[0] = Math.min(r[0], stroke[i] - w);
                        r[1] = Math.min(r[1], stroke[i + 1] - w);
                        r[2] = Math.max(r[2], stroke[i] + w);
                        r[3] = Math.max(r[3], stroke[i + 1] + w);
                    }
                }
                a.rect = r;
            }
        }
        if (a instanceof udk.android.reader.pdf.annotation.PolygonAnnotation) {
            // a drawn polygon has only its outline points (device pixels at zoom 1 times scale)
            final udk.android.reader.pdf.annotation.PolygonAnnotation polygon = (udk.android.reader.pdf.annotation.PolygonAnnotation) a;
            if (polygon.vertices == null && polygon.devicePoints != null && polygon.devicePoints.length >= 2) {
                polygon.vertices = pgPts(a.page, polygon.scale, polygon.devicePoints);
            }
            if (a.rect == null && polygon.vertices != null) {
                final double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                for (int i = 0; i + 1 < polygon.vertices.length; i += 2) {
                    r[0] = Math.min(r[0], polygon.vertices[i]);
                    r[1] = Math.min(r[1], polygon.vertices[i + 1]);
                    r[2] = Math.max(r[2], polygon.vertices[i]);
                    r[3] = Math.max(r[3], polygon.vertices[i + 1]);
                }
                a.rect = r;
            }
        }
        if (a.rect != null) d.setItem("Rect", numbers(a.rect));
        if (a instanceof annotation.render.InkAnnotation && !inkStrokes((annotation.render.InkAnnotation) a).isEmpty()) {
            final COSArray inkList = new COSArray();
            for (double[] stroke : inkStrokes((annotation.render.InkAnnotation) a)) inkList.add(numbers(stroke));
            d.setItem("InkList", inkList);
        } else if (a instanceof udk.android.reader.pdf.annotation.LineAnnotation) {
            final udk.android.reader.pdf.annotation.LineAnnotation line = (udk.android.reader.pdf.annotation.LineAnnotation) a;
            // a line as drawn has its ends only as points on the page: they become its PDF points (what its XFDF writes)
            if (line.points == null && line.startPoint != null) line.setPoints(line.getPdfPoints());
            if (line.points != null) d.setItem("L", numbers(line.points));
            final COSArray le = new COSArray();
            le.add(com.tom_roush.pdfbox.cos.COSName.getPDFName(line.headStyle));
            le.add(com.tom_roush.pdfbox.cos.COSName.getPDFName(line.tailStyle));
            d.setItem("LE", le);
        } else if (a instanceof udk.android.reader.pdf.annotation.PolygonAnnotation && ((udk.android.reader.pdf.annotation.PolygonAnnotation) a).vertices != null) {
            d.setItem("Vertices", numbers(((udk.android.reader.pdf.annotation.PolygonAnnotation) a).vertices));
        } else if (a instanceof annotation.render.MarkupAnnotation && ((annotation.render.MarkupAnnotation) a).regions != null) {
            final ArrayList<Double> quads = new ArrayList<Double>();
            for (AnnotationPoints r : ((annotation.render.MarkupAnnotation) a).regions) for (double v : r.points) quads.add(v);
            final double[] q = new double[quads.size()];
            for (int i = 0; i < q.length; i++) q[i] = quads.get(i);
            d.setItem("QuadPoints", numbers(q));
        } else if (a instanceof annotation.render.NoteAnnotation) {
            d.setName("Name", ((annotation.render.NoteAnnotation) a).iconName);
        } else if (a instanceof annotation.render.FreeTextAnnotation2) {
            if (a instanceof annotation.render.FreeTextAnnotation3) d.setName("IT", "FreeTextTypeWriter");
            final float[] tc = rgb(a.textColor);
            d.setString("DA", "/Helv " + a.fontSize + " Tf " + tc[0] + " " + tc[1] + " " + tc[2] + " rg");
            d.setInt("Rotate", a.rotation);
        }
    }

    /** The ink's strokes in page units: as read or set, else as drawn (its stroke points). */
    private List<double[]> inkStrokes(annotation.render.InkAnnotation ink) {
        if (ink.inkList != null && !ink.inkList.isEmpty()) return ink.inkList;
        final List<double[]> strokes = new ArrayList<double[]>();
        if (ink.strokePoints != null) {
            for (Object stroke : ink.strokePoints) {
                final List points = (List) stroke;
                final int[] pts = new int[points.size()];
                for (int i = 0; i < pts.length; i++) pts[i] = ((Number) points.get(i)).intValue();
                strokes.add(pgPts(ink.page, ink.scale, pts));
            }
        }
        return strokes;
    }

    private boolean addKind(udk.android.reader.pdf.annotation.Annotation a, String subtype) {
        final COSDictionary d = new COSDictionary();
        if (!addAnnotationDict(a, subtype, d)) return false;
        writeGeometry(a, d);
        return true;
    }

    /** Squares, circles, lines, text boxes and stamps. */
    public synchronized boolean addClosedFigure(annotation.render.ShapeAnnotation a) {
        final String subtype = a instanceof annotation.render.OvalAnnotation ? "Circle"
                : a instanceof annotation.render.RectangleAnnotation ? "Square"
                : a instanceof udk.android.reader.pdf.annotation.LineAnnotation ? "Line"
                : a instanceof annotation.render.FreeTextAnnotation2 ? "FreeText"
                : a instanceof annotation.render.StampAnnotation ? "Stamp" : a.getSubtypeName();
        return addKind(a, subtype);
    }

    public synchronized boolean addInk(annotation.render.InkAnnotation a) {
        return addKind(a, "Ink");
    }

    public synchronized boolean addPolygon(udk.android.reader.pdf.annotation.PolygonAnnotation a) {
        return addKind(a, "Polygon");
    }

    /** A stamp of the image the annotation holds, fitted into its rect (its appearance). */
    public synchronized boolean addImage(annotation.render.StampAnnotation a) {
        if (!addKind(a, "Stamp")) return false;
        if (a.image != null && a.rect != null) {
            try {
                final float w = (float) Math.abs(a.rect[2] - a.rect[0]), h = (float) Math.abs(a.rect[3] - a.rect[1]);
                final com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream ap =
                        new com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream(document);
                ap.setBBox(new PDRectangle(w, h));
                ap.setResources(new com.tom_roush.pdfbox.pdmodel.PDResources());
                final com.tom_roush.pdfbox.pdmodel.PDPageContentStream cs = new com.tom_roush.pdfbox.pdmodel.PDPageContentStream(document, ap);
                cs.drawImage(com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(document, a.image), 0, 0, w, h);
                cs.close();
                final com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary apd =
                        new com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary();
                apd.setNormalAppearance(ap);
                annotDicts.get(a.refNum).setItem("AP", apd);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Highlight, underline or strike-out over the text from caret a to caret b (or the regions it has). */
    public synchronized boolean addTextMarkup(annotation.render.MarkupAnnotation a, CaretPosition from, CaretPosition to) {
        if (a.regions == null) setTextMarkupRegion(a, from, to);
        return addKind(a, a instanceof annotation.render.HighlightAnnotation ? "Highlight"
                : a instanceof annotation.render.UnderlineAnnotation ? "Underline" : "StrikeOut");
    }

    /**
     * The file at a.filePath embedded as an attachment whose icon has its top-left at device
     * (x, y) at zoom; hidden leaves the icon out of print and view.
     */
    public synchronized boolean addFileAttachment(annotation.render.FileAttachment a, float zoom, int x, int y, boolean hidden) {
        final File file = a.filePath == null ? null : new File(a.filePath);
        if (file == null || !file.isFile()) return false;
        final android.graphics.RectF icon = ((annotation.render.PageTextRect) annotation.render.FileAttachment.iconShapes
                .get(annotation.render.FileAttachment.iconShapes.containsKey(a.icon) ? a.icon : "Paperclip")).bounds;
        final double[] p = pgPts(a.page, zoom, new int[] {x, y});
        a.rect = new double[] {p[0], p[1] - icon.height(), p[0] + icon.width(), p[1]};
        a.hidden = hidden;
        if (a.title == null) a.title = file.getName();
        final COSDictionary d = new COSDictionary();
        try {
            final java.io.FileInputStream in = new java.io.FileInputStream(file);
            final com.tom_roush.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile embedded;
            try {
                embedded = new com.tom_roush.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile(document, in);
            } finally {
                in.close();
            }
            embedded.setSize((int) file.length());
            final com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification fs =
                    new com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification();
            fs.setFile(file.getName());
            fs.setFileUnicode(file.getName());
            fs.setEmbeddedFile(embedded);
            d.setItem("FS", fs);
        } catch (IOException e) {
            return false;
        }
        d.setName("Name", a.icon);
        if (!addAnnotationDict(a, "FileAttachment", d)) return false;
        return true;
    }

    /** A note icon with its top-left at device (x, y) at zoom. */
    public synchronized boolean addNote(annotation.render.NoteAnnotation a, float zoom, int x, int y) {
        final double[] p = pgPts(a.page, zoom, new int[] {x, y});
        a.rect = new double[] {p[0], p[1] - 24, p[0] + 24, p[1]};
        return addKind(a, "Text");
    }

    /** A reply (a Text annotation with /IRT) to the annotation refNum on page. */
    public synchronized boolean addReply(int page, int refNum, annotation.render.ReplyAnnotation reply) {
        return insertReplyBefore(page, refNum, reply, -1);
    }

    /** As addReply, placed in /Annots before the annotation beforeRef (at the end when none). */
    public synchronized boolean insertReplyBefore(int page, int refNum, annotation.render.ReplyAnnotation reply, int beforeRef) {
        final COSDictionary parent = annotDicts.get(refNum);
        if (parent == null) return false;
        reply.page = page;
        reply.rect = doubles(parent.getDictionaryObject("Rect"));
        reply.replyToId = parent.getString("NM");
        final COSDictionary d = new COSDictionary();
        d.setItem("IRT", parent);
        d.setName("RT", "R");
        if (!addAnnotationDict(reply, "Text", d)) return false;
        final COSDictionary before = annotDicts.get(beforeRef);
        if (before != null) {
            final COSArray annots = (COSArray) pdPage(page).getCOSObject().getDictionaryObject("Annots");
            final int at = annots.indexOfObject(before);
            if (at >= 0) {
                annots.remove(d);
                annots.add(at, d);
            }
        }
        return true;
    }

    // -- changing --

    /** Writes the annotation's common entries and its geometry again. */
    private void rewrite(udk.android.reader.pdf.annotation.Annotation a) {
        final COSDictionary d = dictOf(a);
        if (d == null) return;
        writeCommon(a, d);
        writeGeometry(a, d);
        edited();
    }

    public synchronized void updateAnnotationNM(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationRect(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationSubject(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationContents(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationAuthor(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationUserData(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationColorAndTransparency(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationTransparency(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationInnerColor(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationBorder(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationCreationDate(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationModifiedDate(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateAnnotationTextColor(udk.android.reader.pdf.annotation.Annotation a) { rewrite(a); }
    public synchronized void updateTextAnnotationName(annotation.render.NoteAnnotation a) { rewrite(a); }
    public synchronized void updateLineAnnotationHead(udk.android.reader.pdf.annotation.LineAnnotation a) { rewrite(a); }
    public synchronized void updateFreeTextAnnotationFontSize(annotation.render.FreeTextAnnotation2 a) { rewrite(a); }
    public synchronized void updateAnnotationRectWithCheck(annotation.render.FreeTextAnnotation2 a) {
        if (a.rect != null && a.rect.length >= 4 && a.rect[2] > a.rect[0] && a.rect[3] > a.rect[1]) rewrite(a);
    }

    public synchronized void updateAnnotationTextRotation(udk.android.reader.pdf.annotation.Annotation a, int rotation) {
        a.rotation = rotation;
        rewrite(a);
    }

    /** The text box's quadding (/Q: 0 left, 1 centre, 2 right). */
    public synchronized void updateTextQuadding(annotation.render.FreeTextAnnotation2 a, int q) {
        final COSDictionary d = dictOf(a);
        if (d != null) { d.setInt("Q", q); edited(); }
    }

    private void updateStyle(udk.android.reader.pdf.annotation.Annotation a, String property, String value) {
        final COSDictionary d = dictOf(a);
        if (d == null) return;
        final String ds = d.getString("DS");
        final StringBuilder style = new StringBuilder();
        if (ds != null) for (String part : ds.split(";")) if (!part.trim().isEmpty() && !part.trim().startsWith(property + ":")) style.append(part.trim()).append(';');
        if (value != null) style.append(property).append(':').append(value).append(';');
        d.setString("DS", style.toString());
        edited();
    }

    public synchronized void updateFontStyle(annotation.render.FreeTextAnnotation2 a, String value) { updateStyle(a, "font-style", value); }
    public synchronized void updateFontWeight(annotation.render.FreeTextAnnotation2 a, String value) { updateStyle(a, "font-weight", value); }
    public synchronized void updateTextDecoration(annotation.render.FreeTextAnnotation2 a, String value) { updateStyle(a, "text-decoration", value); }

    public synchronized void updateInkAnnotationPoints(annotation.render.InkAnnotation a, ArrayList<double[]> strokes) {
        a.setPoints(strokes);
        rewrite(a);
    }

    public synchronized void updatePolygonAnnotationPoints(udk.android.reader.pdf.annotation.PolygonAnnotation a, ArrayList<double[]> lists) {
        int n = 0;
        for (double[] l : lists) n += l.length;
        final double[] v = new double[n];
        n = 0;
        for (double[] l : lists) { System.arraycopy(l, 0, v, n, l.length); n += l.length; }
        a.updateVertices(v);
        rewrite(a);
    }

    public synchronized void updateTextMarkupAnnotationPoints(annotation.render.MarkupAnnotation a, double[] quads) {
        final ArrayList<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        for (int i = 0; i + 8 <= quads.length; i += 8) regions.add(new AnnotationPoints(this, a.page, java.util.Arrays.copyOfRange(quads, i, i + 8)));
        a.setRegions(regions);
        rewrite(a);
    }

    public synchronized void updateAnnotationVisible(udk.android.reader.pdf.annotation.Annotation a, boolean visible) {
        a.visible = visible;
        a.hidden = !visible;
        rewrite(a);
    }

    /** Hides (or shows) the annotation at once, without touching what it stores otherwise. */
    public synchronized void updateAnnotationInstantNoDisplay(udk.android.reader.pdf.annotation.Annotation a, boolean hide) {
        updateAnnotationVisible(a, !hide);
    }

    /** Locked flag (/F bit 8) off for editable annotations. */
    public synchronized void annotSetEditable(udk.android.reader.pdf.annotation.Annotation a, boolean editable) {
        a.locked = !editable;
        rewrite(a);
    }

    public synchronized void annotSelectAppearance(udk.android.reader.pdf.annotation.Annotation a, String state, boolean save) {
        a.appearanceState = state;
        rewrite(a);
        if (save) save();
    }

    /** Moves the points by the pending offset (page units at zoom 1) and scale from the rect's top-left. */
    private double[] transformed(udk.android.reader.pdf.annotation.Annotation a, double[] pts) {
        if (pts == null || a.rect == null) return pts;
        final double left = Math.min(a.rect[0], a.rect[2]), top = Math.max(a.rect[1], a.rect[3]);
        final double[] d = devPtsOffset(a.page);
        final double[] out = new double[pts.length];
        for (int i = 0; i + 1 < pts.length; i += 2) {
            out[i] = left + (pts[i] - left) * a.scaleX + a.offsetX * d[0];
            out[i + 1] = top + (pts[i + 1] - top) * a.scaleY - a.offsetY * d[1];
        }
        return out;
    }

    /** The page-unit direction of one device pixel right and down (1, 1 for unrotated pages). */
    private double[] devPtsOffset(int page) {
        final double[] o = pgPts(page, 1f, new int[] {0, 0, 1, 1});
        return new double[] {o[2] - o[0], o[1] - o[3]};
    }

    /** Commits a pending move/resize into the document and clears it. */
    public synchronized void updateAnnotationTransformAdj(udk.android.reader.pdf.annotation.Annotation a) {
        if (a instanceof annotation.render.InkAnnotation && ((annotation.render.InkAnnotation) a).inkList != null) {
            final ArrayList<double[]> strokes = new ArrayList<double[]>();
            for (double[] s : ((annotation.render.InkAnnotation) a).inkList) strokes.add(transformed(a, s));
            ((annotation.render.InkAnnotation) a).setPoints(strokes);
        } else if (a instanceof udk.android.reader.pdf.annotation.LineAnnotation) {
            ((udk.android.reader.pdf.annotation.LineAnnotation) a).setPoints(transformed(a, ((udk.android.reader.pdf.annotation.LineAnnotation) a).points));
        } else if (a instanceof udk.android.reader.pdf.annotation.PolygonAnnotation) {
            ((udk.android.reader.pdf.annotation.PolygonAnnotation) a).updateVertices(transformed(a, ((udk.android.reader.pdf.annotation.PolygonAnnotation) a).vertices));
        } else if (a instanceof annotation.render.MarkupAnnotation && ((annotation.render.MarkupAnnotation) a).regions != null) {
            for (AnnotationPoints r : ((annotation.render.MarkupAnnotation) a).regions) r.points = transformed(a, r.points);
        }
        a.rect = transformed(a, a.rect);
        a.resetTransform();
        rewrite(a);
    }

    public synchronized void updateInkAnnotationTransformAdj(annotation.render.InkAnnotation a) { updateAnnotationTransformAdj(a); }
    public synchronized void updateLineAnnotationTransformAdj(udk.android.reader.pdf.annotation.LineAnnotation a) { updateAnnotationTransformAdj(a); }
    public synchronized void updateMeasureAnnotationTransformAdj(udk.android.reader.pdf.annotation.MeasureAnnotation a) { updateAnnotationTransformAdj(a); }
    public synchronized void updatePolygonAnnotationTransformAdj(udk.android.reader.pdf.annotation.PolygonAnnotation a) { updateAnnotationTransformAdj(a); }

    /** Moves the annotation to another page (as it is: its points stay). */
    public synchronized void updateAnnotationPage(udk.android.reader.pdf.annotation.Annotation a, int page) {
        final COSDictionary d = dictOf(a);
        if (d == null || !isValidPage(page)) return;
        ((COSArray) pdPage(a.page).getCOSObject().getDictionaryObject("Annots")).remove(d);
        COSArray annots = (COSArray) pdPage(page).getCOSObject().getDictionaryObject("Annots");
        if (annots == null) {
            annots = new COSArray();
            pdPage(page).getCOSObject().setItem("Annots", annots);
        }
        annots.add(d);
        d.setItem("P", pdPage(page).getCOSObject());
        a.page = page;
        a.pageIndex = page;
        edited();
    }

    // -- removing and flattening --

    /** Takes the annotation, its popup and its replies off the page. */
    public synchronized void removeAnnotation(udk.android.reader.pdf.annotation.Annotation a) {
        final COSDictionary d = dictOf(a);
        if (d == null || !isValidPage(a.page)) return;
        final COSArray annots = (COSArray) pdPage(a.page).getCOSObject().getDictionaryObject("Annots");
        if (annots == null) return;
        for (int i = annots.size() - 1; i >= 0; i--) {
            final COSBase item = annots.getObject(i);
            if (item == d || (item instanceof COSDictionary
                    && (((COSDictionary) item).getDictionaryObject("IRT") == d || ((COSDictionary) item).getDictionaryObject("Parent") == d))) {
                annots.remove(i);
            }
        }
        edited();
    }

    /** The action the annotation runs: its /A for a null event, else the /AA entry of the event. */
    public synchronized COSDictionary getAnnotationAction(udk.android.reader.pdf.annotation.Annotation a, String event) {
        final COSDictionary d = dictOf(a);
        if (d == null) return null;
        if (event == null) {
            final COSBase action = d.getDictionaryObject("A");
            return action instanceof COSDictionary ? (COSDictionary) action : null;
        }
        final COSBase aa = d.getDictionaryObject("AA");
        final COSBase action = aa instanceof COSDictionary ? ((COSDictionary) aa).getDictionaryObject(event) : null;
        return action instanceof COSDictionary ? (COSDictionary) action : null;
    }

    /** The file attachment service; constructing it fails unless extracting data is allowed. */
    public synchronized app.export.PdfExporter getFileAttachmentService() {
        return new app.export.PdfExporter(this);
    }

    private FormService formService;

    public synchronized FormService getFormService() {
        if (formService == null) formService = new FormService(this);
        return formService;
    }

    /** The widgets of the field named fieldName on page. */
    public synchronized List<udk.android.reader.pdf.annotation.Annotation> getFieldAnnotationsInPage(String fieldName, int page) {
        return getFormService().getFieldAnnotationsInPage(fieldName, page);
    }

    /** The refNum of a dictionary of the document (given on first sight). */
    synchronized int annotationRef(COSDictionary d) {
        return refOf(d);
    }

    /** The widget dictionary d of page as the annotation of field f (a combo box or list for choice fields). */
    synchronized annotation.render.WidgetAnnotation readWidget(int page, COSDictionary d, app.ink.data.FormField f, int index) {
        final double[] rect = doubles(d.getDictionaryObject("Rect"));
        final annotation.render.WidgetAnnotation w = f instanceof app.ink.data.ComboBoxField ? new annotation.render.ComboWidget(this, page, rect, f, index)
                : f instanceof app.ink.data.ListBoxField ? new annotation.render.ChoiceWidget(this, page, rect, f, index)
                : new annotation.render.WidgetAnnotation(this, page, rect, f, index);
        final float size = fontSizeOf(d);
        if (size > 0) w.setFontSize(size);
        w.refNum = refOf(d);
        w.refNo = w.refNum;
        readCommon(w, d);
        getFormService().attachFormatter(w, d);
        return w;
    }

    /** The font size of the default appearance (/DA "... size Tf") of d, its parents or the form; 0 when none. */
    private float fontSizeOf(COSDictionary d) {
        String da = null;
        for (COSDictionary node = d; node != null && da == null; ) {
            da = node.getString("DA");
            final COSBase parent = node.getDictionaryObject("Parent");
            node = parent instanceof COSDictionary ? (COSDictionary) parent : null;
        }
        if (da == null && document.getDocumentCatalog().getAcroForm() != null) da = document.getDocumentCatalog().getAcroForm().getDefaultAppearance();
        final java.util.regex.Matcher m = da == null ? null : java.util.regex.Pattern.compile("([0-9.]+)\\s+Tf").matcher(da);
        return m != null && m.find() ? Float.parseFloat(m.group(1)) : 0f;
    }

    /** Subtypes the annotation model reads and draws itself over the page. */
    private static final java.util.Set<String> MODEL_DRAWN = new java.util.HashSet<String>(java.util.Arrays.asList(
            "Ink", "Square", "Circle", "Line", "Polygon", "Text", "FreeText", "Highlight", "Underline",
            "StrikeOut", "Redact", "FileAttachment"));

    /** Whether the annotation model draws a over the page (the page render leaves it out). */
    public static boolean isDrawnByModel(udk.android.reader.pdf.annotation.Annotation a) {
        return MODEL_DRAWN.contains(a.getSubtype());
    }

    /**
     * A renderer of the pages that leaves out the annotations the model draws over them (the
     * others, such as form widgets, links and stamps, are part of the page).
     */
    private static PDFRenderer newRenderer(PDDocument doc) {
        final PDFRenderer renderer = new PDFRenderer(doc);
        renderer.setAnnotationsFilter(new com.tom_roush.pdfbox.pdmodel.interactive.annotation.AnnotationFilter() {
            @Override
            public boolean accept(com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation annotation) {
                return !MODEL_DRAWN.contains(annotation.getSubtype());
            }
        });
        return renderer;
    }

    /** The dictionary an annotation read or added here stands for. */
    synchronized COSDictionary annotationDict(udk.android.reader.pdf.annotation.Annotation a) {
        return dictOf(a);
    }

    /** Draws the annotation's appearance into the page content and removes the annotation. */
    public synchronized void flattenAnnotation(udk.android.reader.pdf.annotation.Annotation a) {
        final COSDictionary d = dictOf(a);
        if (d == null) return;
        try {
            final com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa =
                    com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation.createAnnotation(d);
            if (pa.getNormalAppearanceStream() == null) pa.constructAppearances(document);
            final com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream ap = pa.getNormalAppearanceStream();
            final PDRectangle r = pa.getRectangle();
            if (ap != null && r != null && ap.getBBox() != null && ap.getBBox().getWidth() > 0 && ap.getBBox().getHeight() > 0) {
                // the appearance's box as its /Matrix places it, fitted onto the rect
                final PDRectangle box = ap.getBBox();
                final Matrix m = ap.getMatrix();
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (float[] c : new float[][] {{box.getLowerLeftX(), box.getLowerLeftY()}, {box.getUpperRightX(), box.getLowerLeftY()},
                        {box.getLowerLeftX(), box.getUpperRightY()}, {box.getUpperRightX(), box.getUpperRightY()}}) {
                    final float x = m.getScaleX() * c[0] + m.getShearX() * c[1] + m.getTranslateX();
                    final float y = m.getShearY() * c[0] + m.getScaleY() * c[1] + m.getTranslateY();
                    minX = Math.min(minX, x); minY = Math.min(minY, y); maxX = Math.max(maxX, x); maxY = Math.max(maxY, y);
                }
                final PDRectangle bbox = new PDRectangle(minX, minY, maxX - minX, maxY - minY);
                final float sx = r.getWidth() / bbox.getWidth(), sy = r.getHeight() / bbox.getHeight();
                final com.tom_roush.pdfbox.pdmodel.PDPageContentStream cs = new com.tom_roush.pdfbox.pdmodel.PDPageContentStream(document, pdPage(a.page),
                        com.tom_roush.pdfbox.pdmodel.PDPageContentStream.AppendMode.APPEND, true, true);
                cs.saveGraphicsState();
                cs.transform(new Matrix(sx, 0, 0, sy, r.getLowerLeftX() - bbox.getLowerLeftX() * sx, r.getLowerLeftY() - bbox.getLowerLeftY() * sy));
                cs.drawForm(ap);
                cs.restoreGraphicsState();
                cs.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        removeAnnotation(a);
        renderer = newRenderer(document);
    }

    /** A device rect at zoom as a page rect (left, bottom, right, top). */
    public synchronized double[] pgPts(int page, float zoom, android.graphics.RectF r) {
        final double[] p = pgPts(page, zoom, new int[] {Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom)});
        return new double[] {Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3])};
    }

    // ---- viewer members ----

    /** Fit modes of the zoom: none, the page's width or its height fills the view. */
    public static final int FIT_NONE = 0, FIT_WIDTH = 1, FIT_HEIGHT = 2;
    public int fitMode = FIT_WIDTH;
    config.MultiplConfigService multiplConfigurationService;
    String openUid;

    public synchronized config.MultiplConfigService getMultiplConfigurationService() {
        if (multiplConfigurationService == null) multiplConfigurationService = new config.MultiplConfigService(this);
        return multiplConfigurationService;
    }

    public synchronized boolean hasNextPage() {
        return isValidPage(page + 1);
    }

    public synchronized boolean hasPrevPage() {
        return isValidPage(page - 1);
    }

    /** A page close enough to the current one to keep its rendering: a neighbour (of the spread in two-page mode). */
    public synchronized boolean isNearPage(int page) {
        return isValidPage(page) && Math.abs(page - this.page) <= (getMultiplConfigurationService().isTwoPageMode() ? 3 : 2);
    }

    /**
     * Moves to page (when valid and not current): listeners get onStatusChanging and then
     * onStatusChanged, both with the old and new page and changing set.
     */
    public boolean gotoPage(int page) {
        final PdfStatusEvent event = new PdfStatusEvent();
        synchronized (this) {
            if (!isValidPage(page) || page == this.page) return false;
            event.oldStatus = this.page;
            event.newStatus = page;
            event.changing = true;
        }
        for (PdfStatusListener l : listenerArray()) l.onStatusChanging(event);
        synchronized (this) {
            this.page = page;
        }
        event.succeeded = true;
        for (PdfStatusListener l : listenerArray()) l.onStatusChanged(event);
        return true;
    }

    public void updatePagePrev() {
        gotoPage(getPage() - 1);
    }

    public void updatePageNext() {
        gotoPage(getPage() + 1);
    }

    /** Sets the zoom and its fit mode (FIT_NONE, FIT_WIDTH or FIT_HEIGHT). */
    public synchronized void updateZoom(float zoom, int fitMode) {
        this.zoom = zoom;
        this.fitMode = fitMode;
    }

    public synchronized boolean isWidthFit() {
        return fitMode == FIT_WIDTH;
    }

    public synchronized boolean isHeightFit() {
        return fitMode == FIT_HEIGHT;
    }

    /** The zoom at which the page (its spread in two-page mode) is viewWidth pixels wide. */
    public synchronized float calcurateZoomForWidthFit(int page, int viewWidth) {
        return viewWidth / getSpreadWidth100(page);
    }

    /** The zoom at which the page (its spread in two-page mode) is viewHeight pixels high. */
    public synchronized float calcurateZoomForHeightFit(int page, int viewHeight) {
        return viewHeight / getSpreadHeight100(page);
    }

    /** The current page's size at the current zoom. */
    public synchronized int getPageWidth() {
        return getPageWidth(page, zoom);
    }

    public synchronized int getPageHeight() {
        return getPageHeight(page, zoom);
    }

    /** One page's size (not its spread). */
    public synchronized int getSinglePageWidth(int page, float zoom) {
        return Math.round(getPageWidth100(page) * zoom);
    }

    public synchronized int getSinglePageHeight(int page, float zoom) {
        return Math.round(getPageHeight100(page) * zoom);
    }

    /** Pages show in spreads of two (the viewer is in two-page mode). */
    public boolean isSpreadShown() {
        return getMultiplConfigurationService().isTwoPageMode();
    }

    /** In page's spread, whether page is on the left: the lead page, or the other one in a right-to-left book. */
    public synchronized boolean isLeftInDoublePageView(int page) {
        return isLeadInDoublePageView(page) != isBookReadDirectionR2L();
    }

    public boolean isLeftInDoublePageView() {
        return isLeftInDoublePageView(getPage());
    }

    /**
     * The pages shown with page, left to right: its spread in two-page mode, else page alone. A page
     * standing alone in two-page mode (the cover, a last page) keeps its side, the other half blank (0).
     */
    public synchronized int[] getSpreadPages(int page) {
        if (!isSpreadShown()) return new int[]{page};
        final int partner = getOtherPageInDoublePageView(page);
        final int other = partner == page ? 0 : partner;
        return isLeftInDoublePageView(page) ? new int[]{page, other} : new int[]{other, page};
    }

    /** Width at 100% of what shows with page: its spread's pages side by side (a blank half as wide as page). */
    public synchronized float getSpreadWidth100(int page) {
        float w = 0;
        for (int p : getSpreadPages(page)) w += getPageWidth100(p > 0 ? p : page);
        return w;
    }

    /** Height at 100% of page's spread: its higher page. */
    public synchronized float getSpreadHeight100(int page) {
        float h = 0;
        for (int p : getSpreadPages(page)) h = Math.max(h, getPageHeight100(p > 0 ? p : page));
        return h;
    }

    /** Draws what shows with page at zoom into canvas: its spread's pages left to right, tops aligned. */
    synchronized void renderSpread(int page, Paint paint, Canvas canvas, float zoom) throws IOException {
        final android.graphics.Matrix start = canvas.getMatrix();
        float x = 0;
        for (int p : getSpreadPages(page)) {
            // pdfbox leaves its scale on the canvas and its last colour on the paint, so each page
            // starts from the canvas's own matrix and a copy of the background paint
            canvas.setMatrix(start);
            canvas.translate(x, 0);
            if (p > 0) renderer.renderPageToGraphics(p - 1, new Paint(paint), canvas, zoom);
            x += getPageWidth100(p > 0 ? p : page) * zoom;
        }
        canvas.setMatrix(start);
    }

    /** In two-page mode, whether page comes first in its spread ((1,2), (3,4)... or with the cover alone (2,3), (4,5)...). */
    public synchronized boolean isLeadInDoublePageView(int page) {
        return getMultiplConfigurationService().isCoverSeparated() ? page % 2 == 0 : page % 2 == 1;
    }

    /**
     * The page sharing page's spread; page itself when it stands alone (the cover shown right of a
     * blank half, so the spread is still reported by its page: 1 for the cover).
     */
    public synchronized int getOtherPageInDoublePageView(int page) {
        final int other = isLeadInDoublePageView(page) ? page + 1 : page - 1;
        return isValidPage(other) ? other : page;
    }

    /** 1 = left to right, 2 = right to left (the document's /ViewerPreferences /Direction). */
    public synchronized int getBookDirection() {
        final com.tom_roush.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences prefs =
                document == null ? null : document.getDocumentCatalog().getViewerPreferences();
        return prefs != null && "R2L".equals(prefs.getReadingDirection()) ? 2 : 1;
    }

    public boolean isBookReadDirectionR2L() {
        return getBookDirection() == 2;
    }

    /** The current page (its spread in two-page mode) fitted into w x h, its aspect kept; null when no document is open. */
    public Bitmap getLegacyThumbnailedBitmap(int w, int h) {
        final int page;
        final float zoom;
        synchronized (this) {
            if (!isOpened()) return null;
            page = this.page;
            zoom = Math.min(w / getSpreadWidth100(page), h / getSpreadHeight100(page));
        }
        return getRenderedBitmap(page, zoom, RenderPurpose.BASIC);
    }

    /** The page's text columns (its text blocks) with their bounds in pixels at zoom 1; empty when it has no text. */
    public synchronized List<udk.android.reader.view.pdf.TextColumn> getTextColumnListSL(int page) {
        final ArrayList<udk.android.reader.view.pdf.TextColumn> columns = new ArrayList<udk.android.reader.view.pdf.TextColumn>();
        final PageText text = pageText(page);
        if (text == null) return columns;
        for (int b = 0; b < text.glyphs.size(); b++) {
            float left = Float.MAX_VALUE, bottom = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = -Float.MAX_VALUE;
            for (TextPosition glyph : text.glyphs.get(b)) {
                if (glyph == null) continue;
                final float[] box = PageText.box(glyph);
                left = Math.min(left, box[0]);
                bottom = Math.min(bottom, box[1]);
                right = Math.max(right, box[2]);
                top = Math.max(top, box[3]);
            }
            if (left > right) continue;
            final int[] d = devPts(page, 1f, new double[] {left, top, right, bottom});
            columns.add(new udk.android.reader.view.pdf.TextColumn(
                    new udk.android.reader.view.pdf.TextColumn.Bounds(Math.min(d[0], d[2]), Math.min(d[1], d[3]), Math.max(d[0], d[2]), Math.max(d[1], d[3])),
                    new CaretPosition(b, 0), new CaretPosition(b, text.glyphs.get(b).size() - 1)));
        }
        return columns;
    }

    /** Where the text from caret a to caret b lies: one quad (PDF space) per line it runs over; null when it has no glyph. */
    public synchronized AnnotationPoints getTextRegionInRange(int page, CaretPosition a, CaretPosition b) {
        final PageText text = pageText(page);
        if (text == null) return null;
        if (a.block > b.block || (a.block == b.block && a.index > b.index)) {
            final CaretPosition t = a;
            a = b;
            b = t;
        }
        final ArrayList<Double> quads = new ArrayList<Double>();
        float[] run = null;
        for (int block = Math.max(0, a.block); block <= b.block && block < text.glyphs.size(); block++) {
            final ArrayList<TextPosition> glyphs = text.glyphs.get(block);
            final int to = block == b.block ? Math.min(glyphs.size() - 1, b.index) : glyphs.size() - 1;
            for (int i = block == a.block ? Math.max(0, a.index) : 0; i <= to; i++) {
                if (glyphs.get(i) == null) continue;
                final float[] box = PageText.box(glyphs.get(i));
                if (run != null && Math.abs(run[1] - box[1]) < 1f) {
                    run[0] = Math.min(run[0], box[0]);
                    run[2] = Math.max(run[2], box[2]);
                    run[3] = Math.max(run[3], box[3]);
                } else {
                    if (run != null) addQuad(quads, run);
                    run = box;
                }
            }
        }
        if (run == null) return null;
        addQuad(quads, run);
        final double[] points = new double[quads.size()];
        for (int i = 0; i < points.length; i++) points[i] = quads.get(i);
        return new AnnotationPoints(this, page, points);
    }

    /** Where the text from caret a to caret b of the current page lies, as a highlight (its quads); empty when it has no glyph. */
    public List<AnnotationPoints> getHighlightInRange(CaretPosition a, CaretPosition b) {
        final ArrayList<AnnotationPoints> highlights = new ArrayList<AnnotationPoints>();
        final AnnotationPoints region = getTextRegionInRange(getPage(), a, b);
        if (region != null) highlights.add(region);
        return highlights;
    }

    /** The boxes (PDF space: x0, y0, x1, y1) of the images drawn on page, in drawing order; empty when it has none. */
    public synchronized List<model.PageRegion> getImageBlockList(final int page) {
        final ArrayList<model.PageRegion> blocks = new ArrayList<model.PageRegion>();
        final PDPage pdPage = pdPage(page);
        try {
            new com.tom_roush.pdfbox.contentstream.PDFGraphicsStreamEngine(pdPage) {
                @Override
                public void drawImage(com.tom_roush.pdfbox.pdmodel.graphics.image.PDImage image) {
                    // an image fills the unit square of the current transformation
                    final Matrix m = getGraphicsState().getCurrentTransformationMatrix();
                    final float[] xs = new float[4], ys = new float[4];
                    for (int i = 0; i < 4; i++) {
                        final PointF p = m.transformPoint(i % 2, i / 2);
                        xs[i] = p.x;
                        ys[i] = p.y;
                    }
                    blocks.add(new model.PageRegion(PDF.this, page, new double[] {min(xs), min(ys), max(xs), max(ys)}));
                }

                float min(float[] v) { return Math.min(Math.min(v[0], v[1]), Math.min(v[2], v[3])); }
                float max(float[] v) { return Math.max(Math.max(v[0], v[1]), Math.max(v[2], v[3])); }
                @Override public void appendRectangle(PointF p0, PointF p1, PointF p2, PointF p3) {}
                @Override public void clip(android.graphics.Path.FillType rule) {}
                @Override public void moveTo(float x, float y) {}
                @Override public void lineTo(float x, float y) {}
                @Override public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {}
                @Override public PointF getCurrentPoint() { return new PointF(); }
                @Override public void closePath() {}
                @Override public void endPath() {}
                @Override public void strokePath() {}
                @Override public void fillPath(android.graphics.Path.FillType rule) {}
                @Override public void fillAndStrokePath(android.graphics.Path.FillType rule) {}
                @Override public void shadingFill(COSName name) {}
            }.processPage(pdPage);
        } catch (IOException e) {
            androidx.core.view.m0.o(e.getMessage(), e);
        }
        return blocks;
    }

    /** A text markup without regions gets the text from caret a to caret b as its region, and its bounds as rect. */
    synchronized void setTextMarkupRegion(annotation.render.MarkupAnnotation markup, CaretPosition a, CaretPosition b) {
        if (a == null || b == null) return;
        final AnnotationPoints region = getTextRegionInRange(markup.page, a, b);
        if (region == null) return;
        final ArrayList<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        regions.add(region);
        markup.setRegions(regions);
        final double[] rect = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i + 1 < region.points.length; i += 2) {
            rect[0] = Math.min(rect[0], region.points[i]);
            rect[1] = Math.min(rect[1], region.points[i + 1]);
            rect[2] = Math.max(rect[2], region.points[i]);
            rect[3] = Math.max(rect[3], region.points[i + 1]);
        }
        markup.rect = rect;
    }

    /** Identifies the open document for caches: its file and this opening. */
    public synchronized String getUnsafeUidForOpenTime() {
        if (document == null) return null;
        if (openUid == null || !openUid.startsWith(filePath + "#" + System.identityHashCode(document) + "#")) {
            openUid = filePath + "#" + System.identityHashCode(document) + "#" + System.nanoTime();
        }
        return openUid;
    }

    // pdfbox renders in the caller's thread with no cache of its own, no abort and no other work
    // that goes before rendering: the engine's busy flags stay off and its native tile cache is empty.
    public boolean isNowRendering() {
        return false;
    }

    public void abortRenderingSL() {
    }

    public boolean isNowSaveProcessing() {
        return false;
    }

    public boolean isNowSigning() {
        return false;
    }

    public boolean isNowHasHighPriorityWorkingThanRender() {
        return false;
    }

    public boolean isNrdsMoreCachePossible() {
        return false;
    }

    public void nrdsClearTileRenderDataSL(float zoom) {
    }

    public void nrdsRemoveTileRenderDataSL(float zoom, int page) {
    }

    public boolean nrdsContainsTileRenderDataSL(int page, float zoom, int x, int y, int w, int h) {
        return false;
    }

    public Bitmap getRenderedBitmapIfNRDSCached(int page, float zoom, int left, int top, int w, int h, RenderPurpose purpose) {
        return null;
    }

    public Bitmap getRenderedBitmapIfParserLibraryCached(int page, float zoom, int left, int top, int w, int h, RenderPurpose purpose) {
        return null;
    }

    public void renderSliceAndRegistNativeManageSL(int page, float zoom, int left, int top, int w, int h, RenderPurpose purpose) {
    }

    // ---- pdf engine members (2) ----

    /** The streams read through streamGetData, by object number, open until streamDelete or close. */
    final HashMap<Integer, java.io.InputStream> streams = new HashMap<Integer, java.io.InputStream>();

    /**
     * Reads the next len bytes (fewer at its end) of stream object streamId into buf from index 0,
     * leaving buf's position as it is. The data has its filters undone, except the image codecs
     * (JPEG, JPEG 2000), so an image stream gives its picture file. Returns the count, or -1 at the
     * end or when streamId is no stream.
     */
    public synchronized int streamGetData(int streamId, java.nio.ByteBuffer buf, int len) {
        try {
            java.io.InputStream in = streams.get(streamId);
            if (in == null) {
                final COSBase object = doc().getDocument().getObjectFromPool(new com.tom_roush.pdfbox.cos.COSObjectKey(streamId, 0)).getObject();
                if (!(object instanceof com.tom_roush.pdfbox.cos.COSStream)) return -1;
                in = new com.tom_roush.pdfbox.pdmodel.common.PDStream((com.tom_roush.pdfbox.cos.COSStream) object)
                        .createInputStream(java.util.Arrays.asList("DCTDecode", "JPXDecode"));
                streams.put(streamId, in);
            }
            final byte[] data = new byte[len];
            int count = 0;
            while (count < len) {
                final int read = in.read(data, count, len - count);
                if (read < 0) break;
                count += read;
            }
            if (count == 0) return -1;
            ((java.nio.ByteBuffer) buf.duplicate().position(0)).put(data, 0, count);
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Releases the stream streamGetData opened for streamId. */
    public synchronized void streamDelete(int streamId) {
        final java.io.InputStream in = streams.remove(streamId);
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- interaction members (actions) ----

    /** Links and media: annotations a tap runs actions of. */
    private static boolean readsAsActionAnnotation(String subtype) {
        return "Link".equals(subtype) || "Screen".equals(subtype) || "Sound".equals(subtype) || "RichMedia".equals(subtype);
    }

    private udk.android.reader.pdf.annotation.Annotation readActionAnnotation(int page, COSDictionary d, String subtype, double[] rect) {
        if ("Screen".equals(subtype)) return new annotation.render.ScreenAnnotation(this, page, rect, new ArrayList(), new ArrayList());
        if ("Sound".equals(subtype)) return new annotation.render.SoundAnnotation(this, page, rect);
        if ("RichMedia".equals(subtype)) return new annotation.render.RichMediaAnnotation(this, page, rect);
        return new annotation.render.TimedAnnotation(this, page, rect);
    }

    /** The dictionary of an annotation read or added here; null for others. */
    public synchronized COSDictionary getAnnotationDictionary(udk.android.reader.pdf.annotation.Annotation a) {
        return dictOf(a);
    }

    /** The annotation the dictionary stands for (read from its page), or null when no page has it. */
    public synchronized udk.android.reader.pdf.annotation.Annotation getAnnotationOf(COSDictionary dict) {
        for (int page = 1; page <= getPageCount(); page++) {
            final List<udk.android.reader.pdf.annotation.Annotation> annots = getAnnotations(page);
            for (int i = 0; i < annots.size(); i++) {
                if (dictOf(annots.get(i)) == dict) return annots.get(i);
            }
        }
        return null;
    }

    /** The page's annotations read from the document, without the annotation service's cache; index is their place. */
    public synchronized List<udk.android.reader.pdf.annotation.Annotation> getAnnotations(int page) {
        final ArrayList<udk.android.reader.pdf.annotation.Annotation> list = new ArrayList<udk.android.reader.pdf.annotation.Annotation>(
                getPageAnnotations(page, AnnotationIndex.ALL_MASK).all);
        for (int i = 0; i < list.size(); i++) list.get(i).index = i;
        return list;
    }

    public synchronized int getAnnotationIntValue(udk.android.reader.pdf.annotation.Annotation a, String key, int def) {
        final COSDictionary d = dictOf(a);
        return d == null ? def : d.getInt(key, def);
    }

    /** The script of the annotation's JavaScript action for the event (null: its /A). */
    public synchronized String getAnnotationJavaScript(udk.android.reader.pdf.annotation.Annotation a, String event) {
        final COSDictionary action = getAnnotationAction(a, event);
        final COSBase js = action == null ? null : action.getDictionaryObject("JS");
        if (js instanceof com.tom_roush.pdfbox.cos.COSString) return ((com.tom_roush.pdfbox.cos.COSString) js).getString();
        if (js instanceof com.tom_roush.pdfbox.cos.COSStream) return ((com.tom_roush.pdfbox.cos.COSStream) js).toTextString();
        return null;
    }

    /** The ref numbers of the annotations the annotation's Hide action names (/T: one, or an array). */
    public synchronized int[] getAnnotationActionTargetRefNos(udk.android.reader.pdf.annotation.Annotation a) {
        final COSDictionary action = getAnnotationAction(a, null);
        final COSBase t = action == null ? null : action.getDictionaryObject("T");
        final ArrayList<COSDictionary> targets = new ArrayList<COSDictionary>();
        if (t instanceof COSDictionary) targets.add((COSDictionary) t);
        else if (t instanceof COSArray) {
            for (COSBase item : (COSArray) t) {
                final COSBase o = item instanceof com.tom_roush.pdfbox.cos.COSObject ? ((com.tom_roush.pdfbox.cos.COSObject) item).getObject() : item;
                if (o instanceof COSDictionary) targets.add((COSDictionary) o);
            }
        }
        final int[] refs = new int[targets.size()];
        for (int i = 0; i < refs.length; i++) refs[i] = refOf(targets.get(i));
        return refs;
    }

    /** Documents are opened from files, never from a package. */
    public boolean isOpenedFromPackage() {
        return false;
    }

    /** The value of the form field named name as text; null when the document has no such field. */
    public synchronized String getFieldValue(String name) {
        final com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm form = document == null ? null : document.getDocumentCatalog().getAcroForm();
        final com.tom_roush.pdfbox.pdmodel.interactive.form.PDField field = form == null ? null : form.getField(name);
        return field == null ? null : field.getValueAsString();
    }

    /** Sets the value of the form field named name (a script's field.value = ...). */
    public synchronized void setFieldValue(String name, String value) {
        final com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm form = document == null ? null : document.getDocumentCatalog().getAcroForm();
        final com.tom_roush.pdfbox.pdmodel.interactive.form.PDField field = form == null ? null : form.getField(name);
        if (field == null) return;
        try {
            field.setValue(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        edited();
    }

    /**
     * Writes the sound of a sound annotation (its /Sound, or its Sound action's) as a WAV file out
     * (samples as the sound has them: /R rate, /C channels, /B bits, /E encoding); null when it has
     * none or writing fails.
     */
    public synchronized java.io.File writeAnnotationSound(udk.android.reader.pdf.annotation.Annotation a, java.io.File out) {
        final COSDictionary d = dictOf(a);
        COSBase sound = d == null ? null : d.getDictionaryObject("Sound");
        if (!(sound instanceof com.tom_roush.pdfbox.cos.COSStream) && d != null && d.getDictionaryObject("A") instanceof COSDictionary) {
            sound = ((COSDictionary) d.getDictionaryObject("A")).getDictionaryObject("Sound");
        }
        if (!(sound instanceof com.tom_roush.pdfbox.cos.COSStream)) return null;
        final com.tom_roush.pdfbox.cos.COSStream stream = (com.tom_roush.pdfbox.cos.COSStream) sound;
        final int rate = Math.round(stream.getFloat("R", 8000f));
        final int channels = stream.getInt("C", 1);
        final int bits = stream.getInt("B", 8);
        final String encoding = stream.getNameAsString("E") == null ? "Raw" : stream.getNameAsString("E");
        try {
            final java.io.InputStream in = stream.createInputStream();
            final byte[] data;
            try {
                data = com.tom_roush.pdfbox.io.IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            // WAV keeps 8-bit samples unsigned and wider ones signed little-endian; PDF has them big-endian
            if (bits == 8 && "Signed".equals(encoding)) for (int i = 0; i < data.length; i++) data[i] = (byte) (data[i] + 128);
            if (bits == 16) for (int i = 0; i + 1 < data.length; i += 2) { final byte t = data[i]; data[i] = data[i + 1]; data[i + 1] = t; }
            final int format = "muLaw".equals(encoding) ? 7 : "ALaw".equals(encoding) ? 6 : 1;
            final java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes("US-ASCII")).putInt(36 + data.length).put("WAVE".getBytes("US-ASCII"));
            header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) format).putShort((short) channels).putInt(rate)
                    .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
            header.put("data".getBytes("US-ASCII")).putInt(data.length);
            out.getParentFile().mkdirs();
            final java.io.OutputStream os = new java.io.FileOutputStream(out);
            try {
                os.write(header.array());
                os.write(data);
            } finally {
                os.close();
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /** The page (from 1) a GoTo action's destination (/D: explicit or named) leads to; -1 when none. */
    public synchronized int getActionDestPage(COSDictionary action) {
        try {
            com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination dest =
                    com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination.create(action.getDictionaryObject("D"));
            if (dest instanceof com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination) {
                dest = document.getDocumentCatalog().findNamedDestinationPage(
                        (com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination) dest);
            }
            if (!(dest instanceof com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination)) return -1;
            final com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination pageDest =
                    (com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination) dest;
            final PDPage target = pageDest.getPage();
            final int index = target != null ? document.getPages().indexOf(target) : pageDest.getPageNumber();
            return index < 0 ? -1 : index + 1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The form fields with a widget on page go back to their default values (/DV). */
    public synchronized void resetPageFields(int page) {
        final com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm form = document == null ? null : document.getDocumentCatalog().getAcroForm();
        if (form == null || !isValidPage(page)) return;
        final PDPage pdPage = pdPage(page);
        try {
            for (com.tom_roush.pdfbox.pdmodel.interactive.form.PDField field : form.getFieldTree()) {
                if (!(field instanceof com.tom_roush.pdfbox.pdmodel.interactive.form.PDTerminalField)) continue;
                boolean onPage = false;
                for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget w : field.getWidgets()) {
                    onPage |= w.getPage() == null ? pdPage.getAnnotations().contains(w) : w.getPage().getCOSObject() == pdPage.getCOSObject();
                }
                if (!onPage) continue;
                final COSBase dv = field.getCOSObject().getDictionaryObject("DV");
                if (field instanceof com.tom_roush.pdfbox.pdmodel.interactive.form.PDButton) {
                    ((com.tom_roush.pdfbox.pdmodel.interactive.form.PDButton) field).setValue(dv instanceof com.tom_roush.pdfbox.cos.COSName ? ((com.tom_roush.pdfbox.cos.COSName) dv).getName() : "Off");
                } else if (!(field instanceof com.tom_roush.pdfbox.pdmodel.interactive.form.PDSignatureField)) {
                    field.setValue(dv instanceof com.tom_roush.pdfbox.cos.COSString ? ((com.tom_roush.pdfbox.cos.COSString) dv).getString() : "");
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        edited();
    }

    // ---- interaction members (touch) ----
    private udk.android.reader.pdf.quiz.QuizService quizService;

    public synchronized udk.android.reader.pdf.quiz.QuizService getQuizService() {
        if (quizService == null) quizService = new udk.android.reader.pdf.quiz.QuizService(this);
        return quizService;
    }

    /** An entry of the document catalog (as stored, indirect objects resolved); null when absent. */
    public synchronized COSBase getCatalogItem(String key) {
        return doc().getDocumentCatalog().getCOSObject().getDictionaryObject(key);
    }

    // ---- DRM and catalog members (the view-less engine, pdfengine.PdfEngine) ----

    /** The keys the document was opened with (set by the engine that opened it). */
    public String docKeys1, docKeys2;

    /** The document's id: the first /ID of the trailer, in hex; null when none is open. */
    public synchronized String getDocId() {
        return document == null ? null : lookupOriginalDocumentIDInTrailer();
    }

    /** Sets an entry of the document catalog (null removes it); save() writes it. */
    public synchronized void setCatalogItem(String key, COSBase value) {
        final COSDictionary catalog = doc().getDocumentCatalog().getCOSObject();
        catalog.setItem(key, value);
        catalog.setNeedToBeUpdated(true);
    }
}
