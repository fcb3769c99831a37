package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import stroke.SpriteCallback;
import app.ui.styles.ThemeStyleables;

/**
 * A View that hosts a canvas session. When attached, it reloads state saved under the session's
 * save directory.
 */
public class CanvasView extends View implements CanvasContract {
    public CanvasViewSession engine;
    public SpannableStringBuilder textBuffer;
    public Mode mode;
    public EditText textEditor;
    public ArrayList<CanvasObject> objectList;
    public LinkedList<CanvasAction> pendingActions;
    public SpannableStringBuilder pendingText;
    public OnChangeListener changeListener;
    public ToolSettings toolSettings;
    public int drawingMode = 1;
    public Object[] spanCache = new Object[7];
    public boolean editing = false;
    public boolean cacheKept = false;
    public boolean selecting = false;
    public boolean drawEnabled = true;
    public boolean dragging = false;
    public ViewCallback viewCallback = new ViewCallback();
    public boolean hasPendingChanges = false;
    public DrawListener drawListener = null;
    public View.OnHoverListener hoverListener = null;
    public boolean changed = false;

    /**
     * Receives whether undo and redo are currently possible. It is called after every attach that
     * passes the cacheKept check.
     */
    public interface DualBooleanCallback {
        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }

    // Restores the saved canvas contents when a restore is pending.
    @Override
    public final void onAttachedToWindow() {
        if (!this.cacheKept) {
            return;
        }
        this.init();
        this.resizeCanvas();
        CanvasSession session = this.engine;
        // Pending sprites are dropped so only restored content ends up in the scene.
        if (session.pendingSprites != null) {
            session.pendingSprites.clear();
            session.pendingSprites = null;
        }
        String sDir = session.viewportHelper.saveDirectory;
        // The directory is named after saveId in decimal, so 42 gives "<saveDirectory>/42".
        String sUri = String.valueOf(session.saveId);
        File dir = new File(sDir, sUri);
        // a read shorter than expected leaves the saved files in place and skips the restore
        restore:
        if (dir.exists()) {
            byte[] parseByteData = null;
            File SPRITES_FILE = new File(dir, "sprites.raw");
            FileInputStream is = null;
            try {
                is = new FileInputStream(SPRITES_FILE);
                // available() sizes the buffer for the whole file, and a shorter read aborts the
                // restore.
                int available = is.available();
                parseByteData = new byte[available];
                if (is.read(parseByteData) != available) {
                    // Leaving the block here skips parsing, onEnabledChanged and deleting the
                    // directory, so the saved files stay on disk. The history callback and the
                    // flag resets below still run.
                    break restore;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            byte[] fixedStrokeImg = null;
            File FIXED_STROKE_FILE = new File(dir, "fixedStroke.png");
            is = null;
            try {
                is = new FileInputStream(FIXED_STROKE_FILE);
                // The file length is cast to int, and a read of fewer bytes aborts the restore.
                int length = (int) FIXED_STROKE_FILE.length();
                fixedStrokeImg = new byte[length];
                if (is.read(fixedStrokeImg) != length) {
                    break restore;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            byte[] fixedStrokeImg2 = null;
            File FIXED_STROKE_FILE2 = new File(dir, "fixedStroke2.png");
            is = null;
            try {
                is = new FileInputStream(FIXED_STROKE_FILE2);
                int length = (int) FIXED_STROKE_FILE2.length();
                fixedStrokeImg2 = new byte[length];
                if (is.read(fixedStrokeImg2) != length) {
                    break restore;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            File[] iListFiles = dir.listFiles(new RawFileFilter());
            // Natural ordering keeps numbered files in numeric order, so "2" comes before "10".
            // The counter i pairs the n-th image record with the n-th file.
            Arrays.sort(iListFiles, new NaturalOrderComparator());
            List<ByteBuffer> livBuffer = new Vector<>();
            if (iListFiles != null) {
                for (File file : iListFiles) {
                    is = null;
                    try {
                        is = new FileInputStream(file);
                        // The buffer is exactly the file size, and a short read aborts the whole
                        // restore.
                        ByteBuffer livBuf = ByteBuffer.allocate((int) file.length());
                        int readBytes = is.read(livBuf.array());
                        if (readBytes == livBuf.array().length) {
                            livBuffer.add(livBuf);
                        } else {
                            break restore;
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The scene is emptied before anything restored is added.
            session.sceneData.reset();
            session.sceneData.reset();
            if (fixedStrokeImg != null) {
                byte[] data = fixedStrokeImg;
                BitmapCache bC = session.sceneData;

                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length);
                bC.releaseBitmap();
                bC.invalidate();
                bC.sprites = new LinkedList<>();
                if (decodeByteArray != null && bC.fixedLayer != null)
                    bC.fixedBitmap.recycle();

                if (decodeByteArray != null) {
                    try {
                        // Copying into a new ARGB_8888 bitmap gives a mutable bitmap in a known
                        // config, whatever the decoder returned.
                        bC.fixedBitmap = Bitmap.createBitmap(decodeByteArray.getWidth(), decodeByteArray.getHeight(), Bitmap.Config.ARGB_8888);
                        if (bC.fixedBitmap != null) new Canvas(bC.fixedBitmap).drawBitmap(decodeByteArray, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // When this second image exists it runs the same reset and overwrites fixedBitmap, so
            // its content replaces whatever the first image set.
            if (fixedStrokeImg2 != null) {
                byte[] data = fixedStrokeImg2;
                BitmapCache bC = session.sceneData;

                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length);
                bC.releaseBitmap();
                bC.invalidate();
                bC.sprites = new LinkedList<>();
                if (decodeByteArray != null && bC.fixedLayer != null)
                    bC.fixedBitmap.recycle();

                if (decodeByteArray != null) {
                    try {
                        bC.fixedBitmap = Bitmap.createBitmap(decodeByteArray.getWidth(), decodeByteArray.getHeight(), Bitmap.Config.ARGB_8888);
                        if (bC.fixedBitmap != null) new Canvas(bC.fixedBitmap).drawBitmap(decodeByteArray, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            BitmapCache bC = session.sceneData;

            int i = 0;

            // Sprite data is required. Without it this throws after the fixed layer has already
            // been reset.
            if (parseByteData == null)
                throw new NullPointerException("parseByteData is null");
            // ByteBuffer defaults to big-endian, so the saved ints and floats must have been
            // written in that order.
            ByteBuffer buffer = ByteBuffer.allocate(parseByteData.length);
            if (buffer != null) {
                buffer.put(parseByteData);
                buffer.rewind();

                // The header holds this tag, a name length and the name bytes, which are skipped.
                // If the first int differs, no records are read but the directory is still
                // deleted.
                if (-65535 == buffer.getInt()) {
                    int fileNameSize = buffer.getInt();
                    byte[] fileNameBytes = new byte[fileNameSize];
                    buffer.get(fileNameBytes, 0, fileNameSize);

                    // canvas size record
                    if (-65534 == buffer.getInt()) {
                        int viewportW = buffer.getInt();
                        int viewportH = buffer.getInt();
                        // Density values here and in the records are read only to advance the
                        // position.
                        @SuppressWarnings("unused")
                        double canvasDensity = buffer.getDouble();

                        // Sizes of zero or less are clamped to 1 so the draw area is never empty.
                        if (viewportW <= 0) viewportW = 1;
                        if (viewportH <= 0) viewportH = 1;

                        Rect area = new Rect(0, 0, viewportW, viewportH);
                        session.onDrawArea(area);
                    }

                    StrokeSprite.Type[] strokeTypeValues = StrokeSprite.Type.values();
                    StrokeSprite.ThicknessParameter[] thicknessParameterValues = StrokeSprite.ThicknessParameter.values();
                    StrokeSprite.InputMethod[] inputMethodValues = StrokeSprite.InputMethod.values();

                    // This tag picks the next section. If it does not open sprite records, the
                    // same value is tested for the fixed stroke section.
                    int tag = buffer.getInt();
                    // sprite records
                    if (-65533 == tag) {
                        // The loop stops once fewer than 4 bytes remain, too few for another int
                        // tag. With capacity 100, position 96 continues and reads bytes 96..99,
                        // while position 97 stops.
                        while (buffer.position() < buffer.capacity() - 3) {
                            tag = buffer.getInt();
                            if (-65532 == tag) {
                                // The stored ordinals index into values(), so an out-of-range
                                // number throws ArrayIndexOutOfBoundsException and aborts the
                                // restore.
                                StrokeSprite.Type strokeSpriteType = strokeTypeValues[buffer.getInt()];

                                // A stroke record holds brush id, thickness ordinal, input
                                // ordinal, height, visible flag, locked flag, stack index, point
                                // count and density, followed by the point list.
                                int penBrushId = buffer.getInt();
                                StrokeSprite.ThicknessParameter strokeHeightType =
                                        thicknessParameterValues[buffer.getInt()];
                                StrokeSprite.InputMethod inputMethod = inputMethodValues[buffer.getInt()];

                                int strokeHeightValue = buffer.getInt();

                                boolean strokeVisible = buffer.getInt() != 0;

                                boolean strokeLocked = buffer.getInt() != 0;
                                int strokeIndex = buffer.getInt();

                                int pointCount = buffer.getInt();

                                double canvasDensity = buffer.getDouble();

                                session.pageState.getClass();
                                StrokeSprite sprite = new StrokeSprite();
                                sprite.initialize();
                                sprite.setup(strokeSpriteType, strokeHeightType, inputMethod,
                                        strokeHeightValue, penBrushId, pointCount);
                                SpriteCallback cb_sprite = new SpriteCallback(sprite);
                                sprite.attach(cb_sprite, new StrokeDefaults(), new ThemeStyleables());
                                sprite.stackIndex = strokeIndex;
                                if (inputMethod == StrokeSprite.InputMethod.Hand) {
                                    sprite.widthFactor = session.viewportHelper.handWidthFactor;
                                    sprite.pressureFactor = session.viewportHelper.handPressureFactor;
                                } else {
                                    // For non-hand input, the viewport's currentType picks the
                                    // zenbrush or pen factors, not the type read for this stroke.
                                    sprite.widthFactor = (session.viewportHelper.currentType == StrokeSprite.Type.Zenbrush) ? session.viewportHelper.zenbrushWidthFactor : session.viewportHelper.penWidthFactor;
                                    sprite.pressureFactor = (session.viewportHelper.currentType == StrokeSprite.Type.Zenbrush) ? session.viewportHelper.zenbrushPressureFactor : session.viewportHelper.penPressureFactor;
                                }

                                // The sprite joins the scene before its flags and points are
                                // applied.
                                bC.addSprite(sprite, false);
                                sprite.visible = strokeVisible;
                                sprite.setLocked(strokeLocked);
                                int pointInfoCount = buffer.getInt();
                                boolean isPoint = false;
                                // Each point takes three floats, 12 bytes, so 5 points use 60
                                // bytes.
                                for (int j = 0; j < pointInfoCount; j++) {
                                    float pointInfoX = buffer.getFloat();
                                    float pointInfoY = buffer.getFloat();
                                    float pointInfoZ = buffer.getFloat();
                                    isPoint = sprite.addPoint(pointInfoX, pointInfoY, pointInfoZ, 0, false);
                                    if (isPoint) sprite.setChanged(true);
                                }

                                // Only strokes with points are finished and drawn. An empty stroke
                                // stays in the scene unfinished.
                                if (pointInfoCount > 0) {
                                    sprite.finish();
                                    sprite.finished = true;
                                    bC.invalidate();
                                    bC.drawSprite(0, sprite);
                                }
                            } else if (-65531 == tag) {
                                // An image record holds start and end points as floats, then
                                // angle, visible flag, stack index, alpha, density and a
                                // length-prefixed path.
                                float startPointX = buffer.getFloat();
                                float startPointY = buffer.getFloat();
                                android.graphics.PointF startPoint = new android.graphics.PointF(startPointX, startPointY);
                                float endPointX = buffer.getFloat();
                                float endPointY = buffer.getFloat();
                                android.graphics.PointF endPoint = new android.graphics.PointF(endPointX, endPointY);

                                int rotateAngle = buffer.getInt();

                                boolean imageVisible = buffer.getInt() != 0;

                                int stackIndex = buffer.getInt();

                                int alpha = buffer.getInt();

                                double canvasDensity = buffer.getDouble();

                                int filePathLen = buffer.getInt();
                                byte[] filePathByte = new byte[filePathLen];
                                buffer.get(filePathByte, 0, filePathLen);

                                // The path and the strings below are decoded with the platform
                                // default charset.
                                String filePath = new String(filePathByte);

                                session.pageState.getClass();
                                ImageObject imageSprite = new ImageObject();
                                // The end point is truncated to int, so 10.7 becomes 10.
                                imageSprite.configure((float) startPoint.x, (float) startPoint.y, (int) endPoint.x, (int) endPoint.y, alpha);
                                ObjectCallback callback = new ObjectCallback(imageSprite);
                                ObjectCallback callback2 = new ObjectCallback(imageSprite);
                                ObjectDefaults defaults = new ObjectDefaults();
                                imageSprite.attach(callback, callback2, defaults);
                                // An image record gets a bitmap only while an unused raw file
                                // remains. Records beyond the file count are not added to the
                                // scene, but their bytes have already been read, so parsing stays
                                // aligned.
                                if (i <= livBuffer.size() - 1) {
                                    bC.addSprite(imageSprite, false);
                                    ByteBuffer livBuff = livBuffer.get(i++);
                                    livBuff.rewind();
                                    // Each raw file starts with width and then height as ints,
                                    // because Java evaluates arguments left to right. The pixel
                                    // bytes follow, and copyPixelsFromBuffer reads from the
                                    // current position. A 10 by 10 image needs 400 pixel bytes, so
                                    // the file must be at least 408 bytes.
                                    Bitmap mSrcImg = Bitmap.createBitmap(livBuff.getInt(), livBuff.getInt(),
                                            Bitmap.Config.ARGB_8888);
                                    mSrcImg.copyPixelsFromBuffer(livBuff);
                                    imageSprite.setBitmap(mSrcImg);
                                    imageSprite.setRotation(rotateAngle);
                                    imageSprite.visible = imageVisible;
                                    imageSprite.stackIndex = stackIndex;
                                    imageSprite.filePath = filePath;
                                }
                            } else if (-65530 == tag) {
                                // A text record holds the bounds, size, color, visible flag,
                                // style, stack index, type, and then the text, font name and
                                // alignment as length-prefixed bytes, followed by density.
                                int left = buffer.getInt();
                                int top = buffer.getInt();
                                int right = buffer.getInt();
                                int bottom = buffer.getInt();
                                Rect boundary = new Rect(left, top, right, bottom);

                                int size = buffer.getInt();
                                int color = buffer.getInt();

                                boolean textVisible = buffer.getInt() != 0;

                                int textStyle = buffer.getInt();
                                int stackIn = buffer.getInt();
                                int textType = buffer.getInt();

                                int textLength = buffer.getInt();
                                byte[] textBytes = new byte[textLength];
                                buffer.get(textBytes, 0, textLength);
                                String text = new String(textBytes);

                                int fontLength = buffer.getInt();
                                byte[] fontNameBytes = new byte[fontLength];
                                buffer.get(fontNameBytes, 0, fontLength);
                                String fontName = new String(fontNameBytes);

                                int alignLength = buffer.getInt();
                                byte[] alignValueBytes = new byte[alignLength];
                                buffer.get(alignValueBytes, 0, alignLength);
                                String alignValue = new String(alignValueBytes);

                                double canvasDensity = buffer.getDouble();

                                Object fontCache = FontSpan.cache;
                                session.hostView.getContext();
                                FontSpan mSpenFontSpan = new FontSpan(fontName);

                                SpannableStringBuilder mSpanBuffer =
                                        new SpannableStringBuilder(text);

                                mSpanBuffer.setSpan(new ForegroundColorSpan(color), 0,
                                        mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                // The stored size is multiplied by 4 to give pixels, so 12 becomes
                                // 48.
                                mSpanBuffer.setSpan(new AbsoluteSizeSpan(size * 4), 0,
                                        mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                mSpanBuffer.setSpan(mSpenFontSpan, 0, mSpanBuffer.length(),
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                // Values 1 to 7 combine bold (1), italic (2) and underline (4), so
                                // 6 gives italic plus underline. 0 and any other value leave the
                                // text plain.
                                switch (textStyle) {
                                    case 1:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 2:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 3:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 4:
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 5:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 6:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 7:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                }
                                SpannableStringBuilder newText = mSpanBuffer;
                                Layout.Alignment align;
                                // Any other string, including an empty one, maps to
                                // ALIGN_OPPOSITE.
                                if (alignValue.equalsIgnoreCase("ALIGN_NORMAL")) {
                                    align = Layout.Alignment.ALIGN_NORMAL;
                                } else if (alignValue.equalsIgnoreCase("ALIGN_CENTER")) {
                                    align = Layout.Alignment.ALIGN_CENTER;
                                } else {
                                    align = Layout.Alignment.ALIGN_OPPOSITE;
                                }


                                session.viewportHelper.getClass();
                                TextObject textSprite = session.pageState.createText(
                                        boundary.width(), boundary.height(), textType, newText,
                                        align);
                                textSprite.stackIndex = stackIn;
                                bC.addSprite(textSprite, false);

                                textSprite.setText(newText, new PointF(boundary.left, boundary.top),
                                        boundary.width(), boundary.height(), align, true);

                                textSprite.visible = textVisible;
                            } else if (-65529 == tag || -65522 == tag) {
                                break;
                            }
                        }
                    }

                    // fixed stroke records
                    if (-65529 == tag) {
                        while (buffer.position() < buffer.capacity() - 3) {
                            tag = buffer.getInt();
                            if (-65522 == tag) {
                                break;
                            } else if (-65524 == tag) {
                                // An entry is a marker, an index and two doubles. With a different
                                // marker only that int is consumed and scanning resumes at the
                                // next int.
                                if (-65528 == buffer.getInt()) {
                                    int mFixedStrokeKey = buffer.getInt();
                                    double canvasDensity = buffer.getDouble();
                                    canvasDensity = buffer.getDouble();

                                    int eVsize = session.sceneData.sprites.size();
                                    // Only an index inside the current sprite list creates an
                                    // entry. -1 or a too-large index is skipped after its bytes
                                    // are consumed, so the entries refer to sprites added above in
                                    // file order.
                                    if (mFixedStrokeKey != -1 && mFixedStrokeKey < eVsize) {
                                        bC.undoEntries.add(
                                                new IndexHolder(bC.sprites.get(mFixedStrokeKey), bC));

                                    }
                                }
                            } else if (-65523 == tag) {
                                if (-65528 == buffer.getInt()) {
                                    int mFixedStrokeKey2 = buffer.getInt();
                                    double canvasDensity = buffer.getDouble();
                                    canvasDensity = buffer.getDouble();

                                    int eVsize = session.sceneData.sprites.size();
                                    if (mFixedStrokeKey2 != -1 && mFixedStrokeKey2 < eVsize) {
                                        bC.redoEntries.add(
                                                new IndexHolder(bC.sprites.get(mFixedStrokeKey2), bC));

                                    }
                                }
                            }
                        }
                    }
                }

                buffer.clear();
            }
            // This is reached only when every file read completed.
            session.onEnabledChanged(true);
            // Delete results are ignored. Removing the files first lets dir.delete succeed, since
            // a directory that still holds files is not removed, so a restore happens once.
            File files[] = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            dir.delete();
        }
        // Listeners get the undo/redo state even when the restore was skipped or aborted.
        DualBooleanCallback historyCallback = this.engine.historyCallback;
        if (historyCallback != null) {
            historyCallback.onHistoryChanged(this.engine.sceneData.canUndo(), this.engine.sceneData.canRedo());
        }
        this.cacheKept = false;
        this.dragging = false;
        // The superclass runs only after restoring finishes.
        super.onAttachedToWindow();
    }

}
