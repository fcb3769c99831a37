package listener;

/** Stand-in for the pen SDK's ModeChangeListener (the device SDK is not available): only what this project calls. */
public interface ModeChangeListener {
    default void onModeChanged(int mode) {
    }
}
