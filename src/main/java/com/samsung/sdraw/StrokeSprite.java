package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import java.util.Vector;

/**
 * One pen stroke as the engine builds it: the pen type, the input samples, the stroke points with
 * their outline corners, the brush it is drawn with and the area it covers.
 */
public class StrokeSprite extends CanvasObject {
    /** Pen types, in the order of the pen settings' slots (see PenSettings.typeToIndex). */
    public enum Type {
        Solid, Brush, Pencil, Hightlighter, Eraser, Zenbrush;

        public static Type lookup(String name) {
            return valueOf(name);
        }
    }

    /** Whether a finger or a stylus drew the stroke. */
    public enum InputMethod {
        Hand, Tablet;

        public static InputMethod lookup(String name) {
            return valueOf(name);
        }
    }

    /** What the stroke's width follows: nothing, the speed, the pressure, or both. */
    public enum ThicknessParameter {
        Constant, Speed, Pressure, SpeedAndPressure;

        public static ThicknessParameter lookup(String name) {
            return valueOf(name);
        }
    }

    public Type type = Type.Solid;
    public Vector<StrokePoint> points = new Vector<>();
    public Vector<StrokePoint> controlPoints = new Vector<>();
    public Vector<TimedPoint> timedPoints = new Vector<>();
    public BrushBase paint = new BrushBase();
    public RectF bounds = new RectF();
    public boolean fullRedraw;
    public InputMethod inputMethod = InputMethod.Hand;
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Four speeds (min, low, high, max) and four pressures the width rules are measured against. */
    public float[] velocityThresholds;
    public float[] pressureThresholds;
    public float velocityFactor = 1.0f;
    public float lastThickness;

    /** The pen type, the width rule (stroke style) and the input (draw mode) as saved with the memo. */
    public Type penType = Type.Solid;
    public ThicknessParameter strokeStyle = ThicknessParameter.Constant;
    public InputMethod drawMode = InputMethod.Hand;
    /** The raw input samples in scene coordinates (pressure 0-255). */
    public Vector<PointF> rawPoints = new Vector<>();
    public boolean finished;
    public boolean erasing;
    public boolean keepSelected;
    /** 0 hand, 1 pen, 2 pen eraser; with the factor and threshold applied to its pressure. */
    public int inputMode;
    public float inputFactor = 1.0f;
    public float inputThreshold;
    public float widthFactor = 1.0f;
    public float pressureFactor = 1.0f;
    /** The raw pixel file of a slow stroke, with its size. */
    public String cachePath;
    public int width;
    public int height;
    public boolean locked;
    /** Drawn as a settings panel's sample stroke. */
    public boolean previewMode;
    public boolean changed;
    /** The ink colour and alpha the stroke was drawn from. */
    public int sourceColor;
    public int sourceAlpha = 255;
    /** Width the stroke was configured with. */
    public float baseWidth = 1.0f;
    private final RectF lastSegment = new RectF();

    /** Strokes lie on layer 3 (the drawing the canvas gives out) unless placed on layer 0. */
    public StrokeSprite() {
        layerIndex = 3;
    }

    /** Draws the stroke, builds its path, and sets its paint for the pen type. */
    public StrokeRenderer renderer;
    public PathBuilder pathBuilder;
    public StrokeEffect effect;

    /** Starts an empty stroke. */
    public final void init() {
        points.clear();
        rawPoints.clear();
        bounds.setEmpty();
        finished = false;
    }

    public final void configure(Type type, ThicknessParameter thickness, InputMethod inputMethod, float width, int color) {
        configure(type, thickness, inputMethod, width, color, 0);
    }

    /** Sets pen type, width rule, input, width and colour; capacity is the expected point count. */
    public final void configure(Type type, ThicknessParameter thickness, InputMethod inputMethod, float width, int color, int capacity) {
        this.type = type;
        this.penType = type;
        this.strokeStyle = thickness;
        this.drawMode = inputMethod;
        this.inputMethod = inputMethod;
        this.baseWidth = width;
        this.erasing = type == Type.Eraser;
        if (capacity > 0) {
            points.ensureCapacity(capacity);
        }
        paint.setColor(color);
        paint.setStrokeWidth(width);
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
        setComponents(renderer != null ? renderer : new SpriteDrawer(this),
                pathBuilder != null ? pathBuilder : new PathBuilder(),
                effect != null ? effect : new StrokeEffect());
    }

