/*
 * Checks on Robolectric that buildLinkText joins the enabled commands with the separator, gives
 * each a clickable span and colours a selected one.
 */
package udk.android.util.vo.menu;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.TextPaint;

import java.util.ArrayList;

import menu.MenuCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuCommandSpanTest {

    /** Enabled commands become clickable words between separators; a click runs the command, a selected one is drawn in its colour. */
    @Test public void commandsBecomeClickableLinks() {
        // The commands add 1, 10 and 100, so the total shows exactly which of them ran.
        int[] runs = {0};
        ArrayList<MenuCommand> commands = new ArrayList<MenuCommand>();
        commands.add(new MenuCommand("Copy", () -> runs[0]++));
        MenuCommand off = new MenuCommand("Share", () -> runs[0] += 10);
        // Being disabled, this command is left out of the text and has no span.
        off.enabled = false;
        commands.add(off);
        commands.add(new MenuCommand("Highlight", () -> runs[0] += 100));
        Spanned text = (Spanned) MenuCommandSpan.buildLinkText(commands, " | ", 0xff000000, 0xffff0000);
        assertEquals("Copy | Highlight", text.toString());
        MenuCommandSpan[] spans = text.getSpans(0, text.length(), MenuCommandSpan.class);
        assertEquals(2, spans.length);
        // "Copy" (4 characters) plus " | " (3) puts "Highlight" at offset 7.
        assertEquals(7, text.getSpanStart(spans[1]));
        spans[1].onClick(null);
        assertEquals(100, runs[0]);
        TextPaint paint = new TextPaint();
        spans[0].selected = true;
        spans[0].updateDrawState(paint);
        // A selected span takes the last colour argument, 0xffff0000.
        assertEquals(0xffff0000, paint.getColor());
    }
}
