package kotlinx.coroutines.flow;

/** Bit-flag test. */
public final class d0_2 {

    /** The viewer's messages (the app sets them): a copy was made, draw on the screen, tap the screen. */
    public static String a = "Copied";
    public static String b = "Draw on the screen";
    public static String c = "Tap the screen";

    /** True when every bit of mask is set in flags. */
    public static boolean f(int flags, int mask) {
        return (flags & mask) == mask;
    }
}
