/*
 * Null-safe membership and emptiness helpers. String lookups go through CloseablesKt.isOneOf, int
 * lookups scan the array, and a null array always means no match.
 */
package common;

import java.util.Collection;

/** Null-safe collection and array helpers. */
public final class CollectionHelper {

    public static boolean isNotEmpty(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean contains(String text, String[] values) {
        // Matches case-sensitively, so "A" is not found in {"a"}.
        return contains(text, values, false);
    }

    public static boolean contains(String text, String[] values, boolean ignoreCase) {
        return CloseablesKt.isOneOf(text, values, ignoreCase);
    }

    public static boolean contains(int value, int[] values) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
