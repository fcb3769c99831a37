package listener;

import sobject.SObject;

/** Stand-in for the pen SDK's ObjectSelectionListener (the device SDK is not available): only what this project calls. */
public interface ObjectSelectionListener {
    default void onObjectSelected(SObject object, boolean isChanged) {
    }
}
