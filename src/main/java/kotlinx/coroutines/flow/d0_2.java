package kotlinx.coroutines.flow;

/** Bit-flag test. */
public final class d0_2 {

    /** The viewer's messages, which the app sets from its resources: a copy was made, draw on the screen, tap the screen. */
    public static String a;
    public static String b;
    public static String c;

    /** True when every bit of mask is set in flags. */
    public static boolean f(int flags, int mask) {
        return (flags & mask) == mask;
    }
}
