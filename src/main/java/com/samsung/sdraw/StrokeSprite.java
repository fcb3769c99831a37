package com.samsung.sdraw;

import android.graphics.Paint;
import android.graphics.RectF;
import java.util.Vector;

/**
 * One pen stroke as the engine builds it: the pen type, the input samples, the stroke points with
 * their outline corners, the brush it is drawn with and the area it covers.
 */
public class StrokeSprite {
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
    public BrushBase brush = new BrushBase();
    public RectF bounds = new RectF();
    public boolean fullRedraw;
    public InputMethod inputMethod = InputMethod.Hand;
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Four speeds (min, low, high, max) and four pressures the width rules are measured against. */
    public float[] velocityThresholds;
    public float[] pressureThresholds;
    public float velocityFactor = 1.0f;
    public float lastThickness;
}
