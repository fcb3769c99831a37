/*
 * Form-field widget drawn as free text and linked to a FormField and a widget index. It adds a
 * selection border and, in edupdf mode, a label from textStyle.fontName drawn over the field. The
 * FieldState getters and setters map onto a few fields as they stand; for example, setPage stores
 * rotation and setRequired stores visible. Widgets report that they are not resizable, removable,
 * clippable or drawn.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ink.data.FieldState;
import app.ink.data.FormField;
import common.Checks;
import udk.android.reader.pdf.PDF;

public class WidgetAnnotation extends FreeTextAnnotation2 implements FieldState {
    public Paint borderPaint;
    public FormField formField;
    public int rotation;
    public int index;
    public boolean visible;
    public int widgetIndex;

    public WidgetAnnotation(PDF pDFVar, int i6, double[] dArr, FormField formField2, int i7) {
        super(pDFVar, i6, dArr);
        this.formField = formField2;
        this.widgetIndex = i7;
        this.visible = true;
        // formField is assigned first because subclasses read it in isCombField; comb fields do
        // not auto-fit.
        this.autoFit = !isCombField();
    }

    @Override
    public final boolean allowsAutoFit() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, float f7) {
        super.draw(canvas, f7);
        if (this.selected) {
            // Created on the first selected draw and then reused, so it keeps the color that
            // getColor returned at that time.
            if (this.borderPaint == null) {
                this.borderPaint = new Paint(1);
                this.borderPaint.setColor(getColor());
                this.borderPaint.setStyle(Paint.Style.STROKE);
                this.borderPaint.setStrokeWidth(2.0f);
            }
            // The border is drawn at zoomed bounds without scaling the canvas, so its 2-unit width
            // stays fixed on screen.
            canvas.drawRect(getBounds(f7), this.borderPaint);
        }
        if (context.isEdupdf()) {
            TextStyle textStyle = this.textStyle;
            if (textStyle != null && Checks.hasText(textStyle.fontName)) {
                Paint paint = new Paint(this.textPaint);
                paint.setColor(2147418112);
                RectF innerBounds = getInnerBounds(1.0f);
                canvas.save();
                canvas.scale(f7, f7);
                float f8 = 0.0f;
                float textSize = paint.getTextSize();
                int i6 = this.alignment;
                // Alignment 1 centers the label both ways and 2 right-aligns it; other values
                // leave it at the left with its baseline one text size below the top. Example: an
                // inner width of 100 and a label width of 40 at alignment 1 give an x offset of
                // 30.
                if (i6 == 1) {
                    f8 = (innerBounds.width() / 2.0f) - (paint.measureText(this.textStyle.fontName) / 2.0f);
                    // Places the baseline so that the text's midpoint between ascent and descent
                    // sits at the box's vertical center.
                    textSize = (innerBounds.height() / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f);
                } else if (i6 == 2) {
                    f8 = innerBounds.width() - paint.measureText(this.textStyle.fontName);
                }
                canvas.drawText(this.textStyle.fontName, innerBounds.left + f8, innerBounds.top + textSize, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

    @Override
    public final boolean isMarkup() {
        return false;
    }

    @Override
    public final int getSize() {
        // Returns widgetIndex, the value passed to the constructor.
        return this.widgetIndex;
    }

    @Override
    public final int getObjectNumber() {
        // Returns the value stored by setPage.
        return this.rotation;
    }

    @Override
    public final boolean isClippable() {
        return false;
    }

    @Override
    public final boolean isDrawn() {
        return false;
    }

    @Override
    public final boolean isResizable() {
        return false;
    }

    @Override
    public final boolean isRemovable() {
        return false;
    }

    @Override
    public final String getTypeName() {
        return "Widget";
    }

    @Override
    public final FormField getField() {
        return this.formField;
    }

    @Override
    public final void setIndex(int i6) {
        this.index = i6;
    }

    @Override
    public final void setPage(int i6) {
        this.rotation = i6;
    }

    @Override
    public final void setRequired(boolean z6) {
        this.visible = z6;
    }

    @Override
    public final boolean isFlagSet() {
        // Returns the value stored by setRequired, which starts as true.
        return this.visible;
    }

    public final boolean isFormWidget() {
        return true;
    }
}
