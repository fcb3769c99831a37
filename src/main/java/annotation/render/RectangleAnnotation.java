/*
 * Rectangle shape annotation that can also hold child sticker annotations. It supplies a closed
 * four-corner outline and draws a filled and stroked rectangle or a cloudy one, using
 * ShapeAnnotation's paints and scaled bounds. The children and childIndexes lists feed
 * getOffsetBefore, which stacks child heights to find where a given child starts. Fill-enabled
 * rectangles cannot be edited, and rectangles that are children cannot be deleted.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import app.android.util.GeometryUtils;

public final class RectangleAnnotation extends ShapeAnnotation {
    public boolean fillEnabled;
    public int zOrder;
    public int lineJoin;
    public int lineStyle;
    public ArrayList<StickerAnnotation> children;
    public ArrayList<Integer> childIndexes;

    public RectangleAnnotation(PDF document, int pageIndex, double[] dashPattern) {
        super(document, pageIndex, dashPattern);
    }

    @Override
    public final String getDisplayName() {
        return "Rectangle";
    }

    @Override
    public final List<List<PointF>> getOutline(float scale) {
        // This requires rect or bounds to be set. The points run clockwise from the top-left, and
        // the fifth point repeats the first to close the path.
        RectF bounds = getScaledBounds(scale);
        List<List<PointF>> outline = new ArrayList();
        List<PointF> path = new ArrayList();
        path.add(new PointF(bounds.left, bounds.top));
        path.add(new PointF(bounds.right, bounds.top));
        path.add(new PointF(bounds.right, bounds.bottom));
        path.add(new PointF(bounds.left, bounds.bottom));
        path.add(new PointF(bounds.left, bounds.top));
        outline.add(path);
        return outline;
    }

    @Override
    public final String getSubtypeName() {
        return "Square";
    }

    @Override
    public final boolean isEditable() {
        return super.isEditable() && !fillEnabled;
    }

    /**
     * Sums the scaled heights of the children that come before the one whose index equals
     * targetIndex. With justTestAll the children are walked in list order; otherwise childIndexes
     * gives the visiting order as positions into children. With heights 10, 20 and 30 and the
     * target third, the result is 30. If no child matches, all heights are summed. A null or empty
     * childIndexes gives 0 in both modes.
     */
    public final float getOffsetBefore(float scale, int targetIndex, boolean justTestAll) {
        float offset = 0;
        if (childIndexes == null || childIndexes.isEmpty()) {
            ;
        } else {
            if (justTestAll) {
                for (StickerAnnotation sa : children) {
                    if (sa.index == targetIndex) break;
                    RectF r = sa.getScaledBounds(scale);
                    offset += r.height();
                }
            } else {
                for (int next : childIndexes) {
                    StickerAnnotation sa = children.get(next);
                    if (sa.index == targetIndex) break;
                    RectF r = sa.getScaledBounds(scale);
                    offset += r.height();
                }
            }
        }
        return offset;
    }

    public final boolean isFillEnabled() {
        return fillEnabled;
    }

    @Override
    public final boolean isDeletable() {
        // Only annotations that are not children of another annotation can be deleted.
        return !isChild();
    }

    public final void setLineStyle(final int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public final void setLineJoin(final int lineJoin) {
        this.lineJoin = lineJoin;
    }

    public final void setFillEnabled(final boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    public final void setContents(final String contents) {
        this.contents = contents;
    }

    public final void setSubject(final String subject) {
        this.subject = subject;
    }

    public final void setZOrder(final int zOrder) {
        this.zOrder = zOrder;
    }

    @Override
    public final void draw(Canvas canvas, float scale) {
        // Locked rectangles in edupdf documents are not drawn at all.
        if (pdf.isEdupdf() && locked) {
            return;
        }
        final RectF bounds = getScaledBounds(1.0f);
        if (bounds == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);

        // The fill is inset by the full stroke width and the stroke rectangle by half of it, which
        // keeps the centred stroke inside the bounds.
        if (hasInnerColor) {
            canvas.drawRect(GeometryUtils.expandRect(bounds, -strokeWidth), fillPaint);
        }
        final RectF strokeBounds = GeometryUtils.expandRect(bounds, -strokeWidth / 2);
        if (isCloudy()) {
            Path tmp = new Path();
            // Unlike the fill, the cloudy outline follows the stroke rectangle rather than the
            // fill rectangle.
            tmp.addRect(strokeBounds, Path.Direction.CW);
            // The outline is sampled every intensity*8 units and an arc is drawn between each
            // pair of neighbouring samples. Fewer than two samples draw nothing.
            final ArrayList<PointF> intervalPoints = GeometryUtils.samplePath(tmp, (float) (intensity * 8.0));
            if (intervalPoints.size() > 1) {
                for (int i = 0; i < intervalPoints.size() - 1; ++i) {
                    if (hasInnerColor) {
                        GeometryUtils.drawArcBetween(canvas, intervalPoints.get(i), intervalPoints.get(i + 1), fillPaint);
                    }
                    GeometryUtils.drawArcBetween(canvas, intervalPoints.get(i), intervalPoints.get(i + 1), strokePaint);
                }
            }
        } else {
            canvas.drawRect(strokeBounds, strokePaint);
        }
        canvas.restore();
    }
}
