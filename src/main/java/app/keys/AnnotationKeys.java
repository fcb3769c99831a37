/*
 * Exposes four key strings as constants, copied from shared key-constant classes when this class
 * is initialized.
 */
package app.keys;

import o5.KeyConstants;

import u5.KeyTable;

public final class AnnotationKeys {


    public static final String firstKey     = KeyConstants.PRIMARY.key ;
    public static final String thirdKey;
    public static final String fourthKey;
    public static final String nullKey1;

    static {
        // The getClass calls discard their results. Their only effect is reading each static
        // field, which initializes its class if needed, and a NullPointerException if a value is
        // null. This happens once, when the class loads.
        KeyConstants.SECONDARY.getClass();
        thirdKey = l5.KeyEntries.first.key;
        fourthKey = l5.KeyEntries.third.key;
        nullKey1 = l5.KeyEntries.fifth.key;
        m5.KeyGroups.first.getClass();
        m5.KeyGroups.second.getClass();
        m5.KeyGroups.third.getClass();
        k5.KeyDefaults.first.getClass();
        KeyConstants.TERTIARY.getClass();
        l5.KeyEntries.second.getClass();
        l5.KeyEntries.fourth.getClass();
        l5.KeyEntries.sixth.getClass();
        m5.KeyGroups.fourth.getClass();
        m5.KeyGroups.fifth.getClass();
        m5.KeyGroups.sixth.getClass();
        k5.KeyDefaults.second.getClass();
        KeyTable.FIRST_ENTRY.getClass();
        KeyTable.SECOND_ENTRY.getClass();
    }

}
