package androidx.constraintlayout.core.widgets.analyzer;

/** Interpolation helper: the value a fraction t of the way from `from` towards `to`, offset by base. */
public final class e_2 {
    private e_2() {
    }

    /** (to - from) * t + base. */
    public static float a(float to, float from, float t, float base) {
        return (to - from) * t + base;
    }
}