    /** Takes the drawer, path builder and effect the stroke is drawn with; the effect sets the paint. */
    public final void setComponents(StrokeRenderer renderer, PathBuilder pathBuilder, StrokeEffect effect) {
        this.renderer = renderer;
        this.pathBuilder = pathBuilder;
        this.effect = effect;
        renderer.setSprite(this);
        effect.apply(this);
    }

    /** Adds a point; true when it is far enough from the last one to change the stroke. */
    public final boolean addPoint(float x, float y) {
        return appendPoint(x, y, 255.0f, System.currentTimeMillis(), false);
    }

    /**
     * Adds a sample (pressure 0-255). Samples closer than half a pixel to the last point only
     * count as raw input. The width follows the pressure unless the width rule is constant.
     */
    public final boolean appendPoint(float x, float y, float pressure, long time, boolean last) {
        float distance = 0;
        if (!rawPoints.isEmpty()) {
            distance = PointF.distance(rawPoints.lastElement(), new android.graphics.PointF(x, y));
        }
        rawPoints.add(new PointF(x, y, pressure, time, distance));
        if (!points.isEmpty() && !last
                && Math.hypot(x - points.lastElement().x, y - points.lastElement().y) < 0.5f) {
            return false;
        }
        StrokePoint point = new StrokePoint();
        point.x = x;
        point.y = y;
        point.pressure = Math.max(0, Math.min(1, pressure / 255.0f));
        float w = baseWidth;
        if (strokeStyle == ThicknessParameter.Pressure || strokeStyle == ThicknessParameter.SpeedAndPressure) {
            w = Math.max(1, baseWidth * point.pressure * pressureFactor);
        }
        point.radius = w / 2;
        lastSegment.set(x, y, x, y);
        if (!points.isEmpty()) {
            StrokePoint previous = points.lastElement();
            lastSegment.union(previous.x, previous.y);
        }
        float margin = Math.max(point.radius, baseWidth / 2) + 2;
        lastSegment.inset(-margin, -margin);
        points.add(point);
        if (bounds.isEmpty() && points.size() == 1) {
            bounds.set(lastSegment);
        } else {
            bounds.union(lastSegment);
        }
        m_bounds.set(bounds);
        return true;
    }

    /** The area the last point changed, or the whole stroke. */
    public final RectF getDirtyRect(boolean lastOnly) {
        return new RectF(lastOnly ? lastSegment : bounds);
    }

    /** Ends the stroke and returns the area it covers. */
    public final RectF finish() {
        finished = true;
        return new RectF(bounds);
    }

    /** Recomputes the covered area; full marks the whole stroke for redrawing. */
    public final void refresh(boolean full) {
        fullRedraw = full;
        bounds.setEmpty();
        for (StrokePoint point : points) {
            float margin = Math.max(point.radius, baseWidth / 2) + 2;
            RectF around = new RectF(point.x - margin, point.y - margin, point.x + margin, point.y + margin);
            if (bounds.isEmpty()) {
                bounds.set(around);
            } else {
                bounds.union(around);
            }
        }
        m_bounds.set(bounds);
    }

    public final void setCachePath(String path) {
        cachePath = path;
    }

    @Override
    public void draw(Canvas canvas, RectF viewport) {
        if (renderer == null) {
            setComponents(new SpriteDrawer(this), new PathBuilder(), new StrokeEffect());
        }
        renderer.draw(canvas);
    }

    @Override
    public RectF updateBounds() {
        m_bounds.set(bounds);
        return m_bounds;
    }

    @Override
    public StringBuilder toXml() {
        StringBuilder xml = new StringBuilder("<stroke type=\"").append(type.name()).append("\" color=\"")
                .append(paint.getColor()).append("\" width=\"").append(baseWidth).append("\">");
        for (StrokePoint point : points) {
            xml.append("<p x=\"").append(point.x).append("\" y=\"").append(point.y).append("\" p=\"")
                    .append(point.pressure).append("\"/>");
        }
        return xml.append("</stroke>");
    }

    /** What the canvas reports about this stroke. */
    public StrokeInfo toInfo() {
        return fill(new StrokeInfo());
    }

    protected final StrokeInfo fill(StrokeInfo info) {
        info.id = id;
        info.type = type;
        info.color = paint.getColor();
        info.width = baseWidth;
        for (StrokePoint point : points) {
            info.points.add(new android.graphics.PointF(point.x, point.y));
            info.pressures.add(point.pressure);
        }
        return info;
    }
}
