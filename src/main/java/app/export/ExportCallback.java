/*
 * Callback with a single onDone method that takes nothing and returns nothing.
 */
package app.export;

public interface ExportCallback {
    void onDone();
}
