package listener;

/** Stand-in for the pen SDK's SettingVisibilityListener (the device SDK is not available): only what this project calls. */
public interface SettingVisibilityListener {
    default void onTextSettingViewShow(boolean isVisible) {
    }

    default void onEraserSettingViewShow(boolean isVisible) {
    }

    default void onPenSettingViewShow(boolean isVisible) {
    }

    default void onFillingSettingViewShow(boolean isVisible) {
    }
}
