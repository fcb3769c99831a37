/*
 * Bottom-toolbar item whose only customization is its icon, fetched from DebugPaints under the key
 * "tool_link".
 */
package pdf.media;

import android.content.Context;
import android.widget.ImageView;

import udk.android.reader.view.pdf.menu.bottomtoolbar.BottomToolItem;
import c7.DebugPaints;

public final class LinkItem extends BottomToolItem {
    public LinkItem (Context context) {
        super(context);
    }
    @Override
    public final ImageView createIcon () {
        return DebugPaints.getInstance().getToolIcon(getContext(), "tool_link");
    }
}
