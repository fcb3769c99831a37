/*
 * Null-safe emptiness tests for text, collections and object arrays, where null counts as empty in
 * every test.
 */
package common;

import java.util.Collection;

/** Null-safe emptiness tests. */
public final class EmptyChecks {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        // Whitespace counts as text here, so " " gives true.
        return !isEmpty(text);
    }

    public static boolean isEmptyList(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean hasItems(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean hasElements(Object[] items) {
        return items != null && items.length > 0;
    }
}
