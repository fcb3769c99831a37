package listener;

/** Stand-in for the pen SDK's PointListener (the device SDK is not available): only what this project calls. */
public interface PointListener {
    default void onReleased() {
    }

    default void onLongPressed(float x, float y) {
    }
}
