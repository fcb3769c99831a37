/*
 * Bottom-toolbar item whose only customization is its icon, fetched from the shared DebugPaints
 * instance under the key "tool_autoPageFlip".
 */
package pdf.media;

import android.content.Context;
import android.widget.ImageView;

import udk.android.reader.view.pdf.menu.bottomtoolbar.BottomToolItem;
import c7.DebugPaints;

public final class AutoPageFlipItem extends BottomToolItem {
    public AutoPageFlipItem (Context context) {
        super(context);
    }
    @Override
    public final ImageView createIcon () {
        return DebugPaints.getInstance().getToolIcon(getContext(), "tool_autoPageFlip");
    }
}
