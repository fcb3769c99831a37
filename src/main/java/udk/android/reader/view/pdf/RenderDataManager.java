/*
 * Caches rendered PDF page images and zoomed-in tiles for a view, and fills them on two background
 * daemon threads. pageRenderCache maps page numbers to PageTiles holding one whole-page bitmap
 * each. The tile slots hold the partial tiles for the visible area at higher zoom. The prepare
 * thread does one unit of work per pass, in this order: queued re-render requests, the primary
 * tile slot, missing neighbour page images, other-page tile slots, then extra tiles for the native
 * cache; it then waits on prepareLock, and callers wake it with notify. currentRender, guarded by
 * renderLock, describes the render in progress so other calls can decide whether to abort it.
 * hide() registers listeners and starts both threads, and reset() stops them.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.core.view.m0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import common.CloseablesKt;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PdfStatusEvent;
import udk.android.reader.pdf.PdfStatusListener;
import app.android.util.ThreadUtil;

public class RenderDataManager implements ViewCallback, PdfStatusListener, SelectionListener {
    public PDFView.ViewHost viewHost;
    public PDF document;
    public ViewportSize zoomParams;
    public PageLayoutController renderSettings;
    public ZoomService zoomService;
    /**
     * Monitor that the prepare thread waits on between passes; a notify on it starts the next pass
     * at once instead of after the timeout.
     */
    public Object prepareLock;
    /**
     * Page number to PageTiles holding that page's whole-page bitmap. In two-page mode one object
     * can be stored under both facing page keys. The map itself is also used as a monitor.
     */
    public HashMap pageRenderCache;
    /**
     * Monitor the recycle thread waits on for up to 3 seconds between passes.
     */
    public Object recycleLock;
    /**
     * Bitmaps replaced by re-rendering, waiting for the recycle thread; always accessed under the
     * list's own monitor.
     */
    public ArrayList<Bitmap> bitmapsToRecycle;
    /**
     * Tile slot for the main visible page; the prepare loop serves it before prerendering.
     */
    public PageTileHolder primarySlot;
    /**
     * Extra tile slots for other pages, used when OTHERPAGE_TILEWORK is on; guarded by the list's
     * own monitor.
     */
    public ArrayList tileSlots;
    /**
     * FIFO of re-render requests, guarded by itself; the prepare loop takes these before any other
     * work.
     */
    public LinkedList<RenderRequest> renderRequests;
    public PrepareThread prepareThread;
    public RecycleRunner recycleThread;
    public NotifyWaiter bitmapReleaseThread;
    public RenderDataObserver observer;
    public boolean prepareRunning;
    public boolean recycleRunning;
    /**
     * True only while the prepare thread is parked in its idle wait; onClose polls it together
     * with lastPrepareTime.
     */
    public boolean prepareIdle;
    public boolean recycleIdle;
    /**
     * Stamped at the start of every prepare pass, so a changed value tells onClose that a new pass
     * has begun.
     */
    public long lastPrepareTime;
    public long lastRecycleTime;
    public long lastCheckTime;
    /**
     * Serializes getCachedPage and waitForPage; Java monitors are reentrant, so waitForPage can
     * call getCachedPage while holding it.
     */
    public Object cacheLock;
    public Object renderLock;
    /**
     * Describes the document render in progress: pageNumber 1 means a whole-page image, 2 means a
     * tile; columns is the page and zoom the scale; renderRect is set for tile renders. It is null
     * when nothing is rendering.
     */
    public PageTiles currentRender;
    /**
     * Page that a caller asked for and found uncached; prerenderPage picks it first and then
     * resets it to 0, which means none.
     */
    public int pendingPage;
    public float prerenderZoom;
    public boolean renderPaused;
    /**
     * True while a caller is blocked in waitForPage; renderTile then keeps a running whole-page
     * render instead of aborting it.
     */
    public boolean waitingForPage;
    /**
     * Identifies the request being processed, e.g. page 3 at zoom 1.5 for the current page gives
     * "#3#1.5#true"; it is null otherwise.
     */
    public String renderKey;
    /**
     * Set to now plus 100 ms whenever a replaced bitmap is queued for recycling.
     */
    public long bitmapReleaseDeadline;
    public long renderScheduledAt;
    public RenderRequestThread renderThread;

    /**
     * Only stores the collaborators and creates the locks and empty containers; no thread runs
     * until hide() or prepare() is called.
     */
    public RenderDataManager(PDFView.ViewHost viewHost, PDF document, ViewportSize size, PageLayoutController settings, ZoomService zoomService) {
        this.viewHost = viewHost;
        this.document = document;
        zoomParams = size;
        renderSettings = settings;
        this.zoomService = zoomService;
        prepareLock = new Object();
        pageRenderCache = new HashMap();
        recycleLock = new Object();
        bitmapsToRecycle = new ArrayList<>();
        primarySlot = new PageTileHolder();
        tileSlots = new ArrayList<>();
        renderRequests = new LinkedList<>();
        cacheLock = new Object();
        renderLock = new Object();
    }

    @Override
    public final void onStatusChanged(PdfStatusEvent e) {
        if (e.changing) {
            // An invalid target page leaves the cache untouched.
            if (!document.isValidPage(e.newStatus)) {
                return;
            }
            int eventPage = e.newStatus;
            PageTiles cachedTiles = (PageTiles) pageRenderCache.remove(Integer.valueOf(eventPage));
            // A spread spans two pages, so in two-page mode the neighbours are two pages away. For
            // page 5 the kept entries are 5, 7 and 3 in two-page mode, and 5, 6 and 4 in
            // single-page mode. nextLeft holds the following entry and nextRight the preceding
            // one.
            int nextPage = (document.getMultiplConfigurationService().isTwoPageMode() ? 2 : 1) + eventPage;
            int prevPage = eventPage - (!document.getMultiplConfigurationService().isTwoPageMode() ? 1 : 2);
            PageTiles nextLeft = (PageTiles) pageRenderCache.remove(Integer.valueOf(nextPage));
            PageTiles nextRight = (PageTiles) pageRenderCache.remove(Integer.valueOf(prevPage));
            // in two page mode the facing pages share the same render data, drop those entries too
            if (document.getMultiplConfigurationService().isTwoPageMode() && pageRenderCache != null) {
                // Keys are collected first and removed after the loop, because removing from the
                // map while iterating its keySet would throw ConcurrentModificationException.
                ArrayList<Integer> keys = new ArrayList<>();
                // identity comparison, because cachePage stores one PageTiles object under both
                // facing page keys; the render thread caches under the map's lock
                synchronized (pageRenderCache) {
                    for (Integer key : (Set<Integer>) pageRenderCache.keySet()) {
                        PageTiles pageTiles = (PageTiles) pageRenderCache.get(key);
                        if (pageTiles != cachedTiles && pageTiles != nextLeft && pageTiles != nextRight) {
                            continue;
                        }
                        keys.add(key);
                    }
                }
                for (Integer key : keys) {
                    pageRenderCache.remove(key);
                }
            }
            // The kept objects are no longer in the map at this point, so this recycles only the
            // images that are not kept.
            clearPageCache();
            // When the config forbids keeping basic images in memory and the view is not at fit
            // zoom, the kept entries are recycled as well instead of being re-cached.
            if (LibConfiguration.DONT_MEMORY_CACHE_BAGIC_IN_ZOOM && !renderSettings.isZoomAtFit()) {
                if (cachedTiles != null) {
                    cachedTiles.recycleTiles();
                }
                // The following and preceding entries are only re-cached when such a page exists;
                // otherwise they are simply dropped.
                if (nextLeft != null && document.hasNextPage()) {
                    nextLeft.recycleTiles();
                }
                if (nextRight != null && document.hasPrevPage()) {
                    nextRight.recycleTiles();
                }
            } else {
                if (cachedTiles != null) {
                    cachePage(eventPage, cachedTiles);
                }
                if (nextLeft != null && document.hasNextPage()) {
                    cachePage(nextPage, nextLeft);
                }
                if (nextRight != null && document.hasPrevPage()) {
                    cachePage(prevPage, nextRight);
                }
            }
            // Wakes the prepare thread so it starts filling the new neighbours now rather than
            // after its 3-second wait.
            synchronized (prepareLock) {
                try {
                    prepareLock.notify();
                } catch (Exception e2) {
                    m0.o(e2.getMessage(), e2);
                }
            }
        }
    }

    @Override
    public final void onStatusChanging(PdfStatusEvent e) {
    }

    @Override
    public final void onClear() {
        if (LibConfiguration.DONT_MEMORY_CACHE_BAGIC_IN_ZOOM && !renderSettings.isZoomAtFit()) {
            PageTiles currentTiles = (PageTiles) pageRenderCache.remove(Integer.valueOf(document.getPage()));
            for (PageTiles tiles : (Collection<PageTiles>) pageRenderCache.values()) {
                tiles.recycleTiles();
            }
            pageRenderCache.clear();
            cachePage(document.getPage(), currentTiles);
        }
        // During a zoom gesture away from fit zoom, pending tile work is stopped and any document
        // render is aborted.
        if (zoomService.zooming && !renderSettings.isZoomAtFit()) {
            cancelTileSlots();
            abortRendering();
        }
    }

    public final void abortRendering() {
        // The abort is only sent when the document reports that it is rendering.
        if (document.isNowRendering()) {
            document.abortRenderingSL();
        }
    }

    /**
     * A whole-page render in progress (pageNumber 1) is aborted first. Tile renders are left
     * running. Then every cached PageTiles is recycled under the map lock and the map is emptied.
     */
    public final void clearPageCache() {
        boolean isPrepareRendering;
        synchronized (renderLock) {
            PageTiles render = currentRender;
            isPrepareRendering = render != null && render.pageNumber == 1;
        }
        if (isPrepareRendering) {
            abortRendering();
        }
        HashMap hashMap = pageRenderCache;
        if (hashMap != null) {
            synchronized (hashMap) {
                for (PageTiles pageTiles : (Collection<PageTiles>) pageRenderCache.values()) {
                    pageTiles.recycleTiles();
                }
            }
        }
        pageRenderCache.clear();
    }

    /**
     * Cancels and empties all tile slots. Only when USE_NRDS is set, z is true and the document is
     * open does it also drop the native tile data at the document's current zoom.
     */
    public final void clearRenderData(boolean z) {
        resetTileSlots();
        if (LibConfiguration.USE_NRDS && z && document.isOpened()) {
            PDF pdf = document;
            pdf.nrdsClearTileRenderDataSL(pdf.getZoom());
        }
    }

    /**
     * Unlike cancelTileSlots, this also resets each slot, so the tiles it holds are discarded and
     * not just the pending work.
     */
    public final void resetTileSlots() {
        primarySlot.cancel();
        primarySlot.reset();
        synchronized (tileSlots) {
            for (int i = 0; i < tileSlots.size(); i++) {
                PageTileHolder pageTileHolder = (PageTileHolder) tileSlots.get(i);
                pageTileHolder.cancel();
                pageTileHolder.reset();
            }
        }
    }

    /**
     * Stops pending tile work in every slot but leaves their current tiles in place for drawing.
     */
    public final void cancelTileSlots() {
        primarySlot.cancel();
        synchronized (tileSlots) {
            for (int i = 0; i < tileSlots.size(); i++) {
                ((PageTileHolder) tileSlots.get(i)).cancel();
            }
        }
    }

    @Override
    public final void onSelectionStart(SelectionState e) {
    }

    /**
     * Nothing changes when the event scale equals the document zoom. Tile slots are emptied only
     * when the page zoom is at least the event scale; native tile data is kept because false is
     * passed.
     */
    @Override
    public final void onSelectionChanged(SelectionState e) {
        if (document.getZoom() == e.scale) {
            return;
        }
        if (renderSettings.getCurrentPageZoom() >= e.scale) {
            clearRenderData(false);
        }
    }

    @Override
    public final void onOpen(PdfStatusEvent e) {
        clearPageCache();
        synchronized (renderRequests) {
            renderRequests.clear();
        }
    }

    @Override
    public void onClose(PdfStatusEvent e) {
        document.getUnsafeUidForOpenTime();
        clearPageCache();
        clearRenderData(true);
        cancelTileSlots();
        // wait until the prepare thread has finished its current pass
        long j = lastPrepareTime;
        long startWait = System.currentTimeMillis();
        // Each 100 ms tick aborts the document render again, so a long render in the prepare
        // thread returns and lets the thread reach its idle wait.
        while (!prepareIdle && j == lastPrepareTime && System.currentTimeMillis() - startWait < 5000L) {
            try {
                abortRendering();
                Thread.sleep(100L);
            } catch (Exception e2) {
                m0.o(e2.getMessage(), e2);
            }
        }
        // wait until the recycle thread has finished its current pass
        long j2 = lastRecycleTime;
        long startWait2 = System.currentTimeMillis();
        // The recycle thread is only waited on, since its work is a plain loop over queued
        // bitmaps.
        while (!recycleIdle && j2 == lastRecycleTime && System.currentTimeMillis() - startWait2 < 5000L) {
            try {
                Thread.sleep(100L);
            } catch (Exception e3) {
                m0.o(e3.getMessage(), e3);
            }
        }
        document.getUnsafeUidForOpenTime();
    }

    @Override
    public final void onPDFReady(PdfStatusEvent e) {
    }

    @Override
    public final void onMemoryLack(PdfStatusEvent e) {
    }

    @Override
    public void hide() {
        document.addListener(this);
        zoomService.addListener(this);
        prepareRunning = true;
        prepareThread = new PrepareThread();
        prepareThread.setDaemon(true);
        prepareThread.start();
        recycleRunning = true;
        recycleThread = new RecycleRunner();
        recycleThread.setDaemon(true);
        recycleThread.start();
    }

    @Override
    public void setLocked(boolean lock) {
        abortRendering();
        clearPageCache();
        clearRenderData(lock);
    }

    @Override
    public void reset() {
        document.removeListener(this);
        prepareRunning = false;
        if (LibConfiguration.RENDERDATA_MAANGE_JOIN_FINALIZE) {
            ThreadUtil.joinQuietly(prepareThread);
        }
        prepareThread = null;
        recycleRunning = false;
        if (LibConfiguration.RENDERDATA_MAANGE_JOIN_FINALIZE) {
            ThreadUtil.joinQuietly(recycleThread);
        }
        recycleThread = null;
    }

    /** Starts the worker threads if they are not running yet. */
    public final void prepare() {
        // prepareThread is null before the first start and after reset(), so this also restarts
        // the workers after a reset.
        if (prepareThread == null) {
            hide();
        }
    }

    @Override
    public PageTiles getPageView(int i) {
        return null;
    }

    /**
     * Background worker that fills the caches; it runs until prepareRunning is cleared by reset().
     */
    public final class PrepareThread extends Thread {
        public PrepareThread() {
            setName("RenderDataPrepareThread");
        }

        @Override
        public final void run() {
            prepareRunning = true;
            while (prepareRunning) {
                try {
                    lastPrepareTime = System.currentTimeMillis();
                    // While the view is inactive, every pass empties the caches and slots.
                    if (!viewHost.isActive()) {
                        clearPageCache();
                        clearRenderData(true);
                        cancelTileSlots();
                    } else if (document.isOpened() && !document.isClosedOrReadyForClose()) {
                        // No work starts during a zoom gesture, a save, or higher-priority
                        // document work; the pass falls through to the idle wait.
                        if (!zoomService.zooming && !document.isNowSaveProcessing()
                                && !document.isNowHasHighPriorityWorkingThanRender()) {
                            boolean hasRequest;
                            synchronized (renderRequests) {
                                hasRequest = renderRequests.size() > 0;
                            }
                            // Queued re-render requests always come first. Each branch marks the
                            // layout dirty so the view redraws with the new data.
                            if (hasRequest) {
                                processNextRequest(RenderDataManager.this);
                                renderSettings.dirty = true;
                                continue;
                            }
                            // A primary target exists only after renderTile set one; at fit zoom,
                            // tiles are rendered only when USE_TILE_RENDERING_SMALL is on.
                            if (primarySlot.target != null
                                    && (!renderSettings.isZoomAtFit() || LibConfiguration.USE_TILE_RENDERING_SMALL)) {
                                renderSlotTiles(RenderDataManager.this, primarySlot);
                                renderSettings.dirty = true;
                                continue;
                            }
                            if (needsPrerenderPages(RenderDataManager.this)) {
                                prerenderPage(RenderDataManager.this);
                                renderSettings.dirty = true;
                                continue;
                            }
                            PageTileHolder slot;
                            if (LibConfiguration.OTHERPAGE_TILEWORK && (slot = findReadyTileSlot()) != null) {
                                renderSlotTiles(RenderDataManager.this, slot);
                                renderSettings.dirty = true;
                                continue;
                            }
                            // Background tiles for the native cache come last. After each one the
                            // thread waits up to 500 ms, or until notified, before it continues.
                            PageTile tile = findPrerenderTile(RenderDataManager.this);
                            if (tile != null) {
                                renderTileSlice(RenderDataManager.this, tile);
                                synchronized (prepareLock) {
                                    try {
                                        prepareLock.wait(500L);
                                    } catch (Exception e) {
                                        m0.o(e.getMessage(), e);
                                    }
                                }
                                continue;
                            }
                        }
                    } else {
                        // If the document is not open or is closing, any render still running is
                        // aborted.
                        abortRendering();
                    }
                } catch (Exception e) {
                    m0.o(e.getMessage(), e);
                }
                // The idle flag brackets only the wait, so onClose can tell that the thread is
                // parked between passes.
                prepareIdle = true;
                synchronized (prepareLock) {
                    try {
                        if (prepareRunning) {
                            prepareLock.wait(3000L);
                        }
                    } catch (Exception e2) {
                        m0.o(e2.getMessage(), e2);
                    }
                }
                prepareIdle = false;
            }
        }
    }

    /**
     * Background worker that recycles the bitmaps queued in bitmapsToRecycle, in batches, about
     * every 3 seconds.
     */
    public final class RecycleRunner extends Thread {
        public RecycleRunner() {
            setName("RenderDataRecycleThread");
        }

        @Override
        public final void run() {
            recycleRunning = true;
            while (recycleRunning) {
                lastRecycleTime = System.currentTimeMillis();
                try {
                    // The whole batch is recycled and cleared under the list's monitor, so
                    // producers adding bitmaps block until it is done.
                    synchronized (bitmapsToRecycle) {
                        if (bitmapsToRecycle.size() > 0) {
                            for (Bitmap bitmap : bitmapsToRecycle) {
                                bitmap.recycle();
                            }
                            bitmapsToRecycle.clear();
                        }
                    }
                } catch (Exception e) {
                    m0.o("Handled Exception : " + e.getMessage(), e);
                }
                recycleIdle = true;
                synchronized (recycleLock) {
                    try {
                        if (recycleRunning) {
                            recycleLock.wait(3000L);
                        }
                    } catch (Exception e2) {
                        m0.o(e2.getMessage(), e2);
                    }
                }
                recycleIdle = false;
            }
        }
    }

    /**
     * Picks at most one page that lacks a whole-page image and renders it at its page zoom into
     * pageRenderCache. The choice order is the pending page if it is near and uncached, then the
     * current page, then the neighbours. Example: two-page mode at page 4 with 4 and 6 cached and
     * 2 not gives page 2.
     */
    public static void prerenderPage(RenderDataManager manager) {
        PDF document = manager.document;
        int page;
        if (manager.pendingPage > 0) {
            if (document.isNearPage(manager.pendingPage) && !manager.isPageCached(manager.pendingPage)) {
                page = manager.pendingPage;
            } else {
                page = 0;
            }
            // pendingPage is consumed whether or not it was used, so a page that is no longer near
            // is dropped.
            manager.pendingPage = 0;
        } else {
            page = 0;
        }
        if (page == 0) {
            if (!manager.isPageCached(document.getPage())) {
                page = document.getPage();
            } else if (!LibConfiguration.CACHING_CURRENT_BASIC_ONLY || manager.renderSettings.isEbookLayout()) {
                if (document.getMultiplConfigurationService().isTwoPageMode()) {
                    boolean pageNeed;
                    // In two-page mode the following spread starts at page+2; when page+2 is not
                    // valid, page+1 is tried instead. The preceding side is checked only if the
                    // following side needed nothing.
                    if (document.isValidPage(document.getPage() + 2)) {
                        if (manager.isPageCached(document.getPage() + 2)) {
                            pageNeed = false;
                        } else {
                            page = document.getPage() + 2;
                            pageNeed = true;
                        }
                    } else if (!document.isValidPage(document.getPage() + 1) || manager.isPageCached(document.getPage() + 1)) {
                        pageNeed = false;
                    } else {
                        page = document.getPage() + 1;
                        pageNeed = true;
                    }
                    if (!pageNeed) {
                        if (document.isValidPage(document.getPage() - 2)) {
                            if (!manager.isPageCached(document.getPage() - 2)) {
                                page = document.getPage() - 2;
                            }
                        } else if (document.isValidPage(document.getPage() - 1) && !manager.isPageCached(document.getPage() - 1)) {
                            page = document.getPage() - 1;
                        }
                    }
                } else if (document.hasNextPage() && !manager.isPageCached(document.getPage() + 1)) {
                    page = document.getPage() + 1;
                } else if (document.hasPrevPage() && !manager.isPageCached(document.getPage() - 1)) {
                    page = document.getPage() - 1;
                }
            }
        }
        // If no page was chosen, page stays 0. A render happens only for a positive zoom and a
        // page that isNearPage accepts.
        float f = manager.renderSettings.getPageZoom(page);
        if (f > 0.0f && document.isNearPage(page)) {
            PageTiles tiles = new PageTiles();
            tiles.pageNumber = 1;
            tiles.columns = page;
            tiles.zoom = f;
            // Publishing the render as pageNumber 1 lets getCachedPage, clearPageCache and
            // renderTile decide whether to abort it while it runs.
            synchronized (manager.renderLock) {
                manager.currentRender = tiles;
            }
            Bitmap renderedImage = document.getRenderedBitmap(page, f, PDF.RenderPurpose.BASIC);
            synchronized (manager.renderLock) {
                manager.currentRender = null;
            }
            if (renderedImage != null) {
                PageTile pageTile = new PageTile();
                pageTile.left = 0;
                pageTile.top = 0;
                pageTile.scale = f;
                pageTile.bitmap = renderedImage;
                pageTile.pageWidth = renderedImage.getWidth();
                pageTile.pageHeight = pageTile.bitmap.getHeight();
                pageTile.index = page;
                tiles.tiles.add(pageTile);
            } else {
                // A null bitmap, for example from an aborted render, leaves nothing to cache.
                tiles = null;
            }
            // The page may have moved away while rendering, so the result is cached only if the
            // view is still active and the page is still near.
            if (tiles != null && manager.viewHost.isActive() && document.isNearPage(page)) {
                tiles.dirty = true;
                synchronized (manager.pageRenderCache) {
                    // cachePage also stores the entry under the facing page when the two pages are
                    // the same size in two-page mode.
                    manager.cachePage(page, tiles);
                }
                if (!LibConfiguration.USE_EBOOK_MODE) {
                    manager.renderSettings.dirty = true;
                }
            }
        }
    }

    /**
     * Lays a tile grid over the target page and collects the cells that intersect the visible rect
     * but are not yet in current. It hands them to renderMissingTiles, which renders one cell per
     * call. When no cell is missing, the slot is cancelled.
     */
    public static void renderSlotTiles(RenderDataManager manager, PageTileHolder pageTileHolder) {
        if (LibConfiguration.USE_TILE_RENDERING_VERTICAL) {
            PageTiles target = pageTileHolder.target;
            PageTiles current = pageTileHolder.current;
            try {
                pageTileHolder.start();
                Rect dest = target.getVisibleTileRect();
                ArrayList<Rect> rects = new ArrayList<>();
                Rect biggestRect = null;
                int x = 0;
                int col = 0;
                int maxRegion = 0;
                // walk column by column; the biggest visible missing cell is rendered first
                while (x < target.pageWidth) {
                    int left;
                    int w;
                    // When the visible tiles start at x 0 and current has a positive origin, the
                    // first column is origin.x wide and later columns follow from there. Example:
                    // origin.x 100, tile 256, page 700 gives [0,100), [100,356), [356,612),
                    // [612,700).
                    if (dest.left == 0 && current.origin.x > 0) {
                        if (col == 0) {
                            w = target.origin.x;
                            left = 0;
                        } else {
                            w = target.tileSize.x;
                            left = target.origin.x + ((col - 1) * w);
                            if (left + w > target.pageWidth) {
                                w = target.pageWidth - left;
                            }
                        }
                    } else {
                        // Otherwise columns start at the visible tile rect's left edge. Example:
                        // left 512, tile 256, page 1000 gives [512,768), [768,1000).
                        w = target.tileSize.x;
                        left = dest.left + col * w;
                        if (left + w > target.pageWidth) {
                            w = target.pageWidth - left;
                        }
                    }
                    int cellRight = left + w;
                    int row = 0;
                    int y = 0;
                    while (y < target.pageHeight) {
                        int top;
                        int h;
                        if (dest.top == 0 && current.origin.y > 0) {
                            if (row == 0) {
                                h = target.origin.y;
                                top = 0;
                            } else {
                                h = target.tileSize.y;
                                top = target.origin.y + ((row - 1) * h);
                                if (top + h > target.pageHeight) {
                                    h = target.pageHeight - top;
                                }
                            }
                        } else {
                            h = target.tileSize.y;
                            top = dest.top + row * h;
                            if (top + h > target.pageHeight) {
                                h = target.pageHeight - top;
                            }
                        }
                        int y2 = top + h;
                        // Cells are matched to existing tiles by their top-left corner only.
                        if (current.findTile(left, top) == null) {
                            Rect src = new Rect(target.visibleRect);
                            Rect r = new Rect(left, top, cellRight, y2);
                            // intersect shrinks src to the overlap, so the area below counts only
                            // the visible part of the cell.
                            if (src.intersect(r)) {
                                int area = src.width() * src.height();
                                // A larger cell pushes the previous largest into rects. Example:
                                // visible areas 100, 300, 200 leave the 300 cell as biggestRect
                                // and the other two in rects.
                                if (area > maxRegion) {
                                    if (biggestRect != null) {
                                        rects.add(biggestRect);
                                    }
                                    maxRegion = area;
                                    biggestRect = r;
                                } else {
                                    rects.add(r);
                                }
                            }
                        }
                        row++;
                        y = y2;
                    }
                    col++;
                    x = cellRight;
                }
                // A true result means a render was attempted, so the slot stays started and the
                // next pass continues with the remaining cells.
                if (manager.renderMissingTiles(rects, target, current, biggestRect, maxRegion)) {
                    return;
                }
            } catch (Exception e) {
                m0.o(e.getMessage(), e);
                return;
            }
        } else {
            PageTiles target = pageTileHolder.target;
            PageTiles current = pageTileHolder.current;
            try {
                pageTileHolder.start();
                Rect dest = target.getVisibleTileRect();
                ArrayList<Rect> rects = new ArrayList<>();
                Rect biggestRect = null;
                int row = 0;
                int y = 0;
                // walk row by row; the first visible missing cell is rendered first
                while (y < target.pageHeight) {
                    int top;
                    int h;
                    if (dest.top == 0 && current.origin.y > 0) {
                        if (row == 0) {
                            h = target.origin.y;
                            top = 0;
                        } else {
                            h = target.tileSize.y;
                            top = target.origin.y + ((row - 1) * h);
                            if (top + h > target.pageHeight) {
                                h = target.pageHeight - top;
                            }
                        }
                    } else {
                        h = target.tileSize.y;
                        top = dest.top + row * h;
                        if (top + h > target.pageHeight) {
                            h = target.pageHeight - top;
                        }
                    }
                    int y2 = top + h;
                    int col = 0;
                    int x = 0;
                    while (x < target.pageWidth) {
                        int left;
                        int w;
                        if (dest.left == 0 && current.origin.x > 0) {
                            if (col == 0) {
                                w = target.origin.x;
                                left = 0;
                            } else {
                                w = target.tileSize.x;
                                left = target.origin.x + ((col - 1) * w);
                                if (left + w > target.pageWidth) {
                                    w = target.pageWidth - left;
                                }
                            }
                        } else {
                            w = target.tileSize.x;
                            left = dest.left + col * w;
                            if (left + w > target.pageWidth) {
                                w = target.pageWidth - left;
                            }
                        }
                        int cellRight = left + w;
                        if (current.findTile(left, top) == null) {
                            Rect src = new Rect(target.visibleRect);
                            Rect r = new Rect(left, top, cellRight, y2);
                            if (src.intersect(r)) {
                                // In the row-major walk the first missing visible cell is the one
                                // rendered; later cells only feed the cached-tile lookup.
                                if (biggestRect == null) {
                                    biggestRect = r;
                                } else {
                                    rects.add(r);
                                }
                            }
                        }
                        col++;
                        x = cellRight;
                    }
                    row++;
                    y = y2;
                }
                // A maxRegion of 1 tells renderMissingTiles to render whenever a cell was found.
                if (manager.renderMissingTiles(rects, target, current, biggestRect, biggestRect != null ? 1 : 0)) {
                    return;
                }
            } catch (Exception e) {
                m0.o(e.getMessage(), e);
                return;
            }
        }
        try {
            // Reached only when no visible cell is missing.
            pageTileHolder.cancel();
        } catch (Exception e) {
            m0.o(e.getMessage(), e);
        }
    }

    /**
     * First, when TRY_FIND_CACHED_TILE is on, adds each cell in rects that the native cache (if
     * USE_NRDS) or the parser library cache already holds, without rendering it. Then it renders
     * biggestRect when maxRegion is positive. It returns true whenever that render was attempted,
     * even if it produced no bitmap.
     */
    public final boolean renderMissingTiles(ArrayList<Rect> rects, PageTiles target, PageTiles current, Rect biggestRect, int maxRegion) {
        Bitmap biggest = null;
        if (LibConfiguration.TRY_FIND_CACHED_TILE) {
            for (Rect rect : rects) {
                Bitmap bitmap;
                if (LibConfiguration.USE_NRDS) {
                    bitmap = document.getRenderedBitmapIfNRDSCached(target.columns, target.zoom, rect.left, rect.top, rect.width(), rect.height(), PDF.RenderPurpose.TILE);
                } else {
                    bitmap = null;
                }
                if (bitmap == null) {
                    bitmap = document.getRenderedBitmapIfParserLibraryCached(target.columns, target.zoom, rect.left, rect.top, rect.width(), rect.height(), PDF.RenderPurpose.TILE);
                }
                if (bitmap != null) {
                    PageTile pageTile = new PageTile();
                    pageTile.left = rect.left;
                    pageTile.top = rect.top;
                    pageTile.bitmap = bitmap;
                    pageTile.pageWidth = bitmap.getWidth();
                    pageTile.pageHeight = pageTile.bitmap.getHeight();
                    pageTile.scale = target.zoom;
                    pageTile.index = target.columns;
                    current.tiles.add(pageTile);
                }
            }
        }
        float scale = target.zoom;
        int pageIndex = target.columns;
        boolean isRender;
        if (maxRegion > 0) {
            isRender = true;
            int biggestLeft = biggestRect.left;
            int biggestTop = biggestRect.top;
            int biggestWidth = biggestRect.width();
            int biggestHeight = biggestRect.height();
            PageTiles render = new PageTiles();
            render.pageNumber = 2;
            render.columns = pageIndex;
            render.zoom = scale;
            render.renderRect = new Rect(biggestLeft, biggestTop, biggestLeft + biggestWidth, biggestTop + biggestHeight);
            // Published as a tile render (pageNumber 2) with its rect, so renderTile can keep it
            // only if it overlaps the new visible area.
            synchronized (renderLock) {
                currentRender = render;
            }
            biggest = document.getRenderedBitmap(pageIndex, scale, biggestLeft, biggestTop, biggestWidth, biggestHeight, PDF.RenderPurpose.TILE);
            synchronized (renderLock) {
                currentRender = null;
            }
        } else {
            isRender = false;
        }
        // The zoom and page read before rendering are compared with target again in case they
        // changed during the render.
        if (biggest != null && scale == target.zoom && pageIndex == target.columns) {
            Rect current_rect = target.getVisibleTileRect();
            // The overlap check uses the bitmap's actual size at biggestRect's corner against the
            // current visible tile rect; a tile that is no longer visible is discarded.
            if (Rect.intersects(current_rect, new Rect(biggestRect.left, biggestRect.top, biggestRect.left + biggest.getWidth(), biggestRect.top + biggest.getHeight()))) {
                PageTile pageTile2 = new PageTile();
                pageTile2.left = biggestRect.left;
                pageTile2.top = biggestRect.top;
                pageTile2.bitmap = biggest;
                pageTile2.pageWidth = biggest.getWidth();
                pageTile2.pageHeight = pageTile2.bitmap.getHeight();
                pageTile2.scale = scale;
                pageTile2.index = pageIndex;
                current.tiles.add(pageTile2);
            }
        }
        return isRender;
    }

    /**
     * Takes the oldest request and re-renders, at the same position and size, every tile of that
     * page and zoom held by any slot, then the page's cached whole-page image. Replaced bitmaps go
     * to bitmapsToRecycle instead of being recycled at once. A failed render removes the tile, or
     * evicts the page entry.
     */
    public static void processNextRequest(RenderDataManager manager) {
        RenderRequest request;
        synchronized (manager.renderRequests) {
            if (manager.renderRequests.size() > 0) {
                request = manager.renderRequests.removeFirst();
            } else {
                request = null;
            }
        }
        if (request != null) {
            int columns = request.page;
            float zoom = request.zoom;
            boolean reload = request.isCurrentPage;
            try {
                manager.renderKey = "#" + columns + "#" + zoom + "#" + reload;
                // For a current-page request with USE_NRDS, the native tile data for that zoom and
                // page is dropped before re-rendering.
                if (LibConfiguration.USE_NRDS && reload) {
                    manager.document.nrdsRemoveTileRenderDataSL(zoom, columns);
                }
                ArrayList<PageTiles> slots = new ArrayList<>();
                slots.add(manager.primarySlot.current);
                synchronized (manager.tileSlots) {
                    for (int i = 0; i < manager.tileSlots.size(); i++) {
                        slots.add(((PageTileHolder) manager.tileSlots.get(i)).current);
                    }
                }
                // re-render the tiles of the requested page and zoom
                for (int i = 0; i < slots.size(); i++) {
                    PageTiles target = slots.get(i);
                    if (target == null || target.columns != columns || target.zoom != zoom) {
                        continue;
                    }
                    // Iterating over a copy lets the loop remove tiles from target.tiles.
                    ArrayList<PageTile> cached = new ArrayList<>(target.tiles.size());
                    cached.addAll(target.tiles);
                    for (PageTile tile : cached) {
                        // The slot can change between tiles on other threads, so each tile is
                        // checked again for membership and for the page and zoom.
                        if (!target.tiles.contains(tile) || target.columns != columns) {
                            continue;
                        }
                        if (target.zoom != zoom) {
                            continue;
                        }
                        try {
                            int width = tile.bitmap.getWidth();
                            int height = tile.bitmap.getHeight();
                            Bitmap rendered;
                            // While the document has higher-priority work, the tile is treated
                            // like a failed render and removed.
                            if (manager.document.isNowHasHighPriorityWorkingThanRender()) {
                                rendered = null;
                            } else {
                                rendered = manager.document.getRenderedBitmap(target.columns, tile.scale, tile.left, tile.top, width, height, PDF.RenderPurpose.TILE);
                            }
                            if (rendered != null) {
                                Bitmap old = tile.bitmap;
                                if (old != null) {
                                    // the replaced bitmap is recycled later by the recycle thread
                                    synchronized (manager.bitmapsToRecycle) {
                                        manager.bitmapsToRecycle.add(old);
                                    }
                                    // The deadline is 100 ms from now; one NotifyWaiter is created
                                    // on first use and kept in bitmapReleaseThread.
                                    manager.bitmapReleaseDeadline = System.currentTimeMillis() + 100L;
                                    if (manager.bitmapReleaseThread == null) {
                                        manager.bitmapReleaseThread = new NotifyWaiter(manager);
                                        manager.bitmapReleaseThread.start();
                                    }
                                }
                                tile.bitmap = rendered;
                            } else {
                                // When no new bitmap came back, the old one is recycled at once,
                                // and removing the tile clears the target's dirty flag.
                                synchronized (tile.bitmap) {
                                    Bitmap old = tile.bitmap;
                                    if (old != null) {
                                        old.recycle();
                                    }
                                }
                                if (target.tiles.remove(tile)) {
                                    target.dirty = false;
                                }
                            }
                            manager.renderSettings.dirty = true;
                        } catch (OutOfMemoryError e) {
                            m0.o(e.getMessage(), e);
                            synchronized (tile.bitmap) {
                                Bitmap old = tile.bitmap;
                                if (old != null) {
                                    old.recycle();
                                }
                            }
                            if (target.tiles.remove(tile)) {
                                target.dirty = false;
                            }
                            System.gc();
                            manager.renderSettings.dirty = true;
                        }
                    }
                }
                // re-render the cached basic page image
                try {
                    PageTiles cached_base = (PageTiles) manager.pageRenderCache.get(columns);
                    if (cached_base != null) {
                        // A whole-page entry holds exactly one tile, as built by prerenderPage.
                        PageTile currentTile = (PageTile) cached_base.tiles.get(0);
                        Bitmap rendered2;
                        if (manager.document.isNowHasHighPriorityWorkingThanRender()) {
                            rendered2 = null;
                        } else {
                            rendered2 = manager.document.getRenderedBitmap(columns, currentTile.scale, PDF.RenderPurpose.BASIC);
                        }
                        if (rendered2 != null) {
                            Bitmap old = currentTile.bitmap;
                            if (old != null) {
                                synchronized (manager.bitmapsToRecycle) {
                                    manager.bitmapsToRecycle.add(old);
                                }
                                manager.bitmapReleaseDeadline = System.currentTimeMillis() + 100L;
                                if (manager.bitmapReleaseThread == null) {
                                    manager.bitmapReleaseThread = new NotifyWaiter(manager);
                                    manager.bitmapReleaseThread.start();
                                }
                            }
                            currentTile.bitmap = rendered2;
                        } else {
                            // If the whole-page image cannot be re-rendered, the page and its
                            // facing alias are evicted.
                            manager.evictPage(columns);
                        }
                    }
                    manager.renderSettings.dirty = true;
                } catch (OutOfMemoryError e2) {
                    manager.evictPage(columns);
                    System.gc();
                    manager.renderSettings.dirty = true;
                }
            } catch (Throwable e) {
                m0.o(e.getMessage(), e);
            } finally {
                // renderKey is cleared and a redraw is requested whether the request succeeded or
                // failed.
                manager.renderKey = null;
                manager.renderSettings.dirty = true;
            }
        }
    }

    /**
     * Removes and recycles the page's entry and, in two-page mode, its same-size facing partner,
     * using the same pairing as cachePage. Without cover separation, page 3 (with page 2 valid)
     * pairs with 4, and page 4 (with 5 valid) pairs with 3. With cover separation, 3 pairs with 2
     * and 4 with 5.
     */
    public final void evictPage(int pageIndex) {
        int targetIdx;
        PageTiles evicted = (PageTiles) pageRenderCache.remove(Integer.valueOf(pageIndex));
        if (evicted != null) {
            evicted.recycleTiles();
        }
        if (document.getMultiplConfigurationService().isTwoPageMode()) {
            // If the neighbour on the checked side is not a page, the target is 0, and
            // isValidPage(0) decides whether anything more is removed.
            if (pageIndex % 2 > 0) {
                if (!document.isValidPage(pageIndex - 1)) {
                    targetIdx = 0;
                } else if (!document.getMultiplConfigurationService().isCoverSeparated()) {
                    targetIdx = pageIndex + 1;
                } else {
                    targetIdx = pageIndex - 1;
                }
            } else if (!document.isValidPage(pageIndex + 1)) {
                targetIdx = 0;
            } else if (!document.getMultiplConfigurationService().isCoverSeparated()) {
                targetIdx = pageIndex - 1;
            } else {
                targetIdx = pageIndex + 1;
            }
            // pages alias only when the partner is a page (the checks above look at the other
            // neighbour) and both have the same width and height at zoom 1.0
            if (document.isValidPage(targetIdx) && document.getSinglePageWidth(pageIndex, 1.0f) == document.getSinglePageWidth(targetIdx, 1.0f) && document.getSinglePageHeight(pageIndex, 1.0f) == document.getSinglePageHeight(targetIdx, 1.0f)) {
                PageTiles mirror = (PageTiles) pageRenderCache.remove(Integer.valueOf(targetIdx));
                if (mirror != null) {
                    mirror.recycleTiles();
                }
            }
        }
    }

    /**
     * Stores the entry, and in two-page mode also under the facing page chosen as in evictPage
     * when both pages have the same size at zoom 1.0. Example: without cover separation, caching
     * page 3 also stores it under 4.
     */
    public final void cachePage(int pageIndex, PageTiles tiles) {
        pageRenderCache.put(pageIndex, tiles);
        // a facing page of the same size shares the render data
        if (document.getMultiplConfigurationService().isTwoPageMode()) {
            int targetIdx = 0;
            if (pageIndex % 2 > 0) {
                if (document.isValidPage(pageIndex - 1)) {
                    if (!document.getMultiplConfigurationService().isCoverSeparated()) {
                        targetIdx = pageIndex + 1;
                    } else {
                        targetIdx = pageIndex - 1;
                    }
                }
            } else if (document.isValidPage(pageIndex + 1)) {
                if (!document.getMultiplConfigurationService().isCoverSeparated()) {
                    targetIdx = pageIndex - 1;
                } else {
                    targetIdx = pageIndex + 1;
                }
            }
            if (document.isValidPage(targetIdx) && document.getSinglePageWidth(pageIndex, 1.0f) == document.getSinglePageWidth(targetIdx, 1.0f) && document.getSinglePageHeight(pageIndex, 1.0f) == document.getSinglePageHeight(targetIdx, 1.0f)) {
                pageRenderCache.put(targetIdx, tiles);
            }
        }
    }

    public final boolean isPageCached(int page) {
        // A stored null counts as not cached.
        return pageRenderCache.get(page) != null;
    }

    /**
     * Returns the cached whole-page image, or null when the document is closed, the page is not
     * near, or there is no entry. On a miss outside a zoom gesture it records pendingPage so
     * prerenderPage picks it next. It then either aborts a conflicting render or wakes the prepare
     * thread.
     */
    public final PageTiles getCachedPage(int page, boolean abortOther) {
        PageTiles pageTiles;
        synchronized (cacheLock) {
            if (!document.isOpened() || !document.isNearPage(page)) {
                return null;
            }
            pageTiles = (PageTiles) pageRenderCache.get(page);
            if (pageTiles == null) {
                if (zoomService.zooming) {
                    return null;
                }
                pendingPage = page;
                boolean abort = false;
                synchronized (renderLock) {
                    PageTiles render = currentRender;
                    // With abortOther, any render other than the whole-page render of this very
                    // page at its page zoom is aborted. Example: a tile render of page 5 while
                    // asking for page 6 gets aborted.
                    if (render != null && abortOther && (render.pageNumber != 1 || render.columns != page || render.zoom != renderSettings.getPageZoom(page))) {
                        abort = true;
                    }
                }
                if (abort) {
                    abortRendering();
                } else {
                    synchronized (prepareLock) {
                        try {
                            prepareLock.notify();
                        } catch (Exception e) {
                        }
                    }
                }
                return null;
            }
        }
        return pageTiles;
    }

    /**
     * Blocks the caller, polling every 10 ms while holding cacheLock, until the page's whole-page
     * image exists or the document closes, fit zoom is left, the page is no longer near, or a zoom
     * gesture starts. Tile slots are emptied first.
     */
    public final PageTiles waitForPage(int page) {
        synchronized (cacheLock) {
            waitingForPage = true;
            resetTileSlots();
            while (document.isOpened() && renderSettings.isZoomAtFit() && document.isNearPage(page)) {
                // With CACHING_CURRENT_BASIC_ONLY outside ebook layout, only the current page is
                // cached, so waiting for another page returns null at once.
                if (LibConfiguration.CACHING_CURRENT_BASIC_ONLY && !renderSettings.isEbookLayout() && document.getPage() != page) {
                    waitingForPage = false;
                    return null;
                }
                // abortOther true means a conflicting render is aborted so this page gets rendered
                // sooner.
                PageTiles pageTiles = getCachedPage(page, true);
                if (pageTiles != null) {
                    waitingForPage = false;
                    return pageTiles;
                }
                if (!renderSettings.isZoomAtFit()) {
                    waitingForPage = false;
                    return null;
                }
                if (zoomService.zooming) {
                    waitingForPage = false;
                    return null;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    m0.o(e.getMessage(), e);
                }
            }
            waitingForPage = false;
            return null;
        }
    }

    /**
     * Other pages share a single slot, the first in tileSlots, which is created on first use;
     * checkActive is false, so a running render is never aborted from here.
     */
    public final PageTiles renderOtherPageTile(int page, float zoom, Rect visibleRect, Point tileSize, Point tileOffset) {
        if (!LibConfiguration.OTHERPAGE_TILEWORK) {
            return null;
        }
        PageTileHolder slot;
        synchronized (tileSlots) {
            if (CloseablesKt.isEmpty(tileSlots)) {
                slot = new PageTileHolder();
                tileSlots.add(slot);
            } else {
                slot = (PageTileHolder) tileSlots.get(0);
            }
        }
        return renderTile(slot, page, zoom, visibleRect, tileSize, tileOffset, false, false);
    }

    /**
     * Points the slot at a new target for the page, zoom and visible rect and wakes the prepare
     * thread to fill it. It returns what the slot currently holds, so the caller can draw it
     * meanwhile. When those tiles already cover the visible rect, no new work is queued.
     */
    public final PageTiles renderTile(PageTileHolder slot, int page, float zoom, Rect visibleRect, Point tileSize, Point tileOffset, boolean checkActive, boolean hasOtherPageRequest) {
        PageTiles current = slot.current;
        try {
            // take over the tiles another slot already holds for this page
            if (hasOtherPageRequest && LibConfiguration.OTHERPAGE_TILEWORK) {
                synchronized (tileSlots) {
                    // When this slot holds another page, tiles already held for this page by
                    // another slot are moved into this slot. That other slot is cancelled and
                    // removed. The loop stops right after the removal.
                    if (current == null || current.columns != page) {
                        for (int i = 0; i < tileSlots.size(); i++) {
                            PageTileHolder other = (PageTileHolder) tileSlots.get(i);
                            PageTiles other_target = other.current;
                            if (other_target != null && other_target.columns == page) {
                                slot.reset();
                                synchronized (slot.lock) {
                                    slot.current = other_target;
                                    current = other_target;
                                }
                                other.cancel();
                                tileSlots.remove(other);
                                break;
                            }
                        }
                    }
                }
            }
            PageTiles target = new PageTiles();
            target.pageNumber = 2;
            target.columns = page;
            target.zoom = zoom;
            target.pageWidth = document.getPageWidth(page, zoom);
            target.pageHeight = document.getPageHeight(page, zoom);
            target.tileSize = tileSize;
            target.origin = tileOffset;
            target.visibleRect = visibleRect;
            if (current != null && current.columns == page && current.zoom == zoom) {
                Rect rect = current.getTilesBounds();
                // One pixel of slack on each side. Example: bounds (0,0,512,512) become
                // (-1,-1,513,513), which still contains a visible rect of (0,0,513,300).
                Rect bigger = new Rect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1);
                if (bigger.contains(visibleRect)) {
                    current.dirty = true;
                    slot.cancel();
                    return current;
                }
            }
            if (current != null) {
                current.dirty = false;
            }
            // With the document closed or a zoom gesture running, no target is set and the old
            // tiles are returned.
            if (!document.isOpened()) {
                slot.cancel();
                if (current != null) {
                    current.dirty = false;
                }
                return current;
            }
            if (zoomService.zooming) {
                slot.cancel();
                if (current != null) {
                    current.dirty = false;
                }
                return current;
            }
            boolean isOpsPriority;
            synchronized (renderLock) {
                // Only callers passing checkActive can abort the running render. A tile render is
                // kept only if it is for this page and zoom and overlaps the visible area. A
                // whole-page render is kept only while someone waits in waitForPage.
                if (currentRender != null && checkActive) {
                    try {
                        Rect zoomedvisible = target.getVisibleTileRect();
                        PageTiles render = currentRender;
                        // keep the running render only if it works on this visible area
                        if ((render.pageNumber != 2 || render.columns == page && render.zoom == zoom && Rect.intersects(zoomedvisible, render.renderRect))
                                && (waitingForPage || currentRender.pageNumber != 1)) {
                            isOpsPriority = false;
                        } else {
                            isOpsPriority = true;
                        }
                    } catch (Exception e) {
                        m0.o(e.getMessage(), e);
                        isOpsPriority = false;
                    }
                } else {
                    isOpsPriority = false;
                }
            }
            if (isOpsPriority) {
                abortRendering();
            }
            // The order matters: pending work is cancelled before the new target is set and
            // started.
            slot.cancel();
            slot.setTarget(target);
            slot.start();
            if (current != null) {
                current.dirty = false;
            }
        } catch (Throwable thrw) {
            m0.o(thrw.getMessage(), thrw);
            slot.cancel();
            if (current != null) {
                current.dirty = false;
            }
            return current;
        }
        synchronized (prepareLock) {
            try {
                prepareLock.notify();
            } catch (Exception e2) {
            }
        }
        return current;
    }

    /**
     * Returns the first other-page slot with a target, under the same zoom condition the prepare
     * loop applies to the primary slot, or null.
     */
    public final PageTileHolder findReadyTileSlot() {
        synchronized (tileSlots) {
            for (int i = 0; i < tileSlots.size(); i++) {
                if (((PageTileHolder) tileSlots.get(i)).target != null
                        && (!renderSettings.isZoomAtFit() || LibConfiguration.USE_TILE_RENDERING_SMALL)) {
                    return (PageTileHolder) tileSlots.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Finds one tile of the page, not yet held by any slot and not yet in the native cache, to
     * prerender into the native cache. It works only with USE_NRDS and the extra-caching flag,
     * while zoomed in with primary tiles present, the view active and rendering not paused.
     */
    public final PageTile findPrerenderTileForPage(int pageIndex) {
        if (LibConfiguration.USE_NRDS && LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_EXTRA) {
            PageTiles target = primarySlot.current;
            if (!renderSettings.isZoomAtFit() && target != null) {
                if (!viewHost.isActive()) {
                    return null;
                }
                if (renderPaused) {
                    return null;
                }
                ArrayList<PageTiles> tiles = new ArrayList<>();
                tiles.add(target);
                synchronized (tileSlots) {
                    for (int i = 0; i < tileSlots.size(); i++) {
                        tiles.add(((PageTileHolder) tileSlots.get(i)).current);
                    }
                }
                ArrayList<PageTile> all_cached = new ArrayList<>();
                for (PageTiles current_tiles : tiles) {
                    if (current_tiles != null && pageIndex == current_tiles.columns) {
                        // Each slot's list is copied before merging, so changes to the slots do
                        // not affect the scan.
                        ArrayList<PageTile> tmp = new ArrayList<>(current_tiles.tiles.size());
                        tmp.addAll(current_tiles.tiles);
                        all_cached.addAll(tmp);
                    }
                }
                float newZoom = renderSettings.getZoom();
                // Pages other than the current one use the width-fit or height-fit zoom computed
                // for that page's own size, since their fit zoom can differ.
                if (pageIndex != document.getPage()) {
                    if (document.isWidthFit()) {
                        newZoom = document.calcurateZoomForWidthFit(pageIndex, zoomParams.width);
                    } else if (document.isHeightFit()) {
                        newZoom = document.calcurateZoomForHeightFit(pageIndex, zoomParams.height);
                    }
                }
                // The per-page count limit makes pages with too many cells at this zoom return no
                // tile.
                return findUncachedTile(pageIndex, newZoom, LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_COUNTLIMIT_PER_PAGE, all_cached);
            }
        }
        return null;
    }

    /**
     * Chooses the next tile to prerender: the current page at its zoom, then the current page at
     * prerenderZoom, then the following pages. It returns null when the view is inactive or the
     * native cache can take no more.
     */
    public static PageTile findPrerenderTile(RenderDataManager renderDataManager) {
        if (!renderDataManager.viewHost.isActive() || !renderDataManager.document.isNrdsMoreCachePossible()) {
            return null;
        }
        int page = renderDataManager.document.getPage();
        if (LibConfiguration.PRERENDER_CURRENTPAGE_TILE && renderDataManager.document.isValidPage(page)) {
            PageTile tile = renderDataManager.findPrerenderTileForPage(page);
            if (tile != null) {
                return tile;
            }
            // a tile at a zoom above the current one
            if (renderDataManager.prerenderZoom > renderDataManager.renderSettings.getPageZoom(page)) {
                PageTile extraTile = null;
                if (LibConfiguration.USE_NRDS && LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_EXTRA
                        && renderDataManager.viewHost.isActive() && !renderDataManager.renderPaused
                        && !(renderDataManager.prerenderZoom <= renderDataManager.renderSettings.getPageZoom(page))) {
                    // Integer.MAX_VALUE removes the count limit, and no held tiles are excluded at
                    // this zoom.
                    extraTile = renderDataManager.findUncachedTile(page, renderDataManager.prerenderZoom, Integer.MAX_VALUE, null);
                }
                if (extraTile != null) {
                    return extraTile;
                }
            }
        }
        // Scans the TILE_DATA_CACHING_MAX_PAGE_COUNT - 1 pages after the current one; e.g. with a
        // count of 3 at page 10 it checks 11 and 12.
        for (int i = page + 1; i <= (LibConfiguration.TILE_DATA_CACHING_MAX_PAGE_COUNT + page) - 1; i++) {
            if (LibConfiguration.PRERENDER_NEXTPAGE_TILE && renderDataManager.document.isValidPage(i)) {
                PageTile tile = renderDataManager.findPrerenderTileForPage(i);
                if (tile != null) {
                    return tile;
                }
            }
        }
        return null;
    }

    /**
     * Renders one tile into the document's native cache, publishing it as a tile render meanwhile;
     * nothing is kept in this class. Here pageWidth and pageHeight carry the tile's own size, as
     * findUncachedTile sets them.
     */
    public static void renderTileSlice(RenderDataManager renderDataManager, PageTile prerenderTile) {
        int index = prerenderTile.index;
        float scale = prerenderTile.scale;
        int left = prerenderTile.left;
        int top = prerenderTile.top;
        int width = prerenderTile.pageWidth;
        int height = prerenderTile.pageHeight;
        PageTiles render = new PageTiles();
        render.pageNumber = 2;
        render.columns = index;
        render.zoom = scale;
        render.renderRect = new Rect(left, top, left + width, top + height);
        synchronized (renderDataManager.renderLock) {
            renderDataManager.currentRender = render;
        }
        renderDataManager.document.renderSliceAndRegistNativeManageSL(index, scale, left, top, width, height, PDF.RenderPurpose.TILE);
        synchronized (renderDataManager.renderLock) {
            renderDataManager.currentRender = null;
        }
    }

    /**
     * Decides whether prerenderPage has work to do. It returns true when the view is active and
     * the current page, or a neighbour under the same rules prerenderPage uses, has no whole-page
     * image.
     */
    public static boolean needsPrerenderPages(RenderDataManager renderDataManager) {
        if (renderDataManager.viewHost.isActive()) {
            int currentPage = renderDataManager.document.getPage();
            if (renderDataManager.isPageCached(currentPage)) {
                // When only the current page may be cached, its presence is enough.
                if (LibConfiguration.DONT_MEMORY_CACHE_BAGIC_IN_ZOOM && !renderDataManager.renderSettings.isZoomAtFit()
                        || LibConfiguration.CACHING_CURRENT_BASIC_ONLY && !renderDataManager.renderSettings.isEbookLayout()) {
                    return false;
                }
                if (renderDataManager.document.getMultiplConfigurationService().isTwoPageMode()) {
                    // Following side counts as cached if page+2 is valid and cached. If page+2 is
                    // not valid, it counts as cached when there is no next page or page+1 is
                    // cached. The preceding side is checked the same way.
                    boolean nextCached = renderDataManager.document.isValidPage(currentPage + 2)
                            ? renderDataManager.isPageCached(currentPage + 2)
                            : !renderDataManager.document.hasNextPage() || renderDataManager.isPageCached(currentPage + 1);
                    if (nextCached) {
                        boolean prevCached = renderDataManager.document.isValidPage(currentPage - 2)
                                ? renderDataManager.isPageCached(currentPage - 2)
                                : !renderDataManager.document.hasPrevPage() || renderDataManager.isPageCached(currentPage - 1);
                        if (prevCached) {
                            return false;
                        }
                    }
                } else if ((!renderDataManager.document.hasNextPage() || renderDataManager.isPageCached(currentPage + 1)) && (!renderDataManager.document.hasPrevPage() || renderDataManager.isPageCached(currentPage - 1))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Walks the tile grid of the page at the given zoom in row-major order. It returns the first
     * cell that is neither in existingTiles (same page, zoom and corner) nor in the native cache,
     * clipped to the page; otherwise it returns null.
     */
    public final PageTile findUncachedTile(int pageNumber, float zoom, int countLimit, ArrayList<PageTile> existingTiles) {
        int actualPageWidth = document.getPageWidth(pageNumber, zoom);
        int actualPageHeight = document.getPageHeight(pageNumber, zoom);
        Point tileSize = renderSettings.getTileSize();
        Point tileOffset = renderSettings.getTileOffset(zoom, pageNumber);
        int tileWidth = tileSize.x;
        int candidateCount = actualPageWidth / tileWidth;
        int tileHeight = tileSize.y;
        // The estimate uses whole cells only. Example: 1000x1400 at 256x256 gives 3 * 5 = 15
        // cells, so a limit of 10 returns null.
        if (actualPageHeight / tileHeight * candidateCount > countLimit) {
            return null;
        }
        // grid start aligned to the tile offset, one cell before the page edge if needed
        int x = tileOffset.x;
        // Java division truncates, so this is the offset modulo the tile size for non-negative
        // offsets. Example: offset 612, tile 256 gives 100, shifted to -156, so the first cell is
        // clipped to [0,100). A negative offset such as -100 stays -100, giving [0,156).
        int offsetedX = x - ((x / tileWidth) * tileWidth);
        if (offsetedX > 0) {
            offsetedX -= tileWidth;
        }
        int y = tileOffset.y;
        int offsetedY = y - ((y / tileHeight) * tileHeight);
        if (offsetedY > 0) {
            offsetedY -= tileHeight;
        }
        // The loop bounds subtract NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ, so an edge
        // strip narrower than that value is never offered as a tile.
        for (int cellY = offsetedY; cellY < actualPageHeight - LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ; cellY += tileSize.y) {
            for (int cellX = offsetedX; cellX < actualPageWidth - LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ; cellX += tileSize.x) {
                int cellPageWidth = tileSize.x;
                int x2;
                if (cellX < 0) {
                    // A cell starting left of the page loses its overhang: cellX -156 with tile
                    // 256 becomes width 100 at x 0.
                    cellPageWidth -= 0 - cellX;
                    x2 = 0;
                } else {
                    x2 = cellX;
                }
                if (x2 + cellPageWidth > actualPageWidth) {
                    cellPageWidth = actualPageWidth - x2;
                }
                int cellPageHeight = tileSize.y;
                int y2;
                if (cellY < 0) {
                    cellPageHeight -= 0 - cellY;
                    y2 = 0;
                } else {
                    y2 = cellY;
                }
                // Cells past the bottom edge are cut to end at the page height.
                if (y2 + cellPageHeight > actualPageHeight) {
                    cellPageHeight = actualPageHeight - y2;
                }
                if (CloseablesKt.isNotEmpty(existingTiles)) {
                    boolean cached = false;
                    for (PageTile pageTile : existingTiles) {
                        if (pageTile.index == pageNumber && pageTile.scale == zoom && pageTile.left == x2 && pageTile.top == y2) {
                            cached = true;
                            break;
                        }
                    }
                    if (cached) {
                        continue;
                    }
                }
                if (LibConfiguration.USE_NRDS && document.nrdsContainsTileRenderDataSL(pageNumber, zoom, x2, y2, cellPageWidth, cellPageHeight)) {
                    continue;
                }
                PageTile nPageTile = new PageTile();
                nPageTile.index = pageNumber;
                nPageTile.scale = zoom;
                nPageTile.left = x2;
                nPageTile.top = y2;
                nPageTile.pageWidth = cellPageWidth;
                nPageTile.pageHeight = cellPageHeight;
                return nPageTile;
            }
        }
        return null;
    }
}
