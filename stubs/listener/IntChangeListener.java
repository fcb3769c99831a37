package listener;

/** Stand-in for the pen SDK's IntChangeListener (the device SDK is not available): only what this project calls. */
public interface IntChangeListener {
    default void onValueChanged(int value) {
    }
}
