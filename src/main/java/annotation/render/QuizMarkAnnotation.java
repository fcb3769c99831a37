/*
 * Quiz form field annotation that paints an answer mark: a vector cross or circle, a symbol
 * character, or a half-transparent bitmap. draw outlines the field when it is selected and draws
 * the chosen markType when markVisible is positive. In edupdf documents it also adds a grading
 * mark picked from the text style flags. markPaint is shared by every vector and text mark, so
 * drawMark copies it before changing color, size or style.
 */
package annotation.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

import app.ink.data.FormField;
import cache.BitmapCache;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;

public class QuizMarkAnnotation extends BaseAnnotation {
    public static Typeface fallbackTypeface = null;
    public int markVisible;
    public int markType;
    public String bitmapKey;
    public Paint selectionPaint;
    public Paint markPaint;
    public HashMap bitmapCache;

    static {
        try {
            File f = new File("/system/fonts/DroidSansFallback.ttf");
            if (f.exists()) {
                fallbackTypeface = Typeface.createFromFile(f);
            }
        } catch (Throwable tr) {
            androidx.core.view.m0.o(tr.getMessage(), tr);
        }
    }

    public QuizMarkAnnotation(PDF document, int pageIndex, double[] dashPattern, FormField field, int formIndex) {
        super(document, pageIndex, dashPattern, field, formIndex);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.BLACK);
        markPaint.setStrokeWidth(2);
        // This is the default size for symbol marks; a positive textSize on the annotation
        // overrides it in drawMark.
        markPaint.setTextSize(40);
        if (fallbackTypeface != null) {
            markPaint.setTypeface(fallbackTypeface);
        }

