package util;

/**
 * Arithmetic shared by the SHA-1 rounds.
 */
public final class Sha1Math {

    private Sha1Math() {
    }

    /** The 32-bit sum a + b + c + d (wrapping). */
    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }
}
