/*
 * Callback with one run method that takes no arguments and returns nothing.
 */
package udk.android.reader.view.pdf;

public interface Callback {
    void run();
}
