package hover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.PenSettings;
import com.samsung.sdraw.CanvasSession;
import com.samsung.sdraw.CanvasSettingHost;

import java.io.IOException;
import java.io.InputStream;

import control.PenTypes;
import kotlin.reflect.p_2;
import info.FillingInfo;
import info.PenInfo;
import info.TextInfo;

/**
 * Canvas-based icon generator for hover pointer icons.
 * Renders stroke previews, circles and recolored icon assets into bitmaps.
 */
public final class HoverIconCanvas extends CanvasView {

    /** Application context for resource access. */
    public Context context;

    /** SDK resource path for loading embedded icon assets. */
    public static String sdkResourcePath;

    /**
     * Constructs a HoverIconCanvas with the specified context.
     *
     * @param context the application context
     */
    public HoverIconCanvas(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Converts PenInfo to canvas pen settings.
     *
     * @param info PenInfo object to convert
     * @return pen settings instance or null if info is null
     */
    public static PenSettings toPenSettings(PenInfo info) {

        if (info == null) {
            return null;
        }

        PenSettings ss = new PenSettings();

        int penTypeIndex = PenTypes.toSettingIndex(info.penType);

        ss.setSelectedIndex(penTypeIndex);

        // Size is truncated, then clamped. For example, 0.7 becomes 1 and 2.9 becomes 2; 100
        // becomes 69 for index 4 and 72 otherwise. Index 4 stores the size through q and l, other
        // indexes through r with the index.
        int size = (int) info.size;
        if (size <= 0) size = 1;
        if (penTypeIndex == 4) {
            if (size > 69) size = 69;
            ss.setEraserSize(size);
            ss.setThickness(size);
        } else {
            if (size > 72) size = 72;
            ss.setThicknessAt(penTypeIndex, size);
        }

        // Alpha is the top byte, so 0x80FF0000 gives 128. The mask keeps the sign-extending shift
        // from producing a negative value.
        int alpha = (info.color >> 24) & 0xFF;

        ss.setAlpha(alpha);
        ss.setAlphaAt(penTypeIndex, alpha);

        ss.setColor(info.color);
        // Indexes 0 to 5 use their own color slot, except 4. Index 4 and out-of-range indexes use
        // slot 0. The stored color drops alpha: 0x80FF0000 stores 0xFF0000.
        int colorIndex = (penTypeIndex < 0 || penTypeIndex > 5)
                || penTypeIndex == 4
                ? 0
                : penTypeIndex;
        ss.colors[colorIndex] = info.color & 0x00FFFFFF;

        // Notify the settings listener of the change
        PenSettings.PenSettingsListener listener = ss.listener;
        // The listener, when set, must be a CanvasView.CanvasSettingsListener or the cast throws.
        if (listener != null) {
            ((CanvasView.CanvasSettingsListener) listener).onColorChanged();
        }

        return ss;
    }

    /**
     * Recolors white pixels with the specified color, keeping their alpha.
     *
     * @param color the color to apply to white pixels
     * @param bitmap the bitmap to modify
     */
    public static void tintTransparentPixels(int color, Bitmap bitmap) {
        // Only pixels whose RGB is exactly white are recolored. Their alpha is kept and the
        // color's alpha is ignored: 0x80FFFFFF with 0xFF00FF00 becomes 0x8000FF00. The bitmap must
        // be mutable, since setPixels throws on an immutable bitmap.
        int rgb = color & 0x00FFFFFF;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // For alpha 0x80 and above the signed shift gives a negative number, e.g. -1 for 0xFF.
            // Shifting back by 24 drops the extra bits, so the original alpha is restored.
            int alpha = (pixel & 0xFF000000) >> 24;

            if ((pixel & 0x00FFFFFF) == 0x00FFFFFF) {
                pixels[i] = (rgb) | (alpha << 24);
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Creates a tinted picker drawable for hover mode.
     *
     * @param color the tint color
     * @param isEraserMode whether eraser mode is active
     * @return BitmapDrawable or null if embedded icon unavailable
     */
    public final BitmapDrawable createTintedPickerDrawable(int color, boolean isEraserMode) {
        if (isEraserMode) return null;

        Bitmap bitmap = loadEmbeddedIcon(2);
        if (bitmap == null) return null;

        // BitmapFactory returns an immutable bitmap, so the tint works on a mutable ARGB_8888
        // copy.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (mutableBitmap == null) return null;

        tintTransparentPixels(color, mutableBitmap);
        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    /**
     * Creates a filling tool drawable with embedded icon.
     *
     * @param info FillingInfo data
     * @param isEraserMode whether eraser mode is active
     * @return BitmapDrawable or null if embedded icon unavailable
     */
    public final BitmapDrawable createFillingDrawable(FillingInfo info, boolean isEraserMode) {
        if (info == null) return null;
        if (isEraserMode) return null;

        Bitmap bitmap = loadEmbeddedIcon(1);
        if (bitmap == null) return null;

        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (mutableBitmap == null) return null;

        // The fill icon is tinted with the fill color; the text and picker icons are not tinted.
        tintTransparentPixels(info.color, mutableBitmap);
        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    /**
     * Creates a pen stroke preview drawable.
     * Renders a sample stroke with current pen settings or a simple eraser circle.
     *
     * @param info PenInfo data
     * @param isEraserMode whether eraser mode is active
     * @return BitmapDrawable with rendered preview
     */
    public final BitmapDrawable createPenDrawable(PenInfo info, boolean isEraserMode) {
        if (info == null) return null;

        if (isEraserMode) {
            // info is non-null here, so toPenSettings returns settings rather than null.
            PenSettings ss = toPenSettings(info);
            return new BitmapDrawable(getResources(), createToolIcon(ss));
        } else if (info.penType == 4) {
            Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas cvs = new Canvas();
            cvs.setBitmap(bmp);

            int adjustedEraserSize = (int) info.size;

            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setAntiAlias(true);
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);
            cvs.drawCircle((float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2, (float) adjustedEraserSize / 2, p);
            return new BitmapDrawable(getResources(), bmp);
        } else {
            float x = 50.f;
            float y = 50.f;

            // The sample stroke goes down, moves five times and lifts at the same point (50,50),
            // so the pen is drawn at a single spot.
            resetCanvas(false);
            setPenSettingInfo(toPenSettings(info));

            // Draw a short sample stroke at the center
            int metaState = 1;
            sendTouchEvent(MotionEvent.ACTION_DOWN, x, y, metaState, System.currentTimeMillis(), System.currentTimeMillis());
            for (int i = 0; i < 5; i++) {
                sendTouchEvent(MotionEvent.ACTION_MOVE, x, y, metaState, System.currentTimeMillis(), System.currentTimeMillis());
            }
            sendTouchEvent(MotionEvent.ACTION_UP, x, y, metaState, System.currentTimeMillis(), System.currentTimeMillis());

            Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // Without a drawing layer the bitmap is returned blank.
            if (this.engine != null && bmp != null) {
                setViewSize(bmp.getWidth(), bmp.getHeight());
                setActionMode(1);
                Canvas canvas = new Canvas(bmp);
                // Render the stroke layer into the bitmap
                CanvasSession drawLayer = this.engine;
                if (drawLayer.eventListener != null) {
                    if (!drawLayer.baseMatrix.equals(CanvasSettingHost.IDENTITY_MATRIX)) {
                        canvas.save();
                        canvas.concat(drawLayer.baseMatrix);
                        drawLayer.eventListener.onDraw(drawLayer, canvas);
                        canvas.restore();
                    } else {
                        drawLayer.eventListener.onDraw(drawLayer, canvas);
                    }
                }
            }
            return new BitmapDrawable(getResources(), bmp);
        }
    }

    /**
     * Creates a text tool preview drawable.
     *
     * @param info TextInfo data
     * @param isEraserMode whether eraser mode is active
     * @return BitmapDrawable or null if embedded icon unavailable
     */
    public final BitmapDrawable createTextDrawable(TextInfo info, boolean isEraserMode) {
        if (info == null) return null;
        // info only serves the null check here; none of its fields are used.
        if (isEraserMode) return null;

        Bitmap bitmap = loadEmbeddedIcon(0);
        if (bitmap == null) return null;

        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    /**
     * Creates a color picker drawable with embedded icon.
     *
     * @param isEraserMode whether eraser mode is active
     * @return BitmapDrawable or null if embedded icon unavailable
     */
    public final BitmapDrawable createPickerDrawable(boolean isEraserMode) {
        if (isEraserMode) return null;

        Bitmap bitmap = loadEmbeddedIcon(2);
        if (bitmap == null) return null;

        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    /**
     * Creates a default circle icon drawable.
     *
     * @param isEraserMode whether eraser mode is active
     * @return BitmapDrawable or null for eraser mode
     */
    public final BitmapDrawable createDefaultCircleDrawable(boolean isEraserMode) {
        // The circle has radius 25 in a 100-pixel bitmap and uses the Paint default stroke width,
        // which draws a hairline.
        if (isEraserMode) return null;

        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas dc = new Canvas();
        dc.setBitmap(bmp);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        dc.drawCircle(50, 50, 25, p);

        return new BitmapDrawable(getResources(), bmp);
    }

    /**
     * Loads embedded icon resources from assets, falling back to the class loader.
     *
     * @param toolNumber the tool type index (0=text, 1=filling, 2=picker)
     * @return Bitmap or null if asset unavailable
     */
    public final Bitmap loadEmbeddedIcon(int toolNumber) {
        InputStream inputStream = null;
        String filePath = null;

        // sdkResourcePath is static and shared by every canvas; setup sets it from the resource
        // name map. When it is null, or the prefixed asset fails to open, lookup falls back to the
        // class loader with an "assets/" prefix. Tool numbers outside 0 to 2 find no path and
        // return null.
        if (sdkResourcePath != null) {
            if (toolNumber == 0) {
                filePath = p_2.g(new StringBuilder(sdkResourcePath), "/", "sdk_embeded_icon/hover_pointer_text.png");
            } else if (toolNumber == 1) {
                filePath = p_2.g(new StringBuilder(sdkResourcePath), "/", "sdk_embeded_icon/hover_pointer_filling.png");
            } else if (toolNumber == 2) {
                filePath = p_2.g(new StringBuilder(sdkResourcePath), "/", "sdk_embeded_icon/hover_pointer_picker.png");
            }

            if (filePath != null) {
                try {
                    inputStream = context.getAssets().open(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (inputStream == null) {
            if (toolNumber == 0) {
                filePath = "sdk_embeded_icon/hover_pointer_text.png";
            } else if (toolNumber == 1) {
                filePath = "sdk_embeded_icon/hover_pointer_filling.png";
            } else if (toolNumber == 2) {
                filePath = "sdk_embeded_icon/hover_pointer_picker.png";
            }

            if (filePath != null) {
                inputStream = HoverIconCanvas.class.getClassLoader().getResourceAsStream("assets/" + filePath);
            }
        }

        if (inputStream == null) return null;

        // decodeStream returns null for data it cannot decode, and callers treat that like a
        // missing icon.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
