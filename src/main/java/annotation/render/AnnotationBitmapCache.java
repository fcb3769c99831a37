/*
 * Renders icon bitmaps from PDF-style path operators at the configured no-zoom scale, caches them,
 * and hands out tinted copies. getBitmap reads an icon's bounds and operator text, sizes a bitmap
 * from the bounds times the zoom rate, and replays move, curve, line, fill and stroke operators
 * onto it. Bitmaps are kept per icon name until the configured zoom rate changes. tintBitmap
 * copies a cached icon and multiplies it by a color. getInstance returns one shared instance.
 */
package annotation.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

import common.CollectionHelper;
import udk.android.reader.env.LibConfiguration;
import app.android.util.RegexUtil;

public final class AnnotationBitmapCache {
    /**
     * DEFAULT_ZOOMRATE
     */
    public float zoom;
    /**
     * Uses MULTIPLY mode, set in the constructor; only tintBitmap draws with it.
     */
    public Paint paint = new Paint();
    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Created lazily by getInstance, which takes no lock, so first calls made at the same time
     * from several threads may each create an instance.
     */
    public static AnnotationBitmapCache instance;

    public AnnotationBitmapCache() {

        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Returns the instance for this class.
     *
     * @return The instance for this class.
     */
    public static AnnotationBitmapCache getInstance() {

        if (instance == null) {
            instance = new AnnotationBitmapCache();
        }
        return instance;
    }

    /**
     * Gets the bitmap.
     *
     * @param i The icon name.
     * @return Bitmap
     */
    public Bitmap getBitmap(String i) {

        Bitmap bitmap;
        // Lookup and rendering run under the instance lock, so concurrent callers wait instead of
        // rendering the same icon twice; the nested lock on the same object is reentrant.
        synchronized (this) {
            // A change in the configured rate makes every cached bitmap the wrong size, so all are
            // recycled and dropped. The field starts at 0, so the first call also clears the empty
            // cache unless the rate is 0.
            if (this.zoom != LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE) {
                synchronized (this) {
                    for (Bitmap b : bitmapCache.values()) {
                        b.recycle();
                    }
                    bitmapCache.clear();
                }
            }
            this.zoom = LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE;
            bitmap = bitmapCache.get(i);
            String[] sArr;
            if (bitmap == null) {
                PageTextRect pageTextRect = (PageTextRect) NoteAnnotation.ICON_STREAMS.get(i);
                RectF rectF = pageTextRect.bounds;
                // The size is the bounds times the zoom rate, truncated: bounds 20 by 24 at rate
                // 1.5 give a 30 by 36 bitmap.
                bitmap = Bitmap.createBitmap((int) (rectF.width() * LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE), (int) (rectF.height() * LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                // The path coordinates grow upward from the bottom. Translating by the height and
                // then scaling y by minus one maps y = 0 onto the bottom row of the bitmap.
                canvas.translate(0, bitmap.getHeight());
                float f = LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE;
                canvas.scale(1.0f * f, f * -1.0f);
                Paint paint2 = new Paint();
                Paint paint3 = new Paint();
                sArr = new String[]{"Note", "Comment"};
                // Note and Comment icons are drawn with hard edges; every other icon is
                // antialiased.
                if (!CollectionHelper.contains(i, sArr)) {
                    paint2.setAntiAlias(true);
                    paint3.setAntiAlias(true);
                }
                paint2.setStyle(Paint.Style.STROKE);
                // Strokes use opaque black (0xFF000000) and fills use opaque white (-1), so
                // tintBitmap's multiply leaves outlines black and turns fills into the tint color.
                paint2.setColor(-16777216);
                paint3.setStyle(Paint.Style.FILL);
                paint3.setColor(-1);
                ArrayList<Float> arrayList = new ArrayList<Float>();
                Path path = null;
                // Number tokens build up as operands, and each operator token uses them and then
                // clears them. For example, "10 20 m 30 40 l S" does moveTo(10,20), lineTo(30,40),
                // then strokes the path.
                for (String str : pageTextRect.text.split("\\s")) {
                    if (!RegexUtil.testEquals(str, "[0-9\\.\\-]+")) {
                        // Asterisks are stripped, so "f*" is handled the same as "f".
                        String replace = str.replace("*", "");
                        if ("m".equals(replace)) {
                            if (path == null) {
                                path = new Path();
                            }
                            path.moveTo(arrayList.get(0).floatValue(), arrayList.get(1).floatValue());
                        } else if ("c".equals(replace)) {
                            path.cubicTo(arrayList.get(0).floatValue(), arrayList.get(1).floatValue(), arrayList.get(2).floatValue(), arrayList.get(3).floatValue(), arrayList.get(4).floatValue(), arrayList.get(5).floatValue());
                        } else if ("l".equals(replace)) {
                            path.lineTo(arrayList.get(0).floatValue(), arrayList.get(1).floatValue());
                        } else if (!"h".equals(replace)) {
                            if ("B".equals(replace)) {
                                canvas.drawPath(path, paint3);
                                canvas.drawPath(path, paint2);
                            } else if ("S".equals(replace) || "s".equals(replace)) {
                                canvas.drawPath(path, paint2);
                            } else if ("f".equals(replace.toLowerCase())) {
                                canvas.drawPath(path, paint3);
                            }
                        }
                        arrayList.clear();
                    } else {
                        arrayList.add(Float.parseFloat(str));
                    }
                }
                canvas.restore();
                // Kept under the exact icon name passed in.
                this.bitmapCache.put(i, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns null for names not in ICON_NAMES, using a case-insensitive check. Otherwise it tints
     * a mutable copy, so the cached bitmap stays unchanged. Multiply mode means white pixels take
     * the color and black ones stay black: with red 0xFFFF0000, a white fill turns red.
     */
    public final Bitmap tintBitmap(int i, String i2) {
        String[] values = NoteAnnotation.ICON_NAMES;
        boolean ignoreCase = true;
        if (!CollectionHelper.contains(i2, values, ignoreCase)) {
            return null;
        }
        Bitmap bitmap = getBitmap(i2);
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        this.paint.setColor(i);
        canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), this.paint);
        return copy;
    }
}
