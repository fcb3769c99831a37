package app.android.util;

import java.util.Random;

/** Random numbers in a range. */
public final class RandomUtil {
    private static final Random random = new Random();

    /** A random int from from to to, both included. */
    public static int getRandomInFromTo(int from, int to) {
        return from + random.nextInt(to - from + 1);
    }
}
