package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import markup.AnnotationPoints;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

import app.android.util.ThreadUtil;

/**
 * Draws the pages of a PageView's PDFView: the current page's whole-page image (scaled to the
 * zoom) and, zoomed in, the tiles rendered for it on top. While it runs, a thread redraws the
 * view whenever the layout says new render data arrived (layout.dirty).
 */
public final class PageRenderer {
    /** How often the thread looks for new render data (ms). */
    static final long POLL_TIME = 30L;

    public final PageView pageView;
    public int renderCount;
    public boolean rendered;
    volatile boolean running;
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Lays a markup annotation's bitmap on the page with the markup's blend. */
    final Paint markupPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Search hits: translucent orange. */
    final Paint searchPaint = new Paint();
    /** The text selection: translucent blue. */
    final Paint selectionPaint = new Paint();

    public PageRenderer(PageView pageView) {
        this.pageView = pageView;
        searchPaint.setColor(0x60FF8000);
        selectionPaint.setColor(0x600080FF);
    }

    public void start() {
        running = true;
        final Thread thread = new Thread("PageRenderer") {
            @Override
            public void run() {
                while (running) {
                    final PageLayoutController layout = pageView.view.pageLayout;
                    if (layout != null) stepAnimation(pageView.view.animationService, layout);
                    if (layout != null && layout.dirty) {
                        layout.dirty = false;
                        pageView.postInvalidate();
                    }
                    ThreadUtil.sleepQuietly(POLL_TIME);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One frame of the page's move: it goes the animator's progress share of the way left to its
     * target, and arrives once less than a pixel is left. Listeners hear the start and the end.
     */
    static void stepAnimation(PageLayoutAnimator animator, PageLayoutController layout) {
        if (animator == null || !animator.running) return;
        if (animator.progress == 0.3f) {
            // a new move (its first frame)
            new AnimationStartThread(animator).start();
        }
        float dx = animator.targetX - layout.offsetX, dy = animator.targetY - layout.offsetY;
        if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
            layout.offsetX = animator.targetX;
            layout.offsetY = animator.targetY;
            animator.reset();
            new AnimationEndThread(animator).start();
        } else {
            layout.offsetX += dx * animator.progress;
            layout.offsetY += dy * animator.progress;
            // past the first frame the share grows a little, so the move ends soon
            animator.progress = Math.min(0.9f, animator.progress + 0.05f);
        }
        animator.lastX = layout.offsetX;
        animator.lastY = layout.offsetY;
        layout.dirty = true;
    }

    public void stop() {
        running = false;
    }

    /** A document is open and the view has a size. */
    public boolean isRenderable() {
        final PDFView view = pageView.view;
        return view.pdf.isOpened() && view.viewSize.width > 0 && view.viewSize.height > 0;
    }

    /** The view's background. */
    public void drawContent(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
    }

    /**
     * The current page: during a zoom change its whole-page image stretched over the changing
     * rect; else the image scaled to the zoom at the layout's offsets, with the tiles over it.
     * Returns whether a page image was drawn.
     */
    public boolean drawPage(Canvas canvas, boolean withTiles) {
        final PDFView view = pageView.view;
        final PageLayoutController layout = view.pageLayout;
        final int page = view.pdf.getPage();
        final ZoomService zoomService = view.zoomService;
        final RectF pageRect = zoomService.zooming ? new RectF(zoomService.pageRect) : layout.getViewportRect();
        final PageTiles pageImage = (PageTiles) layout.renderer.pageRenderCache.get(page);
        boolean drawn = false;
        if (!zoomService.zooming && layout.getConfigService().isContinuousMode()) drawAdjacentPages(canvas, layout);
        canvas.save();
        canvas.clipRect(pageRect);
        canvas.drawColor(Color.WHITE);
        final Bitmap image = pageImage == null ? null : pageImage.getFirstBitmap();
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, null, pageRect, paint);
            drawn = true;
        }
        if (!zoomService.zooming) {
            final PageTiles tiles = layout.getPageToRender();
            if (withTiles && tiles != null && tiles.pageNumber == 2 && tiles.zoom == view.pdf.getZoom()) {
                final ArrayList<PageTile> list;
                synchronized (tiles.tiles) {
                    list = new ArrayList<PageTile>(tiles.tiles);
                }
                for (PageTile tile : list) {
                    final Bitmap bitmap = tile.bitmap;
                    if (bitmap == null || bitmap.isRecycled()) continue;
                    canvas.drawBitmap(bitmap, pageRect.left + tile.left, pageRect.top + tile.top, paint);
                    drawn = true;
                }
            }
        }
        // the annotations and marks show also while the page image is rendered again (after an annotation changed, it is dropped)
        drawMarks(canvas, pageRect, page, zoomService.zooming ? zoomService.zoom : view.pdf.getZoom());
        canvas.restore();
        if (drawn) {
            renderCount++;
            rendered = true;
        }
        return drawn;
    }

    /** In a continuous scroll, the pages laid out beside the current one that are in the view, from their whole-page images. */
    void drawAdjacentPages(Canvas canvas, PageLayoutController layout) {
        for (Object o : layout.getVisibleTiles(false)) {
            final RenderedAnotherPage other = (RenderedAnotherPage) o;
            canvas.save();
            canvas.clipRect(other.rect);
            canvas.drawColor(Color.WHITE);
            final PageTiles image = (PageTiles) layout.renderer.pageRenderCache.get(other.pageIndex);
            final Bitmap bitmap = image == null ? null : image.getFirstBitmap();
            if (bitmap != null && !bitmap.isRecycled()) canvas.drawBitmap(bitmap, null, other.rect, paint);
            canvas.restore();
        }
    }

    /** Marks the text search's hits and the text selection on the pages shown (page's spread) in rect at zoom. */
    void drawMarks(Canvas canvas, RectF rect, int page, float zoom) {
        final PDFView view = pageView.view;
        float left = rect.left;
        for (int p : view.pdf.getSpreadPages(page)) {
            // a blank half (0, beside a page alone) has nothing on it
            if (p == 0) {
                left += view.pdf.getSinglePageWidth(page, zoom);
                continue;
            }
            drawAnnotations(canvas, p, left, rect.top, zoom);
            final List<AnnotationPoints> hits = view.textSearchService.getPageResults(p);
            if (hits != null) {
                for (AnnotationPoints hit : hits) drawRegion(canvas, hit, left, rect.top, zoom, searchPaint);
            }
            final AnnotationPoints selection = view.textSelectionService.getSelectionRegion(p);
            if (selection != null) drawRegion(canvas, selection, left, rect.top, zoom, selectionPaint);
            left += view.pdf.getSinglePageWidth(p, zoom);
        }
    }

    /** The page's annotations that the model draws, each from its bitmap in the layout's cache (until that is rendered, drawn on a layer), its page's top left at (left, top). */
    void drawAnnotations(Canvas canvas, int page, float left, float top, float zoom) {
        final PDFView view = pageView.view;
        final AnnotationManager service = view.pdf.getAnnotationService();
        service.ensurePageLoaded(page, false);
        final List<Annotation> annotations = service.getPageAnnotations(page);
        if (annotations == null) return;
        for (Annotation a : new ArrayList<Annotation>(annotations)) {
            // one being transformed (renderOnPage false) is drawn where the finger has it, over the pages
            if (!a.isDrawnOnPage() || !PDF.isDrawnByModel(a) || Boolean.FALSE.equals(a.renderOnPage)) continue;
            final Bitmap bitmap = view.pageLayout.getAnnotationBitmap(a);
            final RectF bounds = a.getBounds(zoom);
            bounds.offset(left, top);
            // a markup's paint blends with the page under it (a highlight keeps the text dark): its bitmap is laid on the same way
            final android.graphics.Xfermode blend = a instanceof annotation.render.MarkupAnnotation ? ((annotation.render.MarkupAnnotation) a).fillPaint.getXfermode() : null;
            markupPaint.setXfermode(blend);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, bounds, blend == null ? paint : markupPaint);
                continue;
            }
            // not rendered yet (just added, put back by an undo or redo, or the book just opened): drawn meanwhile on a layer laid on as its bitmap would be
            canvas.saveLayer(bounds, blend == null ? paint : markupPaint);
            canvas.translate(left, top);
            a.draw(canvas, zoom);
            canvas.restore();
        }
    }

    /** Fills a region's quads, its page's top left at (left, top). */
    void drawRegion(Canvas canvas, AnnotationPoints region, float left, float top, float zoom, Paint paint) {
        for (int q = 0; q + 7 < region.points.length; q += 8) {
            final int[] d = pageView.view.pdf.devPts(region.page, zoom, Arrays.copyOfRange(region.points, q, q + 8));
            final Path quad = new Path();
            // the quad's corners: upper left, upper right, lower right, lower left
            quad.moveTo(left + d[0], top + d[1]);
            quad.lineTo(left + d[2], top + d[3]);
            quad.lineTo(left + d[6], top + d[7]);
            quad.lineTo(left + d[4], top + d[5]);
            quad.close();
            canvas.drawPath(quad, paint);
        }
    }

    /** Frames the page. */
    public void drawLayer(Canvas canvas, boolean selected) {
        final PageLayoutController layout = pageView.view.pageLayout;
        final Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.DKGRAY);
        final Rect r = new Rect();
        layout.getViewportRect().roundOut(r);
        canvas.drawRect(r, frame);
    }

    /** Marks page's search hits and selection as drawn at zoom with its top left at (left, top) (a fold draws the page so). */
    public void drawPage(Canvas canvas, int page, float zoom, float left, float top) {
        if (!pageView.view.pdf.isValidPage(page)) return;
        drawMarks(canvas, new RectF(left, top, left + pageView.view.pdf.getSinglePageWidth(page, zoom), top + pageView.view.pdf.getSinglePageHeight(page, zoom)), page, zoom);
    }
}
