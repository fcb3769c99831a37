package com.samsung.sdraw;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A preset row (phone layout): the thumbnail button (id 12070501), the pen type icon (12070601)
 * and the delete button (12070502).
 */
public class PresetItemView {
    public final LinearLayout root;

    public PresetItemView(Context context, String skin) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        ImageButton select = new ImageButton(context);
        select.setId(12070501);
        ImageView type = new ImageView(context);
        type.setId(12070601);
        ImageButton delete = new ImageButton(context);
        delete.setId(12070502);
        root.addView(select);
        root.addView(type);
        root.addView(delete);
    }
}
