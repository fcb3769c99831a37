package listener;

import sobject.SObject;
import sobject.SObjectEvent;

/** Stand-in for the pen SDK's ObjectEventListener (the device SDK is not available): only what this project calls. */
public interface ObjectEventListener {
    default void onSelectedTextViewTouchDown(SObject object) {
    }

    default void onSoftKeyboardChanged(boolean softKeyboardShown) {
    }

    default void onObjectPositionChangeStart(SObject object) {
    }

    default void onObjectActionFinished(SObject object, boolean softKeyboardShown) {
    }

    default boolean onObjectEvent(SObjectEvent event) {
        return false;
    }

    default void onObjectSelected(SObject object, boolean softKeyboardShown) {
    }

    default void onObjectAdded(SObject object) {
    }

    default void onObjectChanged(SObject object) {
    }

    default void onObjectDeleted(SObject object, boolean flag) {
    }
}
