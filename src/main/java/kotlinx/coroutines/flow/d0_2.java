package kotlinx.coroutines.flow;

/** Bit-flag test. */
public final class d0_2 {

    /** True when every bit of mask is set in flags. */
    public static boolean f(int flags, int mask) {
        return (flags & mask) == mask;
    }
}
