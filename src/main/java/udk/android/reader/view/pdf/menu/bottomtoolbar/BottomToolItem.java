package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One item of a bottom toolbar: its icon (createIcon), centred.
 */
public abstract class BottomToolItem extends FrameLayout {
    public final ImageView icon;

    public BottomToolItem(Context context) {
        super(context);
        icon = createIcon();
        if (icon != null) addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The item's icon. */
    public abstract ImageView createIcon();
}
