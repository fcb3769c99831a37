package control;

import com.samsung.sdraw.DrawingObject;
import sobject.SObject;

/**
 * Stand-in for the pen SDK's PenTypes (the device SDK is not available): only what this project
 * calls, with the mode and type numbers as this project uses them.
 */
public class PenTypes {
    /** SDK canvas mode (0-14) to canvas action mode: 1 pen, 2 eraser, 10 text, 11 select, 12 fill. */
    public static final int[] actionModes = {1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 4, 3, 5, 1, 1};
    /** Canvas action mode (1-5) to SDK canvas mode. */
    public static final int[] sdkModes = {0, 1, 2, 11, 10, 12};
    /** SDK tool type (1-4) to settings panel: 1 pen, 2 eraser, 3 text, 4 fill. */
    public static final int[] settingViewTypes = {0, 1, 2, 3, 4};
    /** SDK eraser size option (0-2) to the settings view's option. */
    public static final int[] eraserSizeOptions = {0, 1, 2};

    /** The canvas's pen slots are the SDK pen types. */
    public static int toSdkPenType(int penType) {
        return penType;
    }

    public static int toSettingIndex(int sdkPenType) {
        return sdkPenType;
    }

    /** Bold 1, italic 2, underline 4 in both. */
    public static int toSdkTextStyle(int style) {
        return style;
    }

    public static SObject toSObject(DrawingObject object) {
        SObject sObject = new SObject();
        sObject.source = object;
        return sObject;
    }

    public static boolean updateSObject(DrawingObject object, SObject sObject) {
        sObject.source = object;
        return true;
    }
}
