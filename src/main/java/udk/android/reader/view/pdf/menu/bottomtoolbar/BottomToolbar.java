package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A bar along the bottom of the view holding tool items (and a media bar's controls) in a row.
 */
public class BottomToolbar extends LinearLayout {
    public BottomToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
