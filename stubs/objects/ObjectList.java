package objects;

import sobject.SObject;

/** Stand-in for the pen SDK's ObjectList (the device SDK is not available): only what this project calls. */
public interface ObjectList {
    default void refresh() {
    }

    default SObject getObject(int id) {
        return null;
    }

    default void clear() {
    }

    default void setObjectSelected(SObject object, boolean softKeyboardShown) {
    }

    default int addObject(SObject object) {
        return -1;
    }

    default boolean removeObject(SObject object) {
        return false;
    }

    default SObject updateObject(SObject object, boolean isChanged) {
        return object;
    }
}
