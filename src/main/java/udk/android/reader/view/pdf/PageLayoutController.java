/*
 * Keeps one open PDF's scroll offsets and per-page fit zooms and turns them into drawing geometry:
 * the page rect, clamped offsets, tile size and tile offset, and neighbour page rects for
 * continuous scrolling. Rendering goes to the RenderDataManager made in initRenderer, which must
 * run before the methods that use renderer, tileCache or zoomService without a null check. As a
 * PdfStatusListener it creates zoomByPage and pointCache on open, which getPageZoom and
 * getTileOffset rely on, and drops render state when the document status changes. Fit zooms and
 * tile offsets are memoized in maps that reset, onOpen and onMemoryLack clear; the tile size is
 * memoized per view size.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

import config.MultiplConfigService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PdfStatusEvent;
import udk.android.reader.pdf.PdfStatusListener;
import udk.android.reader.pdf.annotation.Annotation;

/** Page-scroll/zoom state and layout geometry for one open document. */
public final class PageLayoutController implements PdfStatusListener {

    public Context              context;
    public PDF                  pdf;
    public RenderDataManager    renderer;
    public ViewportSize         viewSize;
    public ZoomService          zoomService;
    /**
     * Set to true by refreshRender.
     */
    public boolean              dirty;
    /**
     * While true, reset returns at once and keeps every cache.
     */
    public boolean              paused;
    public boolean              hasRendered;      // set once a page render has been obtained
    public PageBitmapCache      tileCache;
    /** Per-page fit-zoom cache. */
    public HashMap zoomByPage;
    // Viewport position
    public float offsetX;
    /**
     * offsetX and offsetY are the page's top-left corner in view pixels: positive when a smaller
     * page is centered, zero or negative when the view has scrolled into a larger page (see
     * clampOffsets).
     */
    public float offsetY;
    /** Moves the view to a page (set by the view). */
    public PageNavigator navigator;
    /**
     * Cleared on each open.
     */
    public boolean lastFitZoom;
    /**
     * Maps the String keys built in getTileOffset to the Point computed for them; it must have
     * been created by onOpen before getTileOffset runs, and onMemoryLack swaps in an empty map.
     */
    public HashMap pointCache;
    /**
     * The tile size is reused while cachedWidth and cachedHeight still equal the view size; any
     * change makes getTileSize recompute it.
     */
    public Point   cachedTileSize;
    public int     cachedWidth, cachedHeight;

    /**
     * Only stores its arguments; the renderer, caches and zoomService come later from initRenderer
     * and onOpen.
     */
    public PageLayoutController(Context context, PDF pdf, ViewportSize viewSize) {
        this.context   = context;
        this.pdf       = pdf;
        this.viewSize  = viewSize;
    }

    /**
     * Creates the tile cache, registers this object on the PDF so its status callbacks arrive, and
     * picks PrerenderTileRenderer when LibConfiguration.LQ_PRERENDER is set, a plain
     * RenderDataManager otherwise; the new renderer is hidden at once.
     */
    public void initRenderer(PDFView.ViewHost viewRef, ZoomService zoomService) {
        this.zoomService = zoomService;
        tileCache = new PageBitmapCache(pdf);
        pdf.addListener(this);
        this.renderer = LibConfiguration.LQ_PRERENDER
                ? new PrerenderTileRenderer(viewRef, pdf, viewSize, this, zoomService)
                : new RenderDataManager(viewRef, pdf, viewSize, this, zoomService);
        renderer.hide();
    }

