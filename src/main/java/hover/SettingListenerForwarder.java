package hover;

import listener.IntChangeListener;

/**
 * Forwards setting changes to the external listener and refreshes the filling hover icon.
 */
public final class SettingListenerForwarder implements IntChangeListener {
    public final HoverPointerController owner;

    public SettingListenerForwarder(HoverPointerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int value) {
        if (owner.settingListener != null) {
            owner.settingListener.onValueChanged(value);
        }

        // Every value change rebuilds the filling icon, whatever the value or the current hover
        // type.
        if (owner.hoverManager != null) {
            owner.hoverManager.updateFillingHoverIcon();
        }
    }
}