        // The map exists only when a custom icon factory is set, and drawBitmapMark reads it only
        // under that same condition.
        if (document.getCustomQuizIconFactory() != null) {
            bitmapCache = new HashMap();
        }
    }

    @Override
    public final boolean isFillable() {
        return true;
    }

    @Override
    public final boolean isHidden() {
        // In edupdf documents a locked quiz field is never hidden, whatever the hidden flag says.
        if (pdf.isEdupdf() && pdf.getQuizService().isLocked(field)) {
            return false;
        }
        return hidden;
    }

    public final void drawMark(Canvas canvas, float scale, int markType, Integer color) {
        // 7 is drawn as a circle (50)
        if (markType == 7) markType = 50;
        RectF bounds = getScaledBounds(scale);
        if (bounds == null) {
            return;
        }
        // A color or text size override works on a copy, which leaves markPaint unchanged for
        // later marks.
        Paint paint = (color == null) ? markPaint : new Paint(markPaint);
        if (color != null) {
            paint.setColor(color.intValue());
        }

        boolean textSizeSpecified = textSize > 0;
        if (textSizeSpecified) {
            paint = new Paint(paint);
            paint.setTextSize(textSize);
        }

        // 3: cross, 50: circle
        if (markType == 3 || markType == 50) {
            // The cross and the circle are drawn in a fixed 40 by 40 box. The box is scaled to fit
            // the bounds shrunk to 90% about their centre, and is centred in them.
            RectF newBounds = GeometryUtils.scaleRectAboutCenter(bounds, 0.9f);
            RectF markBounds = new RectF(0, 0, 40, 40);
            float drawScale = GeometryUtils.getScaleRatio(new RectF(markBounds), newBounds);
            canvas.save();
            canvas.translate(newBounds.centerX() - markBounds.width() * drawScale / 2f,
                    newBounds.centerY() - markBounds.height() * drawScale / 2f);
            canvas.scale(drawScale, drawScale);
            if (markType == 3) {
                canvas.drawLine(markBounds.left, markBounds.top, markBounds.right, markBounds.bottom, paint);
                canvas.drawLine(markBounds.left, markBounds.bottom, markBounds.right, markBounds.top, paint);
            } else if (markType == 50) {
                // markPaint is still the shared paint here when no color or text size was given,
                // so it is copied before being switched to stroke style.
                if (paint == markPaint) {
                    paint = new Paint(paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawOval(markBounds, paint);
            }
            canvas.restore();
            return;
        }

        // other mark types are drawn as a single character
        String markText = null;
        // Filled symbols use 80% of the bounds and check marks 90%; types without a symbol draw
        // nothing.
        float markTextScale = 0.9f;
        switch (markType) {
            case 0:
                markText = "✓";
                break;
            case 1:
                markText = "✔";
                break;
            case 2:
                markText = "●";
                markTextScale = 0.8f;
                break;
            case 4:
                markText = "◆";
                markTextScale = 0.8f;
                break;
            case 5:
                markText = "■";
                markTextScale = 0.8f;
                break;
            case 6:
                markText = "★";
                markTextScale = 0.8f;
                break;
            default:
                markTextScale = 1f;
                break;
        }
        if (markText != null) {
            RectF newBounds = GeometryUtils.scaleRectAboutCenter(bounds, markTextScale);
            Rect textBounds = new Rect();
            // Only the first character is measured, and each symbol here is a single char.
            paint.getTextBounds(markText, 0, 1, textBounds);

            // Without an explicit text size the glyph is scaled to fit the shrunken bounds; with
            // one, the page scale passed in is kept.
            if (!textSizeSpecified) {
                scale = GeometryUtils.getScaleRatio(new RectF(textBounds), newBounds);
            }

            canvas.save();
            canvas.translate(newBounds.centerX() - textBounds.width() * scale / 2,
                    newBounds.centerY() - textBounds.height() * scale / 2);
            canvas.scale(scale, scale);
            // Drawing at minus the glyph bounds' left and top puts the visible top-left of the
            // glyph at the translated origin. The centring above therefore applies to the ink
            // rather than to the baseline.
            canvas.drawText(markText, -textBounds.left, -textBounds.top, paint);
            canvas.restore();
        }
    }

    public final void drawBitmapMark(Canvas canvas, float scale, String bitmapMarkFileName) {
        RectF bounds = getScaledBounds(scale);
        if (bounds == null || bounds.isEmpty()) {
            return;
        }
        Paint paint = new Paint();
        // An alpha of 127 out of 255 draws the bitmap at about half opacity.
        int alpha = 127;  // 50%
        paint.setAlpha(alpha);
        Bitmap bitmap = null;

        PDF.QuizIconFactory quizIconFactory = pdf.getCustomQuizIconFactory();
        if (quizIconFactory != null) {
            // The factory is called once for each file name; later draws reuse the cached bitmap.
            if (!bitmapCache.containsKey(bitmapMarkFileName)) {
                bitmapCache.put(bitmapMarkFileName, quizIconFactory.create());
            }
            bitmap = (Bitmap) bitmapCache.get(bitmapMarkFileName);
        } else {
            BitmapCache bmcache = BitmapCache.getInstance();
            bitmap = bmcache.get(bitmapMarkFileName);
        }

        // A missing or recycled bitmap is skipped; otherwise the whole bitmap is stretched into
        // the bounds.
        if (bitmap != null && !bitmap.isRecycled()) {
            RectF markRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, new Rect((int) markRect.left, (int) markRect.top, (int) markRect.right, (int) markRect.bottom), bounds, paint);
        }
    }

    public final void setBitmapKey(String bitmapKey) {
        this.bitmapKey = bitmapKey;
    }

    public final void setMarkType(int markType) {
        this.markType = markType;
    }

    public final void setMarkVisible(int markVisible) {
        this.markVisible = markVisible;
    }

    @Override
    public final void setTextColor(int color) {
        super.setTextColor(color);
        // The mark paint is forced opaque, so a color with alpha 0x80 gets alpha 255, while the
        // superclass keeps the color as given.
        if (((color >> 24) & 0xff) < 255) {
            color = GeometryUtils.withAlpha(color, 255);
        }
        markPaint.setColor(color);
    }

    @Override
    public final void draw(Canvas canvas, float scale) {
        if (selected) {
            // The selection paint is created on first use, so it keeps the stroke color from that
            // moment.
            if (selectionPaint == null) {
                selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                selectionPaint.setColor(getStrokeColor());
                selectionPaint.setStyle(Paint.Style.STROKE);
                selectionPaint.setStrokeWidth(2);
            }
            RectF bounds = getScaledBounds(scale);
            if (bounds != null) {
                canvas.drawRect(bounds, selectionPaint);
            }
        }

        if (markVisible > 0) {
            drawMark(canvas, scale, markType, null);
        }

        // In edupdf documents, bold marks a right answer, italic a wrong one and underline the
        // correct option. These are checked in that order, so only one applies. Bitmap mode
        // returns after drawing; otherwise a red mark with alpha 0x7f is drawn.
        if (pdf.isEdupdf() && textStyle != null) {
            if (textStyle.bold) {
                if (LibConfiguration.QUIZ_DRAWING_MARK_AS_BITMAP) {
                    drawBitmapMark(canvas, scale, "quiz_markRight");
                    return;
                } else {
                    // circle
                    drawMark(canvas, scale, 50, 0x7fff0000);
                }
            } else if (textStyle.italic) {
                if (LibConfiguration.QUIZ_DRAWING_MARK_AS_BITMAP) {
                    drawBitmapMark(canvas, scale, "quiz_markWrong");
                    return;
                } else {
                    // cross
                    drawMark(canvas, scale, 3, 0x7fff0000);
                }
            } else if (textStyle.underline) {
                if (LibConfiguration.QUIZ_DRAWING_CORRECTOPTION_AS_BITMAP) {
                    drawBitmapMark(canvas, scale, "quiz_rightOption");
                    return;
                } else {
                    // check mark
                    drawMark(canvas, scale, 0, 0x7fff0000);
                }
            }
        }
    }

}
