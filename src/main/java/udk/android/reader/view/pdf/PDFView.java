package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import menu.MenuCommand;
import config.MultiplConfigService;
import app.android.util.EventHolder;
import app.android.util.ResultCallback;
import app.android.util.ThreadUtil;
import app.reader.action.ActionHost;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.ExtraOpenOptions;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.PageEvent;
import udk.android.reader.pdf.PdfStatusEvent;
import udk.android.reader.pdf.PdfStatusListener;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearcher;
import udk.android.util.vo.menu.MenuCommandSpan;

/**
 * The view that shows a document: it owns the document (pdf), its layout (pageLayout, with the
 * renderer behind it) and zoom (zoomService), and hosts the page content view that draws it.
 * Touch: drag scrolls, pinch zooms, double tap toggles the zoom.
 */
public class PDFView extends FrameLayout implements PDF.Viewer, ActionHost {

    /** Where a tap lies for smart navigation: near the view's top, bottom, left or right edge. */
    public enum SmartNavDirection { TOP, BOTTOM, LEFT, RIGHT }

    /** Why a document did not open: it is damaged (unreadable), its password was refused, or something else. */
    public enum OpenFailError { ERR_DAMAGED, ERR_PASSWORD, ERR_UNKNOWN }

    /** What the view shows: the document's pages. */
    public enum ViewMode { PDF }

    /** A range of the text being edited: from start up to end. */
    public static final class TextRange {
        public final int start;
        public final int end;

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /** Takes the editor action (done, next, ...) an InputHandler sends while text is edited on the view. */
    public interface EditorActionHandler {
    }

    /** Scrolling along an axis can be locked (the page then stays put on it). */
    public static final class ScrollLock {
        public volatile boolean verticalLocked;
        public volatile boolean horizontalLocked;
    }

    /** Whether the view is shown; the renderer drops its work while it is not. */
    public interface ViewHost {
        boolean isActive();
    }

    /** Makes ThreadUtil's background work show this view's progress instead of a dialog. */
    public static class PdfProgress implements ThreadUtil.CustomProgress {
        public final PDFView pdfView;

        public PdfProgress(PDFView pdfView) {
            this.pdfView = pdfView;
        }
    }

