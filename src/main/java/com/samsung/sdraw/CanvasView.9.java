package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.samsung.spensdk.SCanvasView;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Hosts the drawing engine: it draws the engine's content, overlays scrollbars, keeps zoom in step
 * with layout, and frees the engine's bitmaps and files when detached.
 */
public class CanvasView extends View implements CanvasContract {
    public ArrayList<CanvasObject> objectList;
    public boolean boundsInitialized;
    public DrawContext zoomController;
    public Rect clipRect = new Rect();
    public Rect fallbackRect = new Rect();
    public boolean isRotated = false;
    public boolean isVisible = true;
    public boolean dirty = false;
    public Rect bounds;
    public String fontDirectory = "/system/fonts/";
    public boolean modified;
    public ContentListener initializeFinishListener;
    public boolean cacheKept = false;
    public int defaultTextSize = 10;
    public boolean fadingIn = false;
    public boolean allowResize = false;
    public int scrollbarAlpha = 0;
    public boolean drawEnabled = true;
    public boolean zoomEnabled = true;
    public ArrayList<ArrayList<Integer>> pointGroups;
    public boolean changed = false;
    public int savedWidth = 0;

    public int lastAction;
    public int activePointer;

    public EditText textEditor;
    public SettingHost engine;
    public SettingView settingView;
    public HoverHolder hoverHelper;
    public SpannableStringBuilder textBuffer;
    public SpannableStringBuilder pendingText;
    public int savedHeight = 0;
    public LinkedList<DrawingObject> actionHistory;
    public View.OnHoverListener hoverListener = null;
    public int mode = 0;
    public boolean isDragging;
    public PenSettings currentPenSettings;

