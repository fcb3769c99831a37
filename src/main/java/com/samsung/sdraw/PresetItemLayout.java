package com.samsung.sdraw;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A preset row (tablet layout): the thumbnail button (id 12070602), the pen type icon (12070603)
 * and the delete button (12070604).
 */
public class PresetItemLayout {
    public final LinearLayout rootView;

    public PresetItemLayout(Context context, String skin) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        ImageButton select = new ImageButton(context);
        select.setId(12070602);
        ImageView type = new ImageView(context);
        type.setId(12070603);
        ImageButton delete = new ImageButton(context);
        delete.setId(12070604);
        rootView.addView(type);
        rootView.addView(select);
        rootView.addView(delete);
    }
}
