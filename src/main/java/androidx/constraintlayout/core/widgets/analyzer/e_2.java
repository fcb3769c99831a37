package androidx.constraintlayout.core.widgets.analyzer;

/** Interpolation helper: the value a fraction t of the way from `from` towards `to`, offset by base. */
public final class e_2 {
    private e_2() {
    }

    /** (to - from) * t + base. */
    public static float a(float to, float from, float t, float base) {
        return (to - from) * t + base;
    }

    /** A copy of path closed back to (x, y). */
    public static android.graphics.Path b(android.graphics.Path path, float x, float y) {
        final android.graphics.Path closed = new android.graphics.Path(path);
        closed.lineTo(x, y);
        closed.close();
        return closed;
    }
}
