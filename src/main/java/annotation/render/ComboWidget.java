/*
 * Draws a combo-box form widget in one of two modes. In linking mode (context.isEdupdf() with a
 * list set by setLinkedAnnotations), it draws lines at page scale from the widget's center to
 * linked ink strokes. While dragging, a live line follows dragPoint; otherwise lines go to the
 * strokes indexed by the field's flags and by the text style's size. In the other mode it draws
 * the normal widget and may add a drop-down arrow box on its right edge. setLinkedAnnotations must
 * run before dragPoint is set, because the drag drawing uses the path it builds.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import annotation.shape.InkStroke;

import java.util.ArrayList;
import java.util.List;

import app.ink.data.ComboBoxField;
import app.ink.data.FormField;
import common.Checks;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;

public final class ComboWidget extends WidgetAnnotation {
    /**
     * Paints shared by every instance, built once in the static block below.
     */
    public static Paint bgPaint;
    public static Paint arrowPaint;
    public static Paint linePaint;
    public static Paint linkPaint;
    public PointF dragPoint;
    public List<InkStroke> linkedAnnotations;
    /**
     * Outline of ovals around each linked stroke, drawn only while dragging.
     */
    public Path linkPath;

    static {
        bgPaint = new Paint(1);
        bgPaint.setColor(-986896);
        arrowPaint = new Paint(1);
        arrowPaint.setColor(-16777216);
        linePaint = new Paint(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.0f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(1140850688);
        linkPaint = new Paint(linePaint);
        linkPaint.setColor(2147418112);
    }

    public ComboWidget(PDF pDFVar, int i6, double[] dArr, FormField formField, int i7) {
        super(pDFVar, i6, dArr, formField, i7);
    }

    @Override
    public final void draw(Canvas canvas, float f7) {
        // Bounds at scale 1; the canvas is scaled by f7 instead, so all drawing below uses
        // unscaled coordinates.
        RectF bounds = getBounds(1.0f);
        if (context.isEdupdf() && this.linkedAnnotations != null) {
            canvas.save();
            canvas.scale(f7, f7);
            if (this.dragPoint != null) {
                canvas.drawPath(this.linkPath, linePaint);
                PointF pointF = this.dragPoint;
                float f8 = pointF.x;
                float f9 = pointF.y;
                // snap the line end to a linked annotation under the drag point
                for (InkStroke inkStroke : this.linkedAnnotations) {
                    RectF bounds2 = inkStroke.getBounds(1.0f);
                    // If several strokes contain the point, the last one in list order wins.
                    if (bounds2.contains(f8, f9)) {
                        f8 = bounds2.centerX();
                        f9 = bounds2.centerY();
                    }
                }
                canvas.drawLine(bounds.centerX(), bounds.centerY(), f8, f9, linePaint);
            } else {
                // The field's flags value serves as an index into linkedAnnotations; out-of-range
                // values, including -1, draw no line.
                int i6 = ((ComboBoxField) this.formField).flags;
                if (i6 > -1 && i6 < this.linkedAnnotations.size()) {
                    RectF bounds3 = this.linkedAnnotations.get(i6).getBounds(1.0f);
                    Paint paint = linePaint;
                    if (context.isEdupdf()) {
                        // The copy takes the annotation's own color and stroke width, so the
                        // chosen link is styled apart from the plain drag line.
                        Paint paint2 = new Paint(linePaint);
                        paint2.setColor(getColor());
                        paint2.setStrokeWidth(this.strokeWidth);
                        paint = paint2;
                    }
                    canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds3.centerX(), bounds3.centerY(), paint);
                }
            }
            TextStyle textStyle = this.textStyle;
            if (textStyle != null) {
                int i7 = textStyle.size;
                // Same bounds check for the text style's size used as an index, drawn with
                // linkPaint.
                if (i7 > -1 && i7 < this.linkedAnnotations.size()) {
                    RectF bounds4 = this.linkedAnnotations.get(i7).getBounds(1.0f);
                    canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds4.centerX(), bounds4.centerY(), linkPaint);
                }
            }
        } else {
            super.draw(canvas, f7);
            String str = this.value;
            // No arrow when the feature is off, or when the advanced option is on and the field
            // already shows a value; with the feature on, an empty value always gets an arrow.
            if (!LibConfiguration.USE_COMBO_WIDGET_DISPLAY_ARROW || (LibConfiguration.USE_COMBO_WIDGET_DISPLAY_ARROW_ADVANCED && !Checks.isEmptyText(str))) {
                return;
            }
            canvas.save();
            canvas.scale(f7, f7);
            // Example: right 100, top 0, bottom 20 give the box 83..99 by 1..19, centered at
            // (91,10), and a downward triangle through (87,7), (95,7) and (91,13). Widths of 20 or
            // less get no arrow.
            if (bounds.width() > 20.0f) {
                RectF rectF = new RectF(bounds.right - 17.0f, bounds.top + 1.0f, bounds.right - 1.0f, bounds.bottom - 1.0f);
                canvas.drawRect(rectF, bgPaint);
                Path path = new Path();
                path.moveTo(rectF.centerX() - 4.0f, rectF.centerY() - 3.0f);
                path.lineTo(rectF.centerX() + 4.0f, rectF.centerY() - 3.0f);
                path.lineTo(rectF.centerX(), rectF.centerY() + 3.0f);
                path.lineTo(rectF.centerX() - 4.0f, rectF.centerY() - 3.0f);
                canvas.drawPath(path, arrowPaint);
            }
        }
        // Balances the save made by whichever branch reached here; the arrow branch returns before
        // saving when no arrow is needed.
        canvas.restore();
    }

    /**
     * Each oval is inscribed in a stroke's unscaled bounds. The list is cast to InkStroke
     * elements, so other element types fail in this loop.
     */
    public final void setLinkedAnnotations(ArrayList arrayList) {
        this.linkedAnnotations = arrayList;
        this.linkPath = new Path();
        for (InkStroke inkStroke : (ArrayList<InkStroke>) arrayList) {
            this.linkPath.addOval(inkStroke.getBounds(1.0f), Path.Direction.CW);
        }
    }
}
