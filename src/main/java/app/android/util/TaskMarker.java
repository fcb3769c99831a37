package app.android.util;

/**
 * Marks what a background task hands to its completion (the completion casts it back).
 */
public interface TaskMarker {
}