    /**
     * Queues a render of page at zoom. Under the queue lock it walks the queue from the tail and
     * removes every request with the same page and zoom; the match nearest the head is reused, its
     * isCurrentPage ORed with the argument, and re-added at the tail, so after the call that pair
     * appears once, last. Example: queue [p3 z1, p5 z1, p3 z1] plus a new p3 z1 leaves [p5 z1, p3
     * z1].
     */
    public void requestRender(float zoom, int page, boolean isCurrentPage) {
        RenderDataManager renderer = this.renderer;
        synchronized (renderer.renderRequests) {
            // Merge with queued requests for the same page and zoom, then queue it last.
            RenderRequest request = null;
            for (int i = renderer.renderRequests.size() - 1; i > -1; i--) {
                RenderRequest queued = renderer.renderRequests.get(i);
                if (queued.page == page && queued.zoom == zoom) {
                    renderer.renderRequests.remove(queued);
                    queued.isCurrentPage = queued.isCurrentPage || isCurrentPage;
                    request = queued;
                }
            }
            if (request == null) {
                request = new RenderRequest();
                request.page = page;
                request.zoom = zoom;
                request.isCurrentPage = isCurrentPage;
            }
            renderer.renderRequests.addLast(request);
        }
        // Every request moves renderScheduledAt to 100 ms from now, so a burst of requests keeps
        // pushing the stamp later.
        renderer.renderScheduledAt = System.currentTimeMillis() + 100L;
        // A RenderRequestThread is started and stored only while renderer.renderThread is null.
        if (renderer.renderThread == null) {
            (renderer.renderThread = new RenderRequestThread(renderer)).start();
        }
    }

    public float getCurrentPageZoom() {
        return this.getPageZoom(this.pdf.getPage());
    }

    /** Per-page zoom so it fits width or height. */
    public float getPageZoom(int page) {
        // Fit zoom for page, memoized per page number. Until onOpen has created zoomByPage, or
        // while the view width is 0, it returns the placeholder 0.01 and caches nothing. Otherwise
        // it compares the view size with getPageWidth100 and getPageHeight100 and fits the axis
        // with the smaller ratio, so the whole page shows; ties go to WIDTHFIT. Example: view
        // 1000x800, page 500x1000 gives wRatio 2 and hRatio 0.8, so HEIGHTFIT and
        // calcurateZoomForHeightFit(page, 800).
        if (this.zoomByPage == null) {
            return 0.01f;
        }
        Float zoom = (Float) this.zoomByPage.get(page);
        if (zoom == null) {
            if (this.viewSize.width == 0) {
                return 0.01f;
            }
            float pw = this.pdf.getPageWidth100(page);
            float ph = this.pdf.getPageHeight100(page);
            float wRatio = (float) this.viewSize.width / pw;
            float hRatio = (float) this.viewSize.height / ph;
            ZoomService.FittingType fitMode = wRatio > hRatio ? ZoomService.FittingType.HEIGHTFIT : ZoomService.FittingType.WIDTHFIT;

            zoom = (float) (fitMode == ZoomService.FittingType.WIDTHFIT
                    ? this.pdf.calcurateZoomForWidthFit(page, this.viewSize.width)
                    : this.pdf.calcurateZoomForHeightFit(page, this.viewSize.height));
            // The key is the boxed page number; only reset and onOpen drop these entries in this
            // class.
            this.zoomByPage.put(page, zoom);
        }

        return zoom;
    }

    public void refreshRender(boolean forceUpdate) {
        // forceUpdate goes to renderer.setLocked, and dirty is raised on every call.
        renderer.setLocked(forceUpdate);
        dirty = true;
    }

    public boolean isCurrentRenderKey(float zoom, int page, boolean forceUpdate) {
        // The key text is "#page#zoom#forceUpdate" with the zoom in Float.toString form: page 3,
        // zoom 1.5, no force gives "#3#1.5#false"; the result is true only when renderer.renderKey
        // equals that exact string.
        return ("#" + page + "#" + zoom + "#" + forceUpdate).equals(renderer.renderKey);
    }

