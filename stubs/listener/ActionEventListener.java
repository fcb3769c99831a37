package listener;

/** Stand-in for the pen SDK's ActionEventListener (the device SDK is not available): only what this project calls. */
public interface ActionEventListener {
    default void onHistoryChanged() {
    }
}