    public static final class HoverHolder {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener hoverForwarder = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View v, MotionEvent event) {
                if (HoverHolder.this.hoverListener != null) {
                    return HoverHolder.this.hoverListener.onHover(v, event);
                }
                return false;
            }
        };
    }

    public interface ContentListener {
    }

    @Override
    public final void onDetachedFromWindow() {
        StrokeSettings settings = this.engine.strokeSettings;
        if(settings.savePath != null) {
            File saveDir = new File(settings.savePath);
            String[] names = saveDir.list();
            boolean deleteFailed = false;
            if(names != null) {
                for(String name : names) {
                    // Names are appended straight onto savePath, so savePath is expected to end
                    // with a separator.
                    File file = new File(settings.savePath + name);
                    // Stops at the first file that cannot be deleted, so the remaining files are
                    // left in place.
                    if(file.exists() && !file.delete()) {
                        deleteFailed = true;
                        break;
                    }
                }
            }

            // The folder itself is only removed once all of its files are gone
            if(!deleteFailed) {
                saveDir.delete();
            }
        }

        StatFs stat = new StatFs("/mnt/sdcard");
        // Both values are cast to long before multiplying. For example, 1,000,000 blocks of 4096
        // bytes is 4,096,000,000 bytes, which would overflow an int; the result here is about 3906
        // MB.
        long freeMegabytes = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize() / 1048576L;
        // The memo is saved only with more than 30 MB free. The same threshold sets cacheKept
        // below.
        if(freeMegabytes > 30L) {
            this.engine.saveMemo(false);
        }

        CanvasSettingHost host = this.engine;
        BitmapCache cache = host.sceneData;
        if(cache != null) {
            for(ScaledBitmapCanvas imageCanvas : cache.canvases) {
                Bitmap bitmap;
                if ((bitmap = imageCanvas.bitmap) != null) {
                    bitmap.recycle();
                }

                // References are cleared after recycling so nothing can draw into a recycled
                // bitmap.
                imageCanvas.bitmap = null;
                imageCanvas.canvas = null;
            }
            cache.canvases.clear();
            cache.clearCaches();
            BitmapCacheWriter writer;
            if((writer = cache.cacheWriter) != null && writer.owner.savePath != null) {
                File[] files = new File(writer.owner.savePath).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The .nomedia marker is kept so the folder stays hidden from the media
                        // scanner.
                        if (!file.getName().equalsIgnoreCase(".nomedia")) {
                            file.delete();
                        }
                    }
                }
                // The writer is interrupted only after its output files have been removed.
                writer.interrupt();
            }
            BitmapDrawable drawable;
            if((drawable = cache.pageDrawable) != null && !drawable.getBitmap().isRecycled()) {
                cache.pageDrawable.getBitmap().recycle();
            }

            if((drawable = cache.overlayDrawable) != null && !drawable.getBitmap().isRecycled()) {
                cache.overlayDrawable.getBitmap().recycle();
            }

            if((drawable = cache.cursorDrawable) != null && !drawable.getBitmap().isRecycled()) {
                cache.cursorDrawable.getBitmap().recycle();
            }

            cache.pageDrawable = null;
            cache.overlayDrawable = null;
            cache.cursorDrawable = null;
            Bitmap cachedBitmap;
            if((cachedBitmap = cache.frameBitmap) != null) {
                cachedBitmap.recycle();
                cache.frameBitmap = null;
            }

            if((cachedBitmap = cache.tempBitmap) != null) {
                cachedBitmap.recycle();
                cache.tempBitmap = null;
            }

            cache.cacheCanvas = null;
        }

        // These host references are cleared even when there was no cache to release.
        host.sceneData = null;
        host.eventListener = null;
        host.pageState = null;
        host.renderer = null;
        this.textEditor = null;
        if(freeMegabytes > 30L) {
            this.cacheKept = true;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if(this.engine != null && this.engine.invalidateEnabled) {
            canvas.save();
            // Clipping to the padded area and then translating puts content coordinate (0,0) at
            // the inner top-left corner.
            Rect clip = new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
            canvas.clipRect(clip);
            canvas.translate((float)this.getPaddingLeft(), (float)this.getPaddingTop());
            if(this.zoomController == null) {
                this.zoomController = new DrawContext(this.getContext(), this.bounds, new Rect());
            }

            SettingHost engine = this.engine;
            if(engine == null) {
                canvas.restore();
                throw null;
            } else {
                if(engine.eventListener == null) {
                    engine.eventListener = new PenBase();
                }

                this.engine.eventListener.setSuppressLayers(this.zoomController.suppressLayers);
                engine = this.engine;
                PenBase listener = engine.eventListener;
                if(listener != null) {
                    // The base matrix is applied only when it is not identity. Its save/restore
                    // keeps it from affecting the scrollbars drawn later.
                    if(!engine.baseMatrix.equals(CanvasSettingHost.IDENTITY_MATRIX)) {
                        canvas.save();
                        canvas.concat(engine.baseMatrix);
                        engine.eventListener.onDraw(engine, canvas);
                        canvas.restore();
                    } else {
                        engine.eventListener.onDraw(engine, canvas);
                    }
                }
                // This matches the save above, so the scrollbars are drawn in view coordinates
                // without the padding offset.
                canvas.restore();

                // Scrollbars are skipped in mode 2. Mode 0 uses the fading alpha and mode 1 draws
                // them fully opaque.
                if(this.mode != 2 && this.drawEnabled && this.zoomEnabled) {
                    canvas.save();
                    // Fade-in raises alpha by 20 each frame, capped at 255, and invalidates to
                    // request the next frame. From 0 it reaches the cap on the 13th frame.
                    if(this.fadingIn && !this.allowResize) {
                        this.scrollbarAlpha += 20;
                        if(this.scrollbarAlpha >= 255) {
                            this.scrollbarAlpha = 255;
                        }

                        this.invalidate();
                    }

                    // Fade-out takes priority over fade-in. Once alpha reaches 0, allowResize is
                    // cleared, which stops the invalidation loop.
                    if(this.allowResize) {
                        this.fadingIn = false;
                        this.scrollbarAlpha -= 20;
                        if(this.scrollbarAlpha <= 0) {
                            this.scrollbarAlpha = 0;
                            this.allowResize = false;
                        }

                        this.invalidate();
                    }

                    Paint paint = new Paint();
                    paint.setColor(-12303292);
                    if(this.mode == 0) {
                        paint.setAlpha(this.scrollbarAlpha);
                    } else if(this.mode == 1) {
                        paint.setAlpha(255);
                    }

                    float zoomRatio = 1.0F;
                    if(this.zoomController != null) {
                        zoomRatio = this.zoomController.getZoomRatio();
                    }

                    int length = 0;
                    // With a zero zoom ratio the bar length stays 0.
                    if(zoomRatio != 0.0F) {
                        // Example: width 800, defaultTextSize 10, bounds width 800 and zoom 2 give
                        // 800*790/1600 = 395.
                        length = this.getWidth() * (this.getWidth() - this.defaultTextSize);
                        length = (int)((float)length / ((float)this.bounds.width() * zoomRatio));
                    }

                    RectF horizontalBar = new RectF(0.0F, (float)(this.getBottom() - this.defaultTextSize), (float)length, (float)this.getBottom());
                    int offset = 0;
                    if(this.zoomController != null) {
                        // Example: with the same values and scrollX 400, the offset is
                        // 790*400/1600 = 197.
                        offset = (int)((float)(this.getWidth() - this.defaultTextSize) * this.zoomController.getScrollX() / ((float)this.bounds.width() * zoomRatio));
                    }

                    horizontalBar.offset((float)(-offset), 0.0F);
                    canvas.drawRoundRect(horizontalBar, 5.0F, 5.0F, paint);
                    length = 0;
                    if(zoomRatio != 0.0F) {
                        length = this.getHeight() * (this.getHeight() - this.defaultTextSize);
                        length = (int)((float)length / ((float)this.bounds.height() * zoomRatio));
                    }

                    RectF verticalBar = new RectF((float)(this.getRight() - this.defaultTextSize), 0.0F, (float)this.getRight(), (float)length);
                    offset = 0;
                    if(this.zoomController != null) {
                        offset = (int)((float)(this.getHeight() - this.defaultTextSize) * this.zoomController.getScrollY() / ((float)this.bounds.height() * zoomRatio));
                    }

                    verticalBar.offset(0.0F, (float)(-offset));
                    canvas.drawRoundRect(verticalBar, 5.0F, 5.0F, paint);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public final void onLayout(boolean layoutChanged, int left, int top, int right, int bottom) {
        super.onLayout(layoutChanged, left, top, right, bottom);
        if(layoutChanged) {
            if(this.zoomController != null) {
                DrawContext zoom = this.zoomController;
                int viewLeft = left - this.getPaddingLeft();
                int viewTop = top - this.getPaddingTop();
                int viewRight = right - this.getPaddingRight();
                int viewBottom = bottom - this.getPaddingBottom();
                zoom.viewWidth = viewRight - viewLeft;
                zoom.viewHeight = viewBottom - viewTop;
                zoom.viewRect.set(0, 0, zoom.viewWidth, zoom.viewHeight);
                zoom.matrix.reset();
                zoom.getTransform().mapRect(new RectF(0.0F, 0.0F, zoom.contentRect.width(), zoom.contentRect.height()));
                zoom.applyTransform(zoom.getTransform());

                // A zero-width content rect would divide by zero, so the scale resets to 1.
                if(zoom.contentRect.width() == 0) {
                    zoom.scale = 1.0F;
                } else {
                    // Uses the larger ratio so the content covers the view. For a 800x600 view and
                    // 400x400 content, max(2, 1.5) = 2.
                    zoom.scale = zoom.scale * Math.max((float)zoom.viewWidth / (float)zoom.contentRect.width(), (float)zoom.viewHeight / (float)zoom.contentRect.height());
                }

                // Clamping is applied after the scale changes.
                zoom.clampScale();
            }

            if(this.engine != null) {
                Rect layoutBounds = new Rect(this.bounds);
                SettingHost engine = this.engine;
                if(engine.eventListener != null) {
                    Rect localBounds = new Rect(layoutBounds);
                    localBounds.offset(-localBounds.left, -localBounds.top);
                    StrokeSettings settings = engine.strokeSettings;
                    settings.layoutRect = new Rect(layoutBounds);
                    settings = engine.strokeSettings;
                    settings.contentRect = new Rect(layoutBounds);
                    // Any pen action in progress is cancelled after both rects are replaced.
                    engine.eventListener.cancel(engine);
                }
            }

            // The first pass sets up size, zoom and text. Later passes only react to orientation
            // changes.
            if(!this.dirty) {
                int width;
                int height;
                // A saved size is used for a single layout and then discarded.
                if(this.changed) {
                    this.changed = false;
                    width = this.savedWidth;
                    height = this.savedHeight;
                } else {
                    width = right - left;
                    height = bottom - top;
                }

                this.setViewSize(width, height);
                this.isRotated = this.isPortrait();
                // The portrait layout rect goes into clipRect and the landscape one into
                // fallbackRect.
                if(this.isRotated) {
                    this.clipRect = new Rect(0, 0, right - left, bottom - top);
                } else {
                    this.fallbackRect = new Rect(0, 0, right - left, bottom - top);
                }

                this.setMinZoom(1.0F);
                this.applyZoom(1.0F);
                // Records the orientation at setup so later layouts can detect a rotation.
                this.isDragging = this.isPortrait();
                this.initTextSpans();
                if(this.hoverHelper != null && this.hoverListener != null) {
                    this.hoverHelper.hoverListener = this.hoverListener;
                }

                if(this.initializeFinishListener != null) {
                    ((SCanvasView.InitializeFinishHandler) this.initializeFinishListener).onInitializeFinish();
                }
            } else if(this.engine != null) {
                boolean wasPortrait = this.isDragging;
                boolean portrait = this.isPortrait();
                if(wasPortrait != portrait) {
                    SettingHost engine = this.engine;
                    // In state 4 the keyboard is hidden first, and min zoom is updated only while
                    // visible.
                    if(engine.getState() == 4) {
                        hideKeyboard();
                        if(isVisible) {
                            updateMinZoom(right - left, bottom - top);
                        }
                    } else {
                        updateMinZoom(right - left, bottom - top);
                    }
                }

                this.engine.invalidateView();
            }

            AbstractSettingView settingView;
            if((settingView = this.settingView) != null) {
                settingView.updatePenSettingLayout(this.isPortrait(), true);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only once, on the first real size change. Bounds that were already set are kept.
        if(!this.boundsInitialized && (w != oldw || h != oldh)) {
            if(this.bounds == null) {
                // The right and bottom edges use getLeft() and getTop() plus the new size, minus
                // padding.
                this.bounds = new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getLeft() + w - this.getPaddingRight(), this.getTop() + h - this.getPaddingBottom());
            }

            this.boundsInitialized = true;
            this.resizeCanvas();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
