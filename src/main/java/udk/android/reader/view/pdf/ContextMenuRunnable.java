/*
 * Builds the long press menu only if its press is still the latest one, wraps each command so that
 * picking it first dismisses the popup, and shows the commands as one line of clickable links. The
 * popup is placed under the pressed region, using the current zoom, the page offsets and the
 * view's position in the window. It is then stored in view.contextMenu, which is where
 * closeContextMenus finds it to dismiss it later.
 */
package udk.android.reader.view.pdf;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import menu.MenuCommand;
import model.PageRegion;
import udk.android.util.vo.menu.MenuCommandSpan;

/**
 * Shows the long press menu: its commands as links in a popup just under the pressed region. A
 * later press (another key in the view's lastContextMenuKey) drops it; a command picked closes it.
 */
public final class ContextMenuRunnable implements Runnable {
    public final String key;
    public final ArrayList commands;
    public final PageRegion region;
    public final PDFView view;

    public ContextMenuRunnable(String key, ArrayList commands, PageRegion region, PDFView view) {
        this.key = key;
        this.commands = commands;
        this.region = region;
        this.view = view;
    }

    @Override
    public void run() {
        // The key is compared when the task runs, not when it was created, so if
        // lastContextMenuKey changed in between, nothing is shown.
        if (!key.equals(view.lastContextMenuKey)) return;
        // Any menu already open is dismissed and cleared first, so only the new popup is left in
        // view.contextMenu.
        view.closeContextMenus();
        final ArrayList<MenuCommand> items = new ArrayList<MenuCommand>();
        final PopupWindow popup = new PopupWindow(view.getContext());
        for (Object o : commands) {
            // commands is a raw list, so each element is cast here, and a non-MenuCommand element
            // would throw ClassCastException.
            final MenuCommand command = (MenuCommand) o;
            // the menu closes before the command runs
            final MenuCommand item = new MenuCommand(command.text, new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                    command.action.run();
                }
            });
            // The link text is built from the wrappers, not the originals, so the enabled flag has
            // to be copied onto each wrapper.
            item.enabled = command.enabled;
            items.add(item);
        }
        final TextView text = new TextView(view.getContext());
        text.setText(MenuCommandSpan.buildLinkText(items, "  |  ", Color.WHITE, Color.YELLOW));
        // Without LinkMovementMethod the spans would be drawn but taps would never reach the
        // commands.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setBackgroundColor(0xCC000000);
        popup.setContentView(text);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final RectF r = region.toRect(view.getZoom());
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        // The popup's left edge is the region's left plus the page's left in the spread plus the
        // view's window x; its top uses the region's bottom plus offsetY plus the window y, so it
        // sits just below the region. For example, at=(0,100), r.left=40, pageLeft=10,
        // r.bottom=200 and offsetY=-50 give (50,250).
        popup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, at[0] + Math.round(r.left + view.pageLeft(region.page)),
                at[1] + Math.round(r.bottom + view.pageLayout.offsetY));
        // This is set only after the popup is shown; closeContextMenus clears it and dismisses the
        // popup.
        view.contextMenu = popup;
    }
}