    public PageTiles findPageTile(int page) {
        // Returns null before initRenderer. The primary slot is checked first; then, only when
        // LibConfiguration.OTHERPAGE_TILEWORK is set, each tile slot in list order under the
        // tileSlots lock. A slot matches when its current PageTiles has columns equal to page, and
        // the first match wins.
        if (renderer == null) {
            return null;
        }
        PageTiles primary = renderer.primarySlot.current;
        if (primary != null && primary.columns == page) {
            return primary;
        }
        if (LibConfiguration.OTHERPAGE_TILEWORK) {
            synchronized (renderer.tileSlots) {
                for (int i = 0; i < renderer.tileSlots.size(); i++) {
                    PageTileHolder slot = (PageTileHolder) renderer.tileSlots.get(i);
                    PageTiles t = slot.current;
                    if (t != null && t.columns == page) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /** Returns the cached bitmap for the given page, or null if not yet rendered. */
    public Bitmap getPageBitmap(int page) {
        // Looks up renderer.pageRenderCache by page and returns that entry's first bitmap;
        // renderer must already exist.
        PageTiles cached = (PageTiles) renderer.pageRenderCache.get(page);
        return cached == null ? null : cached.getFirstBitmap();
    }

    public void reset() {
        // Does nothing while paused. Otherwise clears the fit-zoom memo so getPageZoom recomputes
        // against the current view size, and clears the renderer's page cache unless the PDF is
        // being signed. Any Throwable is caught here and not rethrown.
        try {
            if (paused) {
                return;
            }
            if (this.zoomByPage != null) {
                this.zoomByPage.clear();
            }
            if (renderer != null &&
                    !pdf.isNowSigning()) {
                renderer.clearPageCache();
            }
        } catch (Throwable e) {
            androidx.core.view.m0.o(e.getMessage(), e);
        }
    }

    public int getPageWidth() {
        return pdf.getPageWidth();
    }

    public int getPageHeight() {
        return pdf.getPageHeight();
    }

    public float getZoom() {
        return pdf.getZoom();
    }

    public MultiplConfigService getConfigService() {
        return pdf.getMultiplConfigurationService();
    }

    /** True when the current zoom is at or below the current page's fit zoom. */
    public boolean isZoomAtFit() {
        // The 0.001 slack absorbs float error: a fit zoom of 0.8 and a zoom of 0.8009 still count
        // as at fit.
        return this.pdf.getZoom() <= this.getCurrentPageZoom() + 0.001f;
    }

    public boolean isEbookLayout() {
        // True only when ebook mode is configured and the page fits the view both ways;
        // getAdjacentPages then returns no neighbours.
        return LibConfiguration.USE_EBOOK_MODE &&
                isPageWidthFitting() &&
                isPageHeightFitting();
    }

    /** The whole page is in the view. */
    public boolean fitsInView() {
        return isPageWidthFitting() && isPageHeightFitting();
    }

    public boolean isPageWidthFitting() {
        // Allows 2 px of overflow, so a page 1082 px wide still fits a 1080 px view;
        // isPageHeightFitting uses the same slack.
        return this.getPageWidth() <= viewSize.width + 2;
    }

    public boolean isPageHeightFitting() {
        return this.getPageHeight() <= viewSize.height + 2;
    }

    public boolean isLastPage() {
        // Page numbers run from 1 to getPageCount().
        return this.pdf.getPage() == this.pdf.getPageCount();
    }

    // ── Layout / Offset ─────────────────────────────────────────────────────────

    public float getRight() {
        return this.offsetX + this.getPageWidth();
    }

    public float getBottom() {
        return this.offsetY + this.getPageHeight();
    }

    /** A long press took the touch (it picked text). */
    public volatile boolean touchConsumed;

    /** The names the gesture detector reads them by: the zoom, the view's width, where the page lies in the view, its size. */
    public float getScale() {
        return getZoom();
    }

    public int getViewWidth() {
        return viewSize.width;
    }

    public RectF getPageRect() {
        return getViewportRect();
    }

    public int getContentWidth() {
        return getPageWidth();
    }

    public int getContentHeight() {
        return getPageHeight();
    }

    public RectF getViewportRect() {
        // Despite its name, this is the page's rect in view coordinates at the current zoom, built
        // anew on each call; getPageRect returns the same.
        return new RectF(
                this.offsetX,
                this.offsetY,
                this.offsetX + this.getPageWidth(),
                this.offsetY + this.getPageHeight()
        );
    }

    /** Centers a page smaller than the view, otherwise keeps the page edges inside the view. */
    public void clampOffsets(boolean skipX, boolean skipY) {
        // Works on the zoomed page size. Example for X with view width 1000: a 600 px page gets
        // offsetX 500 - 300 = 200; a 1500 px page with offsetX 50 is pulled to 0, and with offsetX
        // -700 (right edge at 800) to 1000 - 1500 = -500. Halving is integer division, so odd
        // sizes round down.
        int width = getPageWidth();
        int height = getPageHeight();
        if (!skipX) {
            int viewWidth = viewSize.width;
            if (width < viewWidth) {
                viewWidth /= 2;
                width /= 2;
                this.offsetX = viewWidth - width;
            } else {
                float x = this.offsetX;
                if (x > 0.0F) {
                    this.offsetX = 0.0F;
                } else if (x + width < viewWidth) {
                    this.offsetX = viewWidth - width;
                }
            }
        }
        // Same rules for Y written with early returns: a small page, and a large page whose bottom
        // edge has risen above the view's bottom, both fall through to the shared assignment
        // below, while the top-edge clamp returns at once.
        if (!skipY) {
            int viewHeight = viewSize.height;
            if (height < viewHeight) {
                viewHeight /= 2;
                height /= 2;
            } else {
                float y = this.offsetY;
                if (y > 0.0F) {
                    this.offsetY = 0.0F;
                    return;
                }
                if (!(y + height < viewHeight)) {
                    return;
                }
            }
            this.offsetY = viewHeight - height;
        }
    }

    /** In double-page view, pulls an out-of-range page back depending on whether the current page leads its spread. */
    public int adjustPage(int currentPage, int page) {
        // Only double-page mode changes the page, by one: past the last page it steps back when
        // currentPage does not lead its spread, below 1 it steps forward when it does. Example
        // with 9 pages: page 10 from a non-leading current page becomes 9. Any other value, even
        // one still out of range, comes back unchanged.
        if (pdf.getMultiplConfigurationService().isDoublePage()) {
            if (page > pdf.getPageCount() && !pdf.isLeadInDoublePageView(currentPage)) {
                page--;
            } else if (page < 1 && pdf.isLeadInDoublePageView(currentPage)) {
                page++;
            }
        }
        return page;
    }

    /**
     * Where the tile grid starts inside the current page. The scroll distance into the page is
     * moved back by half of the tile's excess over the view, and the result is taken modulo the
     * tile size. Example: view width 1000, tile width 1500, offsetX -2200 gives 2200 - 250 = 1950,
     * and 1950 % 1500 = 450.
     */
    public Point getTileOffset(float zoom, int page) {
        // Cached per document state, view size, page and zoom; only the current page
        // gets a non-zero offset.
        String key = pdf.getUnsafeUidForCurrentStateCaching() + "#" + this.viewSize.width + "#" + this.viewSize.height + "#" + page + "#" + zoom;
        Point point;
        if (this.pointCache.containsKey(key)) {
            point = (Point) this.pointCache.get(key);
        } else {
            if (page != this.pdf.getPage()) {
                point = new Point(0, 0);
            } else {
                Point tileSize = this.getTileSize();
                float scrollX = 0.0f - this.offsetX;
                int startX = (int) scrollX;
                if (tileSize.x > this.viewSize.width) {
                    startX = (int) (scrollX - (float) (tileSize.x - this.viewSize.width) * 0.5f);
                }

                // Negative starts also land here, so a page scrolled less than 5 px in, or a start
                // pushed below 0 by the centering, begins at 0.
                if (startX < 5) {
                    startX = 0;
                }

                float scrollY = 0.0f - this.offsetY;
                int startY = (int) scrollY;
                if (tileSize.y > this.viewSize.height) {
                    startY = (int) (scrollY - (float) (tileSize.y - this.viewSize.height) * 0.5f);
                }

                if (startY < 5) {
                    startY = 0;
                }

                // A tile larger than the page in either axis leaves no grid to offset, so (0,0) is
                // stored.
                if (tileSize.x <= this.pdf.getPageWidth() &&
                        tileSize.y <= this.pdf.getPageHeight()) {
                    point = new Point(startX % tileSize.x, startY % tileSize.y);
                } else {
                    point = new Point(0, 0);
                }
            }
            this.pointCache.put(key, point);
        }

        return point;
    }

    /**
     * Tile size starts as the view size and is scaled by TILESIZE_RATIO_FOR_DISPLAYRESOLUTION when
     * that ratio exceeds 1 or USE_TILE_RENDERING_SMALL is set; a 1080x1920 view with ratio 1.5
     * gives 1620x2880, each side truncated to int. Every cache hit returns the same Point object.
     */
    public Point getTileSize() {
        // Cached until the view size changes.
        if (this.cachedTileSize != null && this.cachedWidth == this.viewSize.width && this.cachedHeight == this.viewSize.height) {
            return this.cachedTileSize;
        }
        int defaultTileWidth = this.viewSize.width;
        int defaultTileHeight = this.viewSize.height;
        float defaultRatio = LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION;
        if (defaultRatio > 1 || LibConfiguration.USE_TILE_RENDERING_SMALL) {
            defaultTileWidth = (int) ((float) defaultTileWidth * defaultRatio);
            defaultTileHeight = (int) ((float) defaultTileHeight * defaultRatio);
        }
        this.cachedTileSize = new Point(defaultTileWidth, defaultTileHeight);
        this.cachedWidth = this.viewSize.width;
        this.cachedHeight = this.viewSize.height;
        return this.cachedTileSize;
    }

    public PageTiles getTile(int page, boolean isExistWorking) {
        // Reads the renderer's cached page for page, passing false as getCachedPage's second
        // argument.
        return this.renderer.getCachedPage(page, false);
    }

    /** Returns the cached bitmap of an annotation and starts a render when it is missing or was rendered at a lower zoom. */
    public Bitmap getAnnotationBitmap(Annotation annotation) {
        // Returns whatever bitmap is cached now, possibly null or rendered at a lower zoom, and
        // starts a background AnnotationRenderThread when the entry is missing, has no bitmap, or
        // has a scale below the current zoom. No thread is started while the key is listed in
        // tileCache.order, and failures to start one are swallowed. Returns null before
        // initRenderer and throws Error once the cache is disposed.
        PageBitmapCache tileCache = this.tileCache;
        Bitmap bitmap = null;
        if (tileCache == null) {
            return null;
        }
        float zoom = this.pdf.getZoom();
        if (tileCache.disposed) {
            throw new Error("Disposed Service");
        }
        // the annotation is cached under its object number (the model has no other key for it)
        int key = annotation.refNum;
        boolean needsRender = false;
        // The bitmaps lock and the order lock are taken one after the other, never nested.
        synchronized (tileCache.bitmaps) {
            PageBitmapCache.CachedPage entry = tileCache.bitmaps.get(key);
            if (entry != null) {
                bitmap = entry.bitmap;
                // A hit refreshes the entry's timestamp even when a re-render is also needed.
                entry.timestamp = System.currentTimeMillis();
                if (entry.scale < zoom || bitmap == null) {
                    needsRender = true;
                }
            } else {
                needsRender = true;
            }
        }
        if (needsRender) {
            synchronized (tileCache.order) {
                if (!tileCache.order.contains(key)) {
                    try {
                        new AnnotationRenderThread(tileCache, key, annotation, zoom, this).start();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return bitmap;
    }

    public PageTiles getPageToRender() {
        // Returns null without a PDF or renderer, and for a page below 1.
        PDF pdf = this.pdf;
        PageTiles tiles = null;
        if (pdf != null && this.renderer != null) {
            int page = pdf.getPage();
            float zoom = this.pdf.getZoom();
            if (page < 1) {
                return null;
            }
            // At fit zoom, unless small-tile rendering is on, the whole page comes from the
            // renderer. With ebook mode off and NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER set, it
            // takes the cached page under renderLock only when the document is open, the
            // renderer's settings are also at fit and the page is near; otherwise tiles stay null.
            // Every other case uses waitForPage.
            if (isZoomAtFit() && !LibConfiguration.USE_TILE_RENDERING_SMALL) {
                if (!LibConfiguration.USE_EBOOK_MODE && LibConfiguration.NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER) {
                    RenderDataManager renderer = this.renderer;
                    synchronized (renderer.renderLock) {
                        renderer.prepare();
                        if (renderer.document.isOpened() && renderer.renderSettings.isZoomAtFit() && renderer.document.isNearPage(page)) {
                            tiles = renderer.getCachedPage(page, true);
                        }
                    }
                } else {
                    tiles = this.renderer.waitForPage(page);
                }
            } else {
                // Visible part of the page at the current zoom.
                int left = (int) (0.0F - offsetX);
                // Example: offsets (-300, 40), view 1000x800 and a page of 1200x1500 at this zoom
                // give left 300, top 0 (scrollY -40 is ignored), right 1300 cut to 1200 and bottom
                // 800, so Rect(300, 0, 1200, 800).
                int top = 0;
                if (left < 0) {
                    left = 0;
                }
                int scrollY = (int) (0.0F - offsetY);
                if (scrollY >= 0) {
                    top = scrollY;
                }
                int right = viewSize.width + left;
                int pageWidth = this.pdf.getPageWidth(page, zoom);
                if (right > pageWidth) {
                    right = pageWidth;
                }
                int bottom = viewSize.height + top;
                int pageHeight = this.pdf.getPageHeight(page, zoom);
                if (bottom > pageHeight) {
                    bottom = pageHeight;
                }
                try {
                    RenderDataManager renderer = this.renderer;
                    Rect rect = new Rect(left, top, right, bottom);
                    Point tileSize = getTileSize();
                    Point tileOffset = getTileOffset(zoom, page);
                    tiles = renderer.renderTile(renderer.primarySlot, page, zoom, rect, tileSize, tileOffset, true, true);
                } catch (Exception ex) {
                    androidx.core.view.m0.o(ex.getMessage(), ex);
                }
            }
            // hasRendered turns true on the first non-null result and stays so until
            // onStatusChanged clears it.
            if (!hasRendered && tiles != null) {
                hasRendered = true;
            }
        }
        return tiles;
    }

    // ── PdfStatusListener ────────────────────────────────────────────────────────

    @Override
    public void onOpen(PdfStatusEvent e) {
        // A new zoomByPage drops the previous document's fit zooms and lets getPageZoom compute
        // again; offsets return to the top-left, and pointCache is created on the first open and
        // emptied on later ones, as getTileOffset requires.
        this.zoomByPage = new HashMap();
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastFitZoom = false;
        if (this.pointCache == null) {
            this.pointCache = new HashMap();
        }
        this.pointCache.clear();
    }

    @Override
    public void onClose(PdfStatusEvent e) {
    }

    @Override
    public void onPDFReady(PdfStatusEvent e) {
    }

    @Override
    public void onStatusChanging(PdfStatusEvent e) {
    }

    @Override
    public void onStatusChanged(PdfStatusEvent e) {
        // A successful or in-progress status change makes hasRendered false until getPageToRender
        // returns tiles again.
        if (e.succeeded || e.changing) {
            this.hasRendered = false;
        }

        // While changing, the tile cache is evicted with false; tileCache is created by
        // initRenderer, so that call must come first.
        if (e.changing) {
            this.tileCache.evict(false);
        }
    }

    @Override
    public void onMemoryLack(PdfStatusEvent e) {
        // Only tile offsets are dropped, by swapping in an empty map; fit zooms and the tile size
        // stay.
        this.pointCache = new HashMap();
    }

    /**
     * Height of page drawn beside a page that fills viewBounds. In height-fit mode it is the
     * bounds height; in width-fit mode the zoom is chosen so the page width matches the bounds
     * width: bounds width 900 and page width 600 at zoom 1.0 give zoom 1.5 and the height at 1.5.
     * Otherwise it is the height at zoom.
     */
    public float computePageHeight(int page, float zoom, RectF viewBounds) {
        float result;
        if (this.pdf.isHeightFit()) {
            result = viewBounds.height();
        } else if (this.pdf.isWidthFit()) {
            int pw100 = this.pdf.getPageWidth(page, 1.0f);
            result = this.pdf.getPageHeight(page, viewBounds.width() / (float) pw100);
        } else {
            result = this.pdf.getPageHeight(page, zoom);
        }

        return result;
    }

    /**
     * Mirror of computePageHeight: the bounds width in width-fit mode, the width at the zoom that
     * makes the page height equal the bounds height in height-fit mode, else the width at zoom.
     * With both fit flags set, each method returns its own bounds side.
     */
    public float computePageWidth(int page, float zoom, RectF viewBounds) {
        float result;
        if (this.pdf.isWidthFit()) {
            result = viewBounds.width();
        } else if (this.pdf.isHeightFit()) {
            int ph100 = this.pdf.getPageHeight(page, 1.0f);
            result = this.pdf.getPageWidth(page, viewBounds.height() / (float) ph100);
        } else {
            result = this.pdf.getPageWidth(page, zoom);
        }

        return result;
    }

    // ── Viewport / Rendering ────────────────────────────────────────────────────

    public float getTopScrollOffset(float offsetY) {
        // Looks only at neighbouring pages that intersect the view, the current page left out, for
        // page 1. When the parameter offsetY is positive and would move page 1's top below the
        // view's top edge, it returns that page's current top; otherwise, or with no visible
        // neighbours, -1. The parameter hides the field of the same name.
        ArrayList visibleTiles = this.getVisibleTiles(false);
        if (visibleTiles.isEmpty()) {
            return -1;
        }
        for (int i1 = 0, i1Max = visibleTiles.size(); i1 < i1Max; i1++) {
            RenderedAnotherPage pageScrollable = (RenderedAnotherPage) visibleTiles.get(i1);

            if (pageScrollable.pageIndex == 1 &&
                    (pageScrollable.rect.top + offsetY) > 0 &&
                    offsetY > 0) {
                return pageScrollable.rect.top;
            }
        }

        return -1;
    }

    public float getBottomScrollOffset(float fromOffsetY) {
        // Counterpart for the last page: when its bottom, moved by fromOffsetY, stays within the
        // view height, returns how far that bottom lies below the view's bottom edge (rect.bottom
        // minus view height); else -1, also when no neighbour is visible.
        ArrayList visibleTiles = this.getVisibleTiles(false);
        if (visibleTiles.isEmpty()) {
            return -1;
        }

        for (int i1 = 0, i1Max = visibleTiles.size(); i1 < i1Max; i1++) {
            RenderedAnotherPage page = (RenderedAnotherPage) visibleTiles.get(i1);

            if (page.pageIndex == this.pdf.getPageCount() && (page.rect.bottom + fromOffsetY) <= viewSize.height) {
                return page.rect.bottom - viewSize.height;
            }
        }

        return -1;
    }

    /** Neighbouring pages laid out around the current page rect in continuous scroll modes. */
    public ArrayList getAdjacentPages(int page, float zoom, RectF pageRect) {
        // Lists pages around page whose rects start inside the view, each as a RenderedAnotherPage
        // in view coordinates, sized by computePageWidth and computePageHeight against pageRect.
        // Ebook layout, and scroll modes other than 2 and 3, give an empty list. Double-page mode
        // moves two pages per step, and adjustPage corrects the first step only. Pages after the
        // current one come first in the list, then those before it.
        ArrayList list = new ArrayList<>();
        if (isEbookLayout()) {
            return list;
        }
        boolean doublePage = this.pdf.getMultiplConfigurationService().isDoublePage();
        int step;
        if (doublePage) {
            step = 2;
        } else {
            step = 1;
        }
        // Example for mode 2 with a gap of 20: pageRect from 100 to 700, view height 1200, each
        // neighbour 600 tall; the next page goes at top 720, the one after would start at 1340,
        // beyond the view, so the loop stops. Pages above stack upward from pageRect.top - 20
        // while that bottom edge is not above 0.
        if (getConfigService().getScrollMode() == 2) {
            // Vertical scroll: pages below, then pages above.
            float centerX = pageRect.centerX();
            float top = LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.height(), this.viewSize.height) + pageRect.bottom;
            float height;
            // The update step uses height from the body, so the next top is the previous top plus
            // the gap plus that page's height.
            for (int next = adjustPage(page, page + step); top <= this.viewSize.height && next <= this.pdf.getPageCount();
                    next += step, top += LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.height(), this.viewSize.height) + height) {
                float width = computePageWidth(next, zoom, pageRect);
                height = computePageHeight(next, zoom, pageRect);
                float left = centerX - width / 2.0F;
                list.add(new RenderedAnotherPage(next, new RectF(left, top, width + left, top + height)));
            }
            float bottom = pageRect.top - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.height(), this.viewSize.height);
            float prevHeight;
            for (int prev = adjustPage(page, page - step); bottom >= 0.0F && prev > 0;
                    prev -= step, bottom -= LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.height(), this.viewSize.height) + prevHeight) {
                float width = computePageWidth(prev, zoom, pageRect);
                prevHeight = computePageHeight(prev, zoom, pageRect);
                float left = centerX - width / 2.0F;
                list.add(new RenderedAnotherPage(prev, new RectF(left, bottom - prevHeight, width + left, bottom)));
            }
        } else if (this.pdf.getMultiplConfigurationService().getScrollMode() == 3) {
            // Horizontal scroll, page order following the book direction.
            float centerY = pageRect.centerY();
            // With book direction 1 higher pages go to the right; any other value negates the step
            // so they go to the left. Bounds here come from isValidPage rather than the page
            // count.
            int direction = step * (this.pdf.getBookDirection() != 1 ? -1 : 1);
            float left = LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.width(), this.viewSize.width) + pageRect.right;
            float width;
            for (int next = adjustPage(page, page + direction); left <= this.viewSize.width && this.pdf.isValidPage(next);
                    next += direction, left += LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.width(), this.viewSize.width) + width) {
                width = computePageWidth(next, zoom, pageRect);
                float height = computePageHeight(next, zoom, pageRect);
                float top = centerY - height / 2.0F;
                list.add(new RenderedAnotherPage(next, new RectF(left, top, left + width, height + top)));
            }
            float right = pageRect.left - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.width(), this.viewSize.width);
            float prevWidth;
            for (int prev = adjustPage(page, page - direction); right >= 0.0F && this.pdf.isValidPage(prev);
                    prev -= direction, right -= LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageRect.width(), this.viewSize.width) + prevWidth) {
                prevWidth = computePageWidth(prev, zoom, pageRect);
                float height = computePageHeight(prev, zoom, pageRect);
                float top = centerY - height / 2.0F;
                list.add(new RenderedAnotherPage(prev, new RectF(right - prevWidth, top, right, height + top)));
            }
        }
        return list;
    }

