/*
 * Null-safe tests for text and collections in which null counts as empty. The emptiness checks are
 * done here, while hasText and containsText pass the work to the Kotlin helpers in CloseablesKt.
 */
package common;

import java.util.Collection;

/** Null-safe emptiness tests. */
public final class Checks {

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean hasText(CharSequence text) {
        // True only when the text has a non-whitespace character, so "  " gives false here, and
        // isEmptyText("  ") is false as well.
        return CloseablesKt.hasText(text);
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean hasItems(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    /** True when one of texts equals text (ignoring case when asked). */
    public static boolean containsText(String text, String[] texts, boolean ignoreCase) {
        // A null text or a null array gives false, and a null entry never matches a non-null text.
        return CloseablesKt.isOneOf(text, texts, ignoreCase);
    }
}
