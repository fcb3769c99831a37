/*
 * BottomToolbar subclass that adds nothing beyond the context-only constructor.
 */
package pdf.media;

import android.content.Context;

import udk.android.reader.view.pdf.menu.bottomtoolbar.BottomToolbar;

public final class PlainBottomToolbar extends BottomToolbar {
    public PlainBottomToolbar (Context context) {
        super(context);
    }
}
