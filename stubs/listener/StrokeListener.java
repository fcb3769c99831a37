package listener;

/** Stand-in for the pen SDK's StrokeListener (the device SDK is not available): only what this project calls. */
public interface StrokeListener {
    default void onStrokeChanged(int penType) {
    }
}
