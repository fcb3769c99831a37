package com.samsung.sdraw;

import android.content.Context;

import java.util.HashMap;

/** The settings popup as the SDK creates it, from the caller's drawable ids and strings. */
public class SettingView extends AbstractSettingView {
    public SettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourceStrings) {
        super(context, resourceIds, resourceStrings);
    }
}
