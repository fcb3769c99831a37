package annotation.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.HashMap;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * A sticky note (PDF subtype Text) shown as its icon; iconName is one of ICON_NAMES. Each icon is
 * a path stream in a box of its bounds, y up, as AnnotationBitmapCache reads it.
 */
public final class NoteAnnotation extends Annotation {
    public static final String[] ICON_NAMES = {"Note", "Comment", "Key", "Help", "NewParagraph", "Paragraph", "Insert"};
    public static final HashMap<String, PageTextRect> ICON_STREAMS = new HashMap<String, PageTextRect>();

    static {
        ICON_STREAMS.put("Note", new PageTextRect(
                "1 1 m 1 17 l 13 17 l 18 12 l 18 1 l h B 4 13 m 11 13 l S 4 10 m 15 10 l S 4 7 m 15 7 l S 4 4 m 15 4 l S",
                new RectF(0, 0, 19, 18)));
        ICON_STREAMS.put("Comment", new PageTextRect(
                "1 6 m 1 17 l 19 17 l 19 6 l 9 6 l 4 1 l 5 6 l h B 4 13 m 16 13 l S 4 10 m 16 10 l S",
                new RectF(0, 0, 20, 18)));
        ICON_STREAMS.put("Key", new PageTextRect(
                "2 10 m 2 16 l 8 16 l 8 10 l h B 8 13 m 17 13 l 17 10 l 15 10 l 15 12 l 8 12 l h B",
                new RectF(0, 0, 18, 18)));
        ICON_STREAMS.put("Help", new PageTextRect(
                "1 1 m 1 19 l 19 19 l 19 1 l h B 7 13 m 7 16 l 13 16 l 13 11 l 10 11 l 10 8 l S 9 4 m 11 4 l 11 6 l 9 6 l h f",
                new RectF(0, 0, 20, 20)));
        ICON_STREAMS.put("NewParagraph", new PageTextRect(
                "7 19 m 1 9 l 13 9 l h B 3 1 m 3 7 l 7 1 l 7 7 l S 9 1 m 9 7 l 12 7 l 12 4 l 9 4 l S",
                new RectF(0, 0, 14, 20)));
        ICON_STREAMS.put("Paragraph", new PageTextRect(
                "9 19 m 5 19 l 1 16 l 5 12 l 9 12 l h B 9 19 m 9 1 l S 12 19 m 12 1 l S 9 19 m 14 19 l S",
                new RectF(0, 0, 15, 20)));
        ICON_STREAMS.put("Insert", new PageTextRect(
                "1 1 m 10 19 l 19 1 l h B",
                new RectF(0, 0, 20, 20)));
        // the shared icon bitmaps (AnnotationBitmapCache) also draw the file attachment icons
        ICON_STREAMS.putAll(FileAttachment.iconShapes);
    }

    public String iconName;

    public NoteAnnotation(PDF pdf, int pageIndex, double[] rect, String iconName) {
        super(pdf, pageIndex, rect);
        this.iconName = iconName == null ? ICON_NAMES[0] : iconName;
    }

    @Override
    public String getTypeName() {
        return "Text";
    }

    @Override
    public String getDisplayName() {
        return "Note";
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    /** The icon, tinted with the note's colour, at the top-left of its bounds; not zoomed. */
    @Override
    public void draw(Canvas canvas, float scale) {
        RectF bounds = getScaledBounds(scale);
        if (bounds == null) {
            return;
        }
        // A note made with an app icon is drawn with it, at the size it was made with.
        final Object exIcon = getUserData("EX_ICON");
        if (exIcon != null && pdf != null && pdf.exNoteIconFactory != null) {
            final Bitmap custom = pdf.exNoteIconFactory.loadBitmap(String.valueOf(exIcon));
            if (custom != null) {
                final Object w = getUserData("EX_ICON_WIDTH"), h = getUserData("EX_ICON_HEIGHT");
                final float width = w instanceof Number ? ((Number) w).floatValue() : custom.getWidth();
                final float height = h instanceof Number ? ((Number) h).floatValue() : custom.getHeight();
                canvas.drawBitmap(custom, null, new RectF(bounds.left, bounds.top, bounds.left + width, bounds.top + height), null);
                custom.recycle();
                return;
            }
        }
        Bitmap icon = AnnotationBitmapCache.getInstance().tintBitmap(getColor(), iconName);
        if (icon != null) {
            canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            icon.recycle();
        }
    }
}
