package com.samsung.sdraw;

import android.text.Layout;

import sobject.SObject;

/** Turns canvas objects into the memo's SObjects and text settings into the SDK's numbers. */
public final class SObjectUtil {
    private SObjectUtil() {
    }

    public static SObject createSObject(DrawingObject object) {
        SObject sObject = new SObject();
        sObject.source = object;
        return sObject;
    }

    /** The SObject stands for the object as it is now. */
    public static boolean updateSObject(DrawingObject object, SObject sObject) {
        if (object == null || sObject == null) {
            return false;
        }
        sObject.source = object;
        return true;
    }

    /** Bold 1, italic 2, underline 4: the SDK uses the same bits. */
    public static int styleToValue(int style) {
        return style & 7;
    }

    /** Normal 0, centre 1, opposite 2. */
    public static int alignmentToValue(Layout.Alignment alignment) {
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            return 1;
        }
        if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            return 2;
        }
        return 0;
    }
}