    /*
     * Adjacent pages, plus the current page if asked, whose rects intersect the view.
     */
    public ArrayList getVisiblePages(int pageIndex, float zoom, RectF viewportRect, boolean includeCurrent) {
        // The current page, when asked for, is appended after the neighbours with viewportRect as
        // its rect. The filter runs backwards so removals don't shift unvisited items;
        // RectF.intersects is strict, so a page that only touches the view's edge is dropped.
        ArrayList resultSet = this.getAdjacentPages(pageIndex, zoom, viewportRect);
        if (includeCurrent) {
            RenderedAnotherPage currentPage = new RenderedAnotherPage(pageIndex, viewportRect);
            resultSet.add(currentPage);
        }

        RectF currentViewport = this.viewSize.getBounds();
        for (int i1 = resultSet.size() - 1; i1 > -1; i1--) {
            RenderedAnotherPage page = (RenderedAnotherPage) resultSet.get(i1);
            if (!RectF.intersects(currentViewport, page.rect)) {
                resultSet.remove(i1);
            }
        }

        return resultSet;
    }

    public ArrayList getVisibleTiles(boolean includeCurrent) {
        // The page index comes from the PDF even while a zoom animation supplies the zoom and
        // rect; zoomService must have been set by initRenderer.
        int pageIndex = this.pdf.getPage();
        // Prefer the zoom service's in-progress zoom and rect while it has one.
        float viewportZoom = this.zoomService.animating ? this.zoomService.animatedZoom : this.pdf.getZoom();
        RectF viewportRect = this.zoomService.animating ? this.zoomService.animatedRect : this.getViewportRect();
        return this.getVisiblePages(pageIndex, viewportZoom, viewportRect, includeCurrent);
    }

    /** The page is no wider than the view: it does not scroll sideways. */
    public boolean isHorizontalScrollLocked() {
        // No 2 px slack here, unlike isPageWidthFitting: a page 1 px wider than the view still
        // scrolls sideways, though it counts as fitting there.
        return getPageWidth() <= viewSize.width;
    }

    /** The page is no taller than the view: it does not scroll up or down. */
    public boolean isVerticalScrollLocked() {
        return getPageHeight() <= viewSize.height;
    }
}
