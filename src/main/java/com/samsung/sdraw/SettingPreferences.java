package com.samsung.sdraw;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the canvas keeps its pen, text, fill and preset settings between runs. */
public class SettingPreferences {
    public static final String NAME = "SDrawSettings";

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public SettingPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
