/*
 * Two no-argument notifications, onStart and onEnd, returning nothing.
 */
package app.ink.data;

public interface FieldCallback {
    void onStart();

    void onEnd();
}