    public final PDF pdf;
    public final ViewportSize viewSize = new ViewportSize();
    public final PageLayoutController pageLayout;
    /** The layout under the name the gesture detector reads it by. */
    public final PageLayoutController layout;
    public final ZoomService zoomService;
    public final ReaderState readerState;
    /** Moves the page to a place step by step (the page renderer runs it). */
    public final PageLayoutAnimator animationService;
    public final ScrollLock scrollLock = new ScrollLock();
    public ViewMode viewMode = ViewMode.PDF;
    /** The document's text search; the pages shown mark its hits. */
    public final TextSearcher textSearchService;
    public final TextSelectionService textSelectionService;
    /** The image selection: a picked image block waits here until it is dispatched. */
    public final PendingStatusNotifier imageSelectionService;
    public PageContentView pageContentView;
    public PdfViewListener viewListener;
    public PageViewFactory pageViewFactory = new PageViewFactory() {
        @Override
        public PageContentView create(PDFView pdfView) {
            return new PageView(pdfView);
        }
    };
    volatile boolean pageViewVisible;
    /** Runs queued actions (work on the document) one after another, off the UI thread. */
    final ExecutorService actionQueue = Executors.newSingleThreadExecutor();
    final ProgressBar progress;
    final GestureDetector gestureDetector;
    final ScaleGestureDetector scaleDetector;
    /** Holds a press: what lies under it is grabbed (a selection's handle or cursor, a scrap, a quiz line), then the long press. */
    final gesture.PdfGestureDetector pressDetector;
    final ViewHost viewHost = new ViewHost() {
        @Override
        public boolean isActive() {
            return pageViewVisible;
        }
    };

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pdf = new PDF(this);
        pageLayout = new PageLayoutController(context, pdf, viewSize);
        layout = pageLayout;
        zoomService = new ZoomService(this, viewSize);
        pageLayout.initRenderer(viewHost, zoomService);
        animationService = new PageLayoutAnimator(viewSize, pageLayout);
        textSearchService = new TextSearcher(pdf);
        textSelectionService = new TextSelectionService(this);
        imageSelectionService = new PendingStatusNotifier(pdf);
        readerState = new ReaderState(this);
        pageEventDispatcher = new PageEventDispatcher(this);
        pdf.addListener(new PdfStatusListener() {
            @Override
            public void onOpen(PdfStatusEvent e) {
            }

            @Override
            public void onPDFReady(PdfStatusEvent e) {
            }

            @Override
            public void onClose(PdfStatusEvent e) {
                if (viewListener != null) viewListener.onClose();
            }

            @Override
            public void onStatusChanging(PdfStatusEvent e) {
            }

            @Override
            public void onStatusChanged(PdfStatusEvent e) {
            }

            @Override
            public void onMemoryLack(PdfStatusEvent e) {
            }
        });
        textSearchService.listeners.add(new TextSearchListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchResult(PageEvent e) {
                postInvalidate();
            }

            @Override
            public void onSearchPageDone() {
            }

            @Override
            public void onSearchEnd() {
            }

            @Override
            public void onSearchReset() {
                postInvalidate();
            }
        });
        pageContentView = pageViewFactory.create(this);
        pageContentView.setDrawCallback(new ResultCallback<Canvas>() {
            @Override
            public void onResult(Canvas canvas) {
                drawPages(canvas);
            }
        });
        addView(pageContentView.asView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!LibConfiguration.USE_TEXTSELECTION || !pdf.isOpened()) return;
                final int page = pageAt(e.getX());
                textSelectionService.startSelection(page, e.getX() - pageLeft(page), e.getY() - pageLayout.offsetY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoomService.zooming || textSelectionService.selecting) return false;
                if (!scrollLock.horizontalLocked) pageLayout.offsetX -= dx;
                if (!scrollLock.verticalLocked) pageLayout.offsetY -= dy;
                final int direction = pdf.getMultiplConfigurationService().getScrollDirection();
                // a continuous scroll runs on past the page along its direction
                pageLayout.clampOffsets(direction == MultiplConfigService.SCROLL_MODE_HORIZONTAL, direction == MultiplConfigService.SCROLL_MODE_VERTICAL);
                if (direction != 0) followScroll(direction);
                pageLayout.dirty = true;
                return true;
            }

            /** With paging by fling, a sideways fling over a page as narrow as the view turns it: leftwards on, rightwards back (the other way in a right-to-left book). */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!LibConfiguration.NOSCROLL_MODE_PAGING_WITH_FLING || !canNavigate() || textSelectionService.selecting
                        || pdf.getMultiplConfigurationService().isContinuousMode() || !pageLayout.isPageWidthFitting() || Math.abs(vx) < Math.abs(vy)) return false;
                return (vx < 0) != pdf.isBookReadDirectionR2L() ? nextPage() : prevPage();
            }

            /** A tap on an annotation (a memo's icon) is told to the annotation listeners; any other tap goes to the smart navigation. */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                final int page = pageAt(e.getX());
                final androidx.viewpager2.widget.d touched = new androidx.viewpager2.widget.d();
                touched.a = readerState.findAnnotationAt(getAnnotationService().getPageAnnotations(page), e.getX() - pageLeft(page) + pageLayout.offsetX, e.getY());
                if (touched.a != null) {
                    for (Object listener : new ArrayList<Object>(getAnnotationService().listeners)) ((annotation.render.PageChangeListener) listener).onPageTouched(touched, e);
                    return true;
                }
                new SmartNavTapTask(readerState, new EventHolder<MotionEvent>(e), e, e).run();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!pdf.isOpened() || !LibConfiguration.ENABLE_USERACTION_DOUBLETAP) return false;
                new TouchEventTask(readerState, MotionEvent.obtain(e)).run();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (!pdf.isOpened()) return false;
                readerState.gestureState.inProgress = true;
                zoomService.beginZoom();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomService.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                readerState.gestureState.inProgress = false;
                zoomService.endZoom();
            }
        });
        readerState.zoomGesture = scaleDetector;
        pressDetector = new gesture.PdfGestureDetector(context, readerState);
    }

    public PDF getPDF() {
        return pdf;
    }

    public PageLayoutAnimator getAnimationService() {
        return animationService;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /** Pages may be turned: a document is open and no zoom is changing. */
    public boolean canNavigate() {
        return pdf.isOpened() && !zoomService.zooming;
    }

    /** The next page (spread); pages turn without an animation, whatever animate asks. */
    public boolean goNextPage(boolean animate) {
        return nextPage();
    }

    public boolean goPreviousPage() {
        return prevPage();
    }

    /** Hears the view's document load, page turns, touches, zoom changes and close. */
    public void setPDFViewListener(PdfViewListener listener) {
        viewListener = listener;
    }

    public PendingStatusNotifier getImageSelectionService() {
        return imageSelectionService;
    }

    /** Ends what a selection left going: a drag of the selection's end and a tapped text column. */
    public void clearSelectionState() {
        textSelectionService.cancelSelectionMove();
        synchronized (textSelectionService.lock) {
            textSelectionService.selectedColumn = null;
            textSelectionService.selectedIndex = -1;
        }
    }

    /** The selection popup's commands: the selected text becomes a highlight or an underline (each when allowed); the popup closes first. */
    ArrayList<MenuCommand> getSelectionMenuCommands() {
        final ArrayList<MenuCommand> commands = new ArrayList<MenuCommand>();
        final MenuCommand highlight = new MenuCommand("Highlight", new Runnable() {
            @Override
            public void run() {
                updateSelectionPopup(null, false);
                new HighlightTask(PDFView.this).run();
            }
        });
        highlight.enabled = LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT;
        commands.add(highlight);
        final MenuCommand underline = new MenuCommand("Underline", new Runnable() {
            @Override
            public void run() {
                updateSelectionPopup(null, false);
                queueAction(new UnderlineAnnotationTask(PDFView.this));
            }
        });
        underline.enabled = LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE;
        commands.add(underline);
        return commands;
    }

    /** After a selection is made: the popup offers its commands as links (no popup when none is allowed). */
    void showSelectionMenu() {
        final ArrayList<MenuCommand> commands = getSelectionMenuCommands();
        boolean any = false;
        for (MenuCommand command : commands) any |= command.isEnabled();
        if (!any) return;
        final TextView menu = new TextView(getContext());
        menu.setText(MenuCommandSpan.buildLinkText(commands, "   |   ", Color.WHITE, Color.YELLOW));
        menu.setMovementMethod(LinkMovementMethod.getInstance());
        menu.setBackgroundColor(0xE0303030);
        menu.setPadding(24, 16, 24, 16);
        updateSelectionPopup(menu, true);
    }

    /** Shows content in the selection popup over the view, or (show false) closes the popup. */
    public void updateSelectionPopup(View content, boolean show) {
        final android.widget.PopupWindow popup = readerState.popup;
        if (!show) {
            if (popup.isShowing()) popup.dismiss();
            return;
        }
        if (content != null) popup.setContentView(content);
        if (!popup.isShowing()) popup.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    public TextSelectionService getTextSelectionService() {
        return textSelectionService;
    }

    /** The page shown at x: in a spread the one x falls on (on a blank half, the page alone), else the current page. */
    public int pageAt(float x) {
        final int[] pages = pdf.getSpreadPages(pdf.getPage());
        final int at = pages.length > 1 && x >= pageLeft(pages[1]) ? pages[1] : pages[0];
        return at > 0 ? at : pdf.getPage();
    }

    /** In a spread, the page at x (the side touched) becomes the current page; the spread stays. False when it already is. */
    public boolean selectSideAt(float x) {
        if (!pdf.isSpreadShown()) return false;
        final int page = pageAt(x);
        if (page == pdf.getPage()) return false;
        pdf.gotoPage(page);
        postInvalidate();
        return true;
    }

    /**
     * In a continuous scroll: the page the view's centre moved onto becomes the current page,
     * where it lies and at the zoom it is shown at; the first page's start and the last page's end
     * stay within the view.
     */
    void followScroll(int direction) {
        final PointF center = viewSize.getCenter();
        if (!pageLayout.getViewportRect().contains(center.x, center.y)) moveOntoPageAt(center.x, center.y);
        final boolean vertical = direction == MultiplConfigService.SCROLL_MODE_VERTICAL;
        final float pageSize = vertical ? pageLayout.getPageHeight() : pageLayout.getPageWidth();
        final float viewLength = vertical ? viewSize.height : viewSize.width;
        // the first page starts no later than the view (or centred when it is shorter), the last ends no sooner
        final float start = pageSize < viewLength ? (viewLength - pageSize) / 2 : 0;
        final float offset = vertical ? pageLayout.offsetY : pageLayout.offsetX;
        float clamped = offset;
        if (!pdf.hasPrevPage() && offset > start) clamped = start;
        if (!pdf.hasNextPage() && offset + pageSize < viewLength - start) clamped = viewLength - start - pageSize;
        if (vertical) pageLayout.offsetY = clamped;
        else pageLayout.offsetX = clamped;
    }

    /** In a continuous scroll: the page shown at (x, y) beside the current one becomes current, where it lies and at its zoom; false when none is there. */
    boolean moveOntoPageAt(float x, float y) {
        for (Object o : pageLayout.getVisibleTiles(false)) {
            final RenderedAnotherPage other = (RenderedAnotherPage) o;
            if (!other.rect.contains(x, y)) continue;
            pdf.gotoPage(other.pageIndex);
            pdf.updateZoom(other.rect.width() / pdf.getSpreadWidth100(other.pageIndex), pdf.fitMode);
            pageLayout.offsetX = other.rect.left;
            pageLayout.offsetY = other.rect.top;
            return true;
        }
        return false;
    }

    /** A press outside the current page in a continuous scroll: the page pressed becomes current (redrawn when invalidate); callback gets whether one did. */
    public void handleOutsideTouch(MotionEvent event, ResultCallback<Boolean> callback, boolean invalidate) {
        final boolean moved = moveOntoPageAt(event.getX(), event.getY());
        if (moved && invalidate) {
            pageLayout.dirty = true;
            postInvalidate();
        }
        if (callback != null) callback.onResult(moved);
    }

    /** Where page's left edge is in the view (its place in the spread). */
    public float pageLeft(int page) {
        float left = pageLayout.offsetX;
        for (int p : pdf.getSpreadPages(pdf.getPage())) {
            if (p == page) break;
            left += pdf.getSinglePageWidth(p > 0 ? p : pdf.getPage(), pdf.getZoom());
        }
        return left;
    }

    public ReaderState getReaderState() {
        return readerState;
    }

    public boolean isOpened() {
        return pdf.isOpened();
    }

    public int getPage() {
        return pdf.getPage();
    }

    public float getZoom() {
        return pdf.getZoom();
    }

    /** After the document changed: its page images and tiles are dropped, so the pages shown are rendered again. */
    public void refresh() {
        pageLayout.reset();
        // a zoom changed since stays in the view (centred when smaller), as a drag leaves it
        final int direction = pdf.getMultiplConfigurationService().getScrollDirection();
        if (pdf.isOpened()) pageLayout.clampOffsets(direction == MultiplConfigService.SCROLL_MODE_HORIZONTAL, direction == MultiplConfigService.SCROLL_MODE_VERTICAL);
        // the annotations' bitmaps are drawn again (the old ones show until then)
        synchronized (pageLayout.tileCache.bitmaps) {
            for (int i = 0; i < pageLayout.tileCache.bitmaps.size(); i++) pageLayout.tileCache.bitmaps.valueAt(i).scale = 0;
        }
        pageLayout.renderer.clearRenderData(true);
        pageLayout.dirty = true;
        postInvalidate();
    }

    /** Runs action after the actions queued before it, off the UI thread. */
    public void queueAction(Runnable action) {
        actionQueue.execute(action);
    }

    /** Redraws the area of rect (device pixels at the current zoom). */
    public void D0(RectF rect) {
        postInvalidate((int) Math.floor(rect.left), (int) Math.floor(rect.top), (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
    }

    /** Told by the page content view when it is shown or hidden. */
    public void setPageViewVisible(boolean visible) {
        pageViewVisible = visible;
    }

    public void showProgress() {
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideProgress() {
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /** Before a document is opened: the progress shows and the open document is closed. */
    public void prepareOpen() {
        showProgress();
        if (pdf.isOpened()) pdf.close();
    }

    /**
     * Opens a document (call it off the UI thread): from path, else from in (saved first to a
     * cache file; contentLength is its size when known, 0 otherwise). password, then password2,
     * open an encrypted one. It opens at page (the first when not valid) at zoom, or fitted when
     * zoom is not above 0 or fit is set, moved to (offsetX, offsetY). callback gets null when
     * the document is open, else the error's message.
     * textColumnIndex, cacheName and openFlags are for engines that need them; pdfbox does not.
     */
    public void openDocument(String path, InputStream in, String cacheName, long contentLength, String password, String password2,
            int page, float zoom, boolean fit, float offsetX, float offsetY, int textColumnIndex, ExtraOpenOptions options,
            Object openFlags, int reserved, ResultCallback callback) {
        prepareOpen();
        if (viewListener != null) viewListener.onLoadStart();
        try {
            if (path == null && in != null) path = saveToCache(in, cacheName).getPath();
            pdf.open(getContext(), path, password, password2);
        } catch (Exception e) {
            hideProgress();
            if (callback != null) callback.onResult(e.getMessage());
            return;
        }
        if (pdf.isValidPage(page)) pdf.gotoPage(page);
        if (fit || !(zoom > 0)) {
            applyFitZoom();
        } else {
            pdf.updateZoom(zoom, PDF.FIT_NONE);
            pageLayout.offsetX = offsetX;
            pageLayout.offsetY = offsetY;
            pageLayout.clampOffsets(false, false);
        }
        pageLayout.dirty = true;
        hideProgress();
        postInvalidate();
        afterPageTurn();
        if (viewListener != null) {
            viewListener.onLoadComplete();
            viewListener.onDocumentReady();
        }
        if (callback != null) callback.onResult(null);
    }

    private File saveToCache(InputStream in, String cacheName) throws Exception {
        final File file = new File(getContext().getCacheDir(), cacheName != null ? cacheName : "pdfview-" + System.nanoTime() + ".pdf");
        final OutputStream out = new FileOutputStream(file);
        try {
            final byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    /** In a fit mode, the current page's zoom fits it to the view, the page at its top, centred. */
    void applyFitZoom() {
        if (!pdf.isOpened() || viewSize.width < 1 || viewSize.height < 1) return;
        final int page = pdf.getPage();
        if (pdf.isHeightFit()) pdf.updateZoom(pdf.calcurateZoomForHeightFit(page, viewSize.height), PDF.FIT_HEIGHT);
        else if (pdf.isWidthFit()) pdf.updateZoom(pdf.calcurateZoomForWidthFit(page, viewSize.width), PDF.FIT_WIDTH);
        else pdf.updateZoom(pageLayout.getPageZoom(page), PDF.FIT_NONE);
        pageLayout.offsetX = 0;
        pageLayout.offsetY = 0;
        pageLayout.clampOffsets(false, false);
        pageLayout.dirty = true;
        postInvalidate();
    }

    /**
     * Spreads of two pages (on a view wider than high) or one page from now on; the pages shown are
     * laid out again and fitted as a page turn fits them.
     */
    public void setDoublePageViewing(boolean enabled) {
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = enabled;
        final float zoom = pdf.getZoom();
        pageLayout.reset();
        applyFitZoom();
        if (viewListener != null && zoom != pdf.getZoom()) viewListener.onScaleChanged();
    }

    /** Width fit (FIT_WIDTH) or height fit (FIT_HEIGHT) from now on; the current page is fitted at once. */
    public void setFitMode(int fitMode) {
        pdf.updateZoom(pdf.getZoom(), fitMode);
        applyFitZoom();
    }

    public float calcurateZoomForWidthFit(int viewWidth) {
        return pdf.calcurateZoomForWidthFit(pdf.getPage(), viewWidth);
    }

    public float calcurateZoomForHeightFit(int viewHeight) {
        return pdf.calcurateZoomForHeightFit(pdf.getPage(), viewHeight);
    }

    /**
     * Goes to page (1-based); false when it is not valid or current. The new page is fitted and shown
     * from its top. In a spread, a step onto the page shown beside the current one goes on to the next
     * (or previous) spread.
     */
    public boolean gotoPage(int page) {
        final int current = pdf.getPage();
        if (pdf.isSpreadShown() && page != current && page == pdf.getOtherPageInDoublePageView(current)) page += page - current;
        final boolean turns = pdf.isValidPage(page) && page != pdf.getPage();
        if (turns) beforePageTurn();
        if (!movePage(page)) return false;
        if (turns) afterPageTurn();
        return true;
    }

    /** Moves to page without the turn's before and after steps (a fold's turn takes those itself). */
    boolean movePage(int page) {
        final float zoom = pdf.getZoom();
        if (!pdf.gotoPage(page)) return false;
        applyFitZoom();
        if (viewListener != null) viewListener.onPageTurn();
        if (viewListener != null && zoom != pdf.getZoom()) viewListener.onScaleChanged();
        return true;
    }

    /** One page (a spread in two-page mode) on; false on the last. */
    public boolean nextPage() {
        return gotoPage(pdf.getPage() + 1);
    }

    /** One page (a spread in two-page mode) back; false on the first. */
    public boolean prevPage() {
        return gotoPage(pdf.getPage() - 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewSize.setSize(w, h);
        pageLayout.reset();
        applyFitZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        readerState.lastTouchTime = event.getEventTime();
        readerState.multiTouch.pointerCount = event.getPointerCount();
        if (viewListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) viewListener.onTouchStart();
            else if (event.getActionMasked() == MotionEvent.ACTION_UP) viewListener.onTouchEnd();
        }
        final InteractionState touch = interactionState;
        if ((touch.draggingStartCursor || touch.draggingEndCursor) && touch.cursorGrabOffset != null) {
            // a selection cursor the press grabbed follows the finger, at the grab's distance from it, until the lift; the page stays
            final int page = textSelectionService.selectionPage;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                textSelectionService.moveCursor(touch.draggingStartCursor, event.getX() + touch.cursorGrabOffset.x - pageLeft(page),
                        event.getY() + touch.cursorGrabOffset.y - pageLayout.offsetY);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touch.draggingStartCursor = false;
                touch.draggingEndCursor = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && textSelectionService.hasSelection()) showSelectionMenu();
            }
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            postInvalidate();
            return true;
        }
        if (textSelectionService.selecting) {
            // a drag after the long press moves the selection's end
            final int page = textSelectionService.selectionPage;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                textSelectionService.moveSelectionEnd(event.getX() - pageLeft(page), event.getY() - pageLayout.offsetY);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                textSelectionService.cancelSelectionMove();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && textSelectionService.hasSelection()) showSelectionMenu();
            }
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) handled |= gestureDetector.onTouchEvent(event);
        if (handled) postInvalidate();
        return handled || super.onTouchEvent(event);
    }

    void drawPages(Canvas canvas) {
        final PageContentView content = pageContentView;
        content.drawContent(canvas);
        if (content.onDrawableCheck(canvas)) {
            content.drawCheck(canvas, true);
            content.drawLayer(canvas, false);
        }
        if (content instanceof PageView && ((PageView) content).pageRenderer != null) getInteractionService().drawAnimators(canvas, ((PageView) content).pageRenderer, this);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
        if (pageContentView != null) pageContentView.asView().postInvalidate();
    }

    // ---- interaction members (actions) ----

    /** The view this one is shown in (a document shown inside another's page), or null. */
    public PDFView parentView;
    /** The part of the pages the view shows. */
    public final Viewport viewport = new Viewport();
    /** The elements shown over the pages (media playing). */
    public final ViewController viewController = new ViewController(this);
    private app.reader.action.ActionExecutor actionService;

    /** The part of the pages the view shows, in device pixels of the pages at the current zoom. */
    public final class Viewport {
        public RectF getRect() {
            return new RectF(-pageLayout.offsetX, -pageLayout.offsetY, -pageLayout.offsetX + viewSize.width, -pageLayout.offsetY + viewSize.height);
        }
    }

    /** Runs the document's actions on this view; the document's scripts run on this view's document from now on. */
    public app.reader.action.ActionExecutor getActionService() {
        if (actionService == null) {
            actionService = new app.reader.action.ActionExecutor(pdf);
            actionService.view = this;
        }
        udk.android.reader.ReaderAppContext.getInstance().getJavaScriptService().setCurrentView(this);
        return actionService;
    }

    /** The next page; animate asks for the page turn's animation (the fold when one is joined). */
    public boolean nextPage(boolean animate) {
        if (animate && pdf.hasNextPage()) {
            // a spread turns as a curl of its page; a single page folds
            if (pdf.getMultiplConfigurationService().isDoublePage()) getPageCurlController().turnToNextPage();
            else getPageFoldAnimator().turnToNextPage();
            return true;
        }
        return onUiThread(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nextPage();
            }
        });
    }

    /** Goes to page on the UI thread (a caller on another thread, a document's action, waits for it). */
    public boolean gotoPage(final int page, boolean animate) {
        return onUiThread(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gotoPage(page);
            }
        });
    }

    /** Runs move on the UI thread, waiting for it when called from another thread. */
    private boolean onUiThread(java.util.concurrent.Callable<Boolean> move) {
        final java.util.concurrent.FutureTask<Boolean> task = new java.util.concurrent.FutureTask<Boolean>(move);
        if (ThreadUtil.isUiThread()) task.run();
        else post(task);
        try {
            return task.get();
        } catch (Exception e) {
            androidx.core.view.m0.o(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Runs a GoTo (1: to its destination's page), GoToR (2) or Launch (4: the file is opened by
     * the app that views it) or URI (3: the address is opened) action.
     */
    public void handleAction(udk.android.reader.pdf.action.Action action) {
        final int kind = action.getKind();
        if (kind == 1) {
            final int page = pdf.getActionDestPage(action.dictionary);
            if (pdf.isValidPage(page)) {
                ThreadUtil.checkAndRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotoPage(page);
                    }
                });
            }
            return;
        }
        String target = action.getDestURI();
        if (target == null) return;
        android.net.Uri uri;
        if (kind == 3) {
            uri = android.net.Uri.parse(target);
        } else {
            File file = new File(target);
            if (!file.isAbsolute() && pdf.getFilePath() != null) file = new File(new File(pdf.getFilePath()).getParentFile(), target);
            uri = android.net.Uri.fromFile(file);
        }
        final android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            androidx.core.view.m0.o(e.getMessage(), e);
        }
    }

    /** The page's form fields go back to their default values (a page reset). */
    public void resetPage(int page, int mode) {
        pdf.resetPageFields(page);
    }

    /** The page is rendered again and redrawn (after its annotations changed). */
    public void refreshPage(int reserved, int page, int mode) {
        refresh();
    }

    /** After time milliseconds the page, if still shown, is refreshed (a timed show or hide). */
    public void startTimer(final int page, int time, final int mode) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getPage() == page) refreshPage(0, page, mode);
            }
        }, time);
    }

    /** The page's tap-to-reveal covers (annotations marked EZPDF_KTAP) are shown (true) or hidden. */
    public void setKtapVisible(int page, boolean visible) {
        final java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation> covers = ktaps(page);
        if (!covers.isEmpty()) getAnnotationService().setVisibility(covers, visible, true);
    }

    /** Every tap-to-reveal cover of the page opens (is hidden). */
    public void openKtapAll(int page) {
        setKtapVisible(page, false);
    }

    private java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation> ktaps(int page) {
        final udk.android.reader.pdf.annotation.AnnotationManager service = getAnnotationService();
        if (!service.isPageCached(page)) service.ensurePageLoaded(page, true);
        final java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation> covers = new java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation>();
        final java.util.List<udk.android.reader.pdf.annotation.Annotation> all = service.getPageAnnotations(page);
        if (all != null) for (udk.android.reader.pdf.annotation.Annotation a : all) if (pdf.getAnnotationBooleanValue(a, "EZPDF_KTAP", false)) covers.add(a);
        return covers;
    }

    /**
     * Runs a document's own command: ezpdf_play_annot / ezpdf_stop_annot play or stop the media
     * of the annotation at index on page (its arguments; the current page when none).
     */
    public void runActionDraft(app.reader.action.ActionDraft draft) {
        final int page = draft.getInt("page", getPage());
        final int index = draft.getInt("index", 0);
        if ("ezpdf_play_annot".equals(draft.name)) playAnnotation(page, index, 2, draft);
        else if ("ezpdf_stop_annot".equals(draft.name)) playAnnotation(page, index, 1, draft);
    }

    /** Plays (mode 2) or stops (mode 1) the media of the annotation at index on page. */
    public void playAnnotation(int page, int index, int mode, app.reader.action.ActionDraft draft) {
        final udk.android.reader.pdf.annotation.AnnotationManager service = getAnnotationService();
        if (!service.isPageCached(page)) service.ensurePageLoaded(page, true);
        final java.util.List<udk.android.reader.pdf.annotation.Annotation> all = service.getPageAnnotations(page);
        if (all == null || index < 0 || index >= all.size()) return;
        final udk.android.reader.pdf.annotation.Annotation annotation = all.get(index);
        udk.android.reader.pdf.action.Action action = udk.android.reader.pdf.action.Action.fromAnnotation(pdf, annotation, null);
        if (action == null) action = udk.android.reader.pdf.action.Action.getEmptyAction(pdf, annotation, null);
        ThreadUtil.checkAndRunOnUiThread(new MediaRunnable(viewController, action, mode == 1 ? "ezpdf_stop_annot" : "ezpdf_play_annot", mode, draft, null));
    }


    private final InteractionState interactionState = new InteractionState();
    /** Hands the view's page events on (a page shown by a turn's animation). */
    public final PageEventDispatcher pageEventDispatcher;
    private app.jallavo.PageFoldAnimator pageFoldAnimator;

    /** The layout of the pages the view renders. */
    public PageLayoutController getRenderedPDF() {
        return pageLayout;
    }

    /** The size of the surface the pages are drawn on. */
    public ViewportSize getRenderedSurface() {
        return viewSize;
    }

    public InteractionState getInteractionState() {
        return interactionState;
    }

    /** Turns pages with a fold (nextPage(true)); its page moves go through the layout's navigator. */
    public app.jallavo.PageFoldAnimator getPageFoldAnimator() {
        if (pageFoldAnimator == null) {
            pageLayout.navigator = new PageNavigator() {
                /** The turn's thread waits while the page moves on the UI thread. */
                @Override
                public boolean goToPage(final int page) {
                    return onUiThread(new java.util.concurrent.Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return movePage(page);
                        }
                    });
                }
            };
            pageFoldAnimator = new app.jallavo.PageFoldAnimator(this, true);
            pageFoldAnimator.setListener(new app.jallavo.FoldAnimationHost.Listener(this));
        }
        return pageFoldAnimator;
    }

    private app.jallavo.JallaVoController pageCurlController;

    /** Turns spreads with a page curl (nextPage(true) in two-page view); its page moves go through the layout's navigator. */
    public app.jallavo.JallaVoController getPageCurlController() {
        if (pageCurlController == null) {
            getPageFoldAnimator();
            pageCurlController = new app.jallavo.JallaVoController(this, false);
            pageCurlController.setListener(new app.jallavo.FoldAnimationHost.Listener(this));
        }
        return pageCurlController;
    }

    /** Before a page turn: what plays over the page left stops (background music plays on). */
    public void beforePageTurn() {
        synchronized (viewController.elements) {
            for (int i = viewController.elements.size() - 1; i >= 0; i--) {
                final udk.android.reader.view.PageElement element = (udk.android.reader.view.PageElement) viewController.elements.get(i);
                if (element.shouldRemove(false)) viewController.removeElement(element);
            }
        }
    }

    /** After a page turn: the new page's background music plays and its page-open actions run. */
    public void afterPageTurn() {
        BGMControlService.playPage(this, getPage());
        new app.reader.action.AnnotationActionThread(getActionService(), getPage(), "PO", 0).start();
    }

    /** Told when a video is asked for full screen (its media bar's button); the view's own player is released. */
    public interface OnFullScreenVideoListener {
        void onFullScreenVideo();
    }

    private OnFullScreenVideoListener onFullScreenVideoListener;

    public OnFullScreenVideoListener getOnFullScreenVideoListener() {
        return onFullScreenVideoListener;
    }

    public void setOnFullScreenVideoListener(OnFullScreenVideoListener listener) {
        this.onFullScreenVideoListener = listener;
    }

    /** The slide shows of this view's annotations. */
    public final SlideController slideController = new SlideController(this);

    /** Moves from fromPage to page (a slide show's end leading elsewhere); after runs once moved. */
    public void moveToPage(int fromPage, final int page, int mode, final Runnable after) {
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                gotoPage(page);
                if (after != null) after.run();
            }
        });
    }

    // ---- interaction members (touch) ----

    /** The touch mode: while it holds a tool's handler, the view's touches go to that tool. */
    public final InteractionService interactionService = new InteractionService();

    public InteractionService getInteractionService() {
        return interactionService;
    }

    /**
     * A transform or quiz drag under way (readerState.touchDelegate), else the tool's handler,
     * gets the touches; what it does not take (a palm while pages move with the palm) scrolls
     * and zooms as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // where the finger is (and went down) and when, for the press detector and the page turns
        interactionState.currentX = event.getX();
        interactionState.currentY = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            interactionState.downX = event.getX();
            interactionState.downY = event.getY();
        }
        interactionState.lastTouchTime = System.currentTimeMillis();
        if (pdf.isOpened() && interactionService.touchHandler == null) pressDetector.onTouchEvent(event);
        final TouchHandler2 handler = readerState.touchDelegate != null ? readerState.touchDelegate : interactionService.touchHandler;
        if (handler == null || !pdf.isOpened()) return super.dispatchTouchEvent(event);
        if (readerState.activeTouch == null && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // taken over during a press (what the press detector grabbed): the view's own gesture of it ends
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(cancel);
            cancel.recycle();
            readerState.activeTouch = handler;
        }
        final boolean handled;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                readerState.activeTouch = handler;
                handled = handler.onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = handler.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = handler.onTouchUp(event);
                readerState.activeTouch = null;
                break;
            default:
                handled = true;
        }
        if (!handled) return super.dispatchTouchEvent(event);
        postInvalidate();
        return true;
    }

    /**
     * The figure tool: the next drag on the page draws a figure of type (Line, Arrow, Circle,
     * Square, FreeText, Redact) and records it; hidden marks it hidden (flags 6), oneShot gives the
     * touches back to the view after one figure, callback gets it. fill is the tool's own setting;
     * the figure takes its colours from the figure settings (LibConfiguration).
     */
    public static void createShapeAnnotation(PDFView view, udk.android.reader.pdf.annotation.AnnotationManager annotationService, String type,
            boolean hidden, boolean fill, boolean oneShot, ResultCallback callback) {
        annotationService.clearSelection();
        view.getInteractionService().touchHandler = new AnnotationTouchHandler2(view, type, new app.android.util.EventHolder(), annotationService, hidden, callback, oneShot);
    }

    /**
     * The stylus eraser at (x, y) in the view: every ink of the current page that one of its
     * strokes passes within ANNOTATION_CLEAR_TOLERANCE of is removed. With filter only inks of
     * that subject (a pen's tag) are erased; with includeOnly only those whose subject is in it.
     */
    public static void eraseAt(PDFView view, float x, float y, String filter, java.util.List includeOnly) {
        final int page = view.getPage();
        final udk.android.reader.pdf.annotation.AnnotationManager annotationService = view.pdf.getAnnotationService();
        final java.util.List<udk.android.reader.pdf.annotation.Annotation> annotations = annotationService.getPageAnnotations(page);
        if (annotations == null) return;
        final float zoom = view.getZoom();
        final float px = x - view.pageLeft(page), py = y - view.pageLayout.offsetY;
        final float tolerance = LibConfiguration.ANNOTATION_CLEAR_TOLERANCE;
        for (udk.android.reader.pdf.annotation.Annotation a : new java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation>(annotations)) {
            if (!(a instanceof annotation.render.InkAnnotation)) continue;
            if (filter != null && !filter.equals(a.subject)) continue;
            if (includeOnly != null && !includeOnly.contains(a.subject)) continue;
            if (crosses(strokes((annotation.render.InkAnnotation) a, zoom), px, py, tolerance)) {
                annotationService.removeAnnotation(a);
                view.postInvalidate();
            }
        }
    }

    /**
     * An ink's strokes as polylines on the page at zoom (device pixels): the document's ink list,
     * or while it is drawn, the points gathered by touch (kept at the ink's scale).
     */
    static java.util.List<float[]> strokes(annotation.render.InkAnnotation ink, float zoom) {
        final java.util.List<float[]> strokes = new java.util.ArrayList<float[]>();
        if (ink.inkList != null && !ink.inkList.isEmpty()) {
            for (double[] stroke : ink.inkList) {
                final int[] pts = ink.document.devPts(ink.page, zoom, stroke);
                final float[] line = new float[pts.length];
                for (int i = 0; i < pts.length; i++) line[i] = pts[i] + (i % 2 == 0 ? ink.offsetX : ink.offsetY) * zoom;
                strokes.add(line);
            }
        } else if (ink.strokePoints != null) {
            for (Object stroke : ink.strokePoints) {
                final java.util.List points = (java.util.List) stroke;
                final float[] line = new float[points.size()];
                for (int i = 0; i < line.length; i++) line[i] = ((Number) points.get(i)).floatValue() / ink.scale * zoom;
                strokes.add(line);
            }
        }
        return strokes;
    }

    /** Whether one of the strokes (x, y pairs) passes within tolerance of (x, y). */
    static boolean crosses(java.util.List<float[]> strokes, float x, float y, float tolerance) {
        for (float[] stroke : strokes) {
            for (int i = 0; i + 1 < stroke.length; i += 2) {
                final int j = Math.max(0, i - 2);
                final float ax = stroke[j], ay = stroke[j + 1], dx = stroke[i] - ax, dy = stroke[i + 1] - ay;
                final float len2 = dx * dx + dy * dy;
                final float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len2));
                if (Math.hypot(x - (ax + t * dx), y - (ay + t * dy)) <= tolerance) return true;
            }
        }
        return false;
    }

    /**
     * The pen: each stroke drawn on the page is an ink (style from userData), recorded when the
     * finger lifts, so it enters the undo history at once. pending keeps the stroke being drawn as
     * the manager's pending ink, for a tool change to record or drop it.
     */
    public void startFreehand(final udk.android.reader.pdf.InkAnnotationUserData userData, final boolean pending) {
        final udk.android.reader.pdf.annotation.AnnotationManager annotationService = pdf.getAnnotationService();
        annotationService.clearSelection();
        interactionService.touchHandler = new Freehand() {
            @Override
            public boolean onTouchDown(MotionEvent ev) {
                if (app.draw.PalmRejection.isPalmTouch(ev)) return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
                final int page = pageAt(ev.getX());
                if (ink == null || ink.page != page || (pending && ink != annotationService.getPendingInk())) {
                    ink = annotationService.createInkAnnotation(page, pending, userData);
                }
                ink.setDrawing(true);
                ink.startStroke(ev.getX() - pageLeft(page), ev.getY() - pageLayout.offsetY, getZoom());
                return true;
            }

            @Override
            public boolean onTouchMove(MotionEvent ev) {
                if (app.draw.PalmRejection.isPalmTouch(ev)) return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
                if (ink == null) return true;
                ink.addPoint(ev.getX() - pageLeft(ink.page), ev.getY() - pageLayout.offsetY, getZoom());
                return true;
            }

            @Override
            public boolean onTouchUp(MotionEvent ev) {
                if (app.draw.PalmRejection.isPalmTouch(ev)) return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
                if (ink == null) return true;
                ink.addPoint(ev.getX() - pageLeft(ink.page), ev.getY() - pageLayout.offsetY, getZoom());
                ink.finishStroke(getZoom());
                addInkAnnotation(ink, null);
                ink = null;
                return true;
            }
        };
    }

    /** The pen's handler: the ink its strokes go into. */
    abstract static class Freehand implements TouchHandler2 {
        annotation.render.InkAnnotation ink;
    }

    /** Records the ink drawn (its strokes go into the document); callback gets it, or null when the document refused it. */
    public void addInkAnnotation(annotation.render.InkAnnotation ink, ResultCallback callback) {
        ink.setDrawing(false);
        final annotation.render.InkAnnotation added = pdf.getAnnotationService().addInkAnnotation(ink, true, false);
        postInvalidate();
        if (callback != null) callback.onResult(added);
    }

    /** Drops the ink being drawn, and the pen's touches stop. */
    public void cancelInk(annotation.render.InkAnnotation ink) {
        final udk.android.reader.pdf.annotation.AnnotationManager annotationService = pdf.getAnnotationService();
        interactionService.touchHandler = null;
        if (ink == null) return;
        annotationService.uncacheAnnotation(ink);
        if (annotationService.pendingInk == ink) annotationService.pendingInk = null;
        postInvalidate();
    }

    public udk.android.reader.pdf.quiz.QuizService getQuizService() {
        return pdf.getQuizService();
    }

    /** Grades the quiz items of page (each item's right says how) and locks them until reset; returns them. */
    public java.util.ArrayList<udk.android.reader.pdf.quiz.QuizItem> checkAnswers(int page) {
        final java.util.ArrayList<udk.android.reader.pdf.quiz.QuizItem> items = pdf.getQuizService().checkAnswers(page);
        postInvalidate();
        return items;
    }

    /** Clears the answers of page's quizzes (their lines and grades) and unlocks them. */
    public void clearAnswers(int page) {
        pdf.getQuizService().resetQuizzes(getContext(), page, false, true, true);
        postInvalidate();
    }

    /** The scrap tool of this view (set it as the touch handler to pick page regions). */
    public final udk.android.reader.view.pdf.scrap.ScrapController scrapController = new udk.android.reader.view.pdf.scrap.ScrapController(this);

    /** The last long press a menu was asked for (where, at what layout): the same again opens none. */
    public volatile String lastContextMenuKey;
    /** The long press menu shown; null when none is. */
    public android.widget.PopupWindow contextMenu;
    /** Told of a long press nothing else took. */
    public LongPressListener longPressListener;
    /** The app's commands for the long press menu. */
    public final java.util.ArrayList<menu.MenuCommand> menuCommandsForLongPress = new java.util.ArrayList<menu.MenuCommand>();

    public java.util.ArrayList<menu.MenuCommand> getMenuCommandsForLongPress() {
        return menuCommandsForLongPress;
    }

    /** The long press menu's commands that start a figure tool (each allowed by its setting) for one figure. */
    public java.util.ArrayList<menu.MenuCommand> getAnnotationAddCommands() {
        final java.util.ArrayList<menu.MenuCommand> commands = new java.util.ArrayList<menu.MenuCommand>();
        if (LibConfiguration.USE_ANNOTATION_CREATE_LINE) {
            commands.add(new menu.MenuCommand("Line", new LineAnnotationTask(this, false, true)));
            commands.add(new menu.MenuCommand("Arrow", new ArrowAnnotationTask(this, false, true)));
        }
        if (LibConfiguration.USE_ANNOTATION_CREATE_OVAL) commands.add(new menu.MenuCommand("Circle", new CircleAnnotationTask(this, false, true)));
        if (LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE) commands.add(new menu.MenuCommand("Square", new CreateSquareAnnotationRunnable(this, false, true)));
        return commands;
    }

    /** Closes the long press menu. */
    public void closeContextMenus() {
        final android.widget.PopupWindow menu = contextMenu;
        contextMenu = null;
        if (menu != null && menu.isShowing()) menu.dismiss();
    }

    /** Over the pages: what a tool is drawing (a figure, ink, a scrap region, a quiz line) and what it moves. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pdf.isOpened()) drawInteraction(canvas);
    }

    void drawInteraction(Canvas canvas) {
        final float zoom = getZoom();
        final TouchHandler2 tool = interactionService.touchHandler, delegate = readerState.touchDelegate;
        udk.android.reader.pdf.annotation.Annotation drawn = null;
        if (delegate instanceof AnnotationTransformService && ((AnnotationTransformService) delegate).transforming) {
            drawn = ((AnnotationTransformService) delegate).annotation;
        } else if (readerState.activeTouch != null && tool instanceof AnnotationTouchHandler2) {
            drawn = (udk.android.reader.pdf.annotation.Annotation) ((AnnotationTouchHandler2) tool).annotationHolder.value;
        } else if (readerState.activeTouch != null && tool instanceof AnnotationTouchHandler) {
            drawn = (udk.android.reader.pdf.annotation.Annotation) ((AnnotationTouchHandler) tool).annotation.value;
        } else if (readerState.activeTouch != null && tool instanceof Freehand) {
            drawn = ((Freehand) tool).ink;
        }
        final annotation.render.InkAnnotation pending = pdf.getAnnotationService().getPendingInk();
        if (pending != null && pending != drawn && shown(pending.page)) drawOnPage(canvas, pending, zoom);
        if (drawn != null && shown(drawn.page)) drawOnPage(canvas, drawn, zoom);

        final android.graphics.Paint line = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        line.setStyle(android.graphics.Paint.Style.STROKE);
        line.setStrokeWidth(LibConfiguration.dip2pixel(2f));
        line.setColor(0xFF3060FF);
        final udk.android.reader.view.pdf.scrap.ScrapSelection picked = scrapController.selection;
        final RectF region = scrapController.drawing;
        if (region != null) {
            canvas.drawRect(region.left + pageLeft(getPage()), region.top + pageLayout.offsetY, region.right + pageLeft(getPage()), region.bottom + pageLayout.offsetY, line);
        } else if (picked != null && shown(picked.page)) {
            final RectF r = picked.getBounds(zoom);
            r.offset(pageLeft(picked.page), pageLayout.offsetY);
            canvas.drawRect(r, line);
        }
        // the grades of the quiz items checked: a circle for a right answer, a cross for a wrong one
        final android.graphics.Paint grade = new android.graphics.Paint(line);
        grade.setColor(0x7fff0000);
        grade.setStrokeWidth(LibConfiguration.dip2pixel(3f));
        for (quizdata.Quiz quiz : pdf.getQuizService().getQuizzes()) {
            for (udk.android.reader.pdf.quiz.QuizItem item : quiz.items) {
                if (item.right == null || item.rect == null || !shown(item.page)) continue;
                final int[] p = pdf.devPts(item.page, zoom, item.rect);
                final RectF box = new RectF(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
                box.offset(pageLeft(item.page), pageLayout.offsetY);
                final float size = Math.min(box.width(), box.height()) * 0.45f;
                if (item.right) {
                    canvas.drawCircle(box.centerX(), box.centerY(), size, grade);
                } else {
                    canvas.drawLine(box.centerX() - size, box.centerY() - size, box.centerX() + size, box.centerY() + size, grade);
                    canvas.drawLine(box.centerX() - size, box.centerY() + size, box.centerX() + size, box.centerY() - size, grade);
                }
            }
        }
        if (delegate instanceof QuizLineTouchHandler) {
            final android.graphics.PointF to = ((QuizLineTouchHandler) delegate).dragPoint;
            final udk.android.reader.pdf.annotation.Annotation from = ((QuizLineTouchHandler) delegate).quizService.draggingAnnotation;
            final RectF start = from == null ? null : from.getBounds(zoom);
            if (to != null && start != null) {
                final float left = pageLeft(from.page);
                canvas.drawLine(start.centerX() + left, start.centerY() + pageLayout.offsetY, to.x + left, to.y + pageLayout.offsetY, line);
            }
        }
    }

    /** Whether page is shown (the current page or the other of its spread). */
    boolean shown(int page) {
        for (int p : pdf.getSpreadPages(getPage())) if (p == page) return true;
        return false;
    }

    /** Draws an annotation of a page shown, at zoom, where its page is. */
    void drawOnPage(Canvas canvas, udk.android.reader.pdf.annotation.Annotation a, float zoom) {
        canvas.save();
        canvas.translate(pageLeft(a.page), pageLayout.offsetY);
        a.draw(canvas, zoom);
        canvas.restore();
    }

    /** After an annotation is added, changed, moved or removed, the pages shown are rendered again. */
    final annotation.render.PageChangeListener annotationRefresher = new annotation.render.PageChangeListener() {
        public void onPageAdded(androidx.viewpager2.widget.d e) {}
        public void onPageRemoved(androidx.viewpager2.widget.d e) { refresh(); }
        public void onPageMoved(androidx.viewpager2.widget.d e) { refresh(); }
        public void onPageLoaded(androidx.viewpager2.widget.d e) { refresh(); }
        public void onPageHidden(androidx.viewpager2.widget.d e) { refresh(); }
        public void onPageShown(androidx.viewpager2.widget.d e) {}
        public void onPageTouched(androidx.viewpager2.widget.d e, MotionEvent event) {}
        public void onPageReleased(androidx.viewpager2.widget.d e, MotionEvent event) {}
        public void onPageScrolled(androidx.viewpager2.widget.d e) {}
        public void onPageSelected(androidx.viewpager2.widget.d e) {}
        public void setModifiedCallback(udk.android.reader.pdf.annotation.ModifiedCallback mc) {}
        public void onDone() {}
        public void onReset() {}
        public void onRefresh() {}
        public void onRemoved(androidx.viewpager2.widget.d e) { refresh(); }
        public void onFlattened(androidx.viewpager2.widget.d e) { refresh(); }
        public void onImported(androidx.viewpager2.widget.d e) { refresh(); }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final java.util.ArrayList listeners = pdf.getAnnotationService().listeners;
        if (!listeners.contains(annotationRefresher)) listeners.add(annotationRefresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        pdf.getAnnotationService().listeners.remove(annotationRefresher);
        super.onDetachedFromWindow();
    }

    // ---- viewer members (2) ----
    /** The text input of the annotation being typed into (its cursor is set when one is selected for typing); null when none. */
    public InputHandler inputHandler;

    public udk.android.reader.pdf.annotation.AnnotationManager getAnnotationService() {
        return pdf.getAnnotationService();
    }

    /** Gives the icon of a note made with an app icon (the note's EX_ICON names it). */
    public void setExNoteIconFactory(udk.android.reader.pdf.ImageAnnotationData.ImageLoader factory) {
        pdf.exNoteIconFactory = factory;
        postInvalidate();
    }
}
