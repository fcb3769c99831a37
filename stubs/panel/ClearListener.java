package panel;

/**
 * Stand-in for the pen SDK's ClearListener (the device SDK is not available): only what this project
 * calls.
 */
public interface ClearListener {
    void onCanvasCleared(boolean cleared);
}
