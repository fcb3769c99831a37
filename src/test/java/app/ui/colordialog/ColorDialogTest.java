/*
 * Shows ColorDialog on a Robolectric activity, confirms it with the positive button and checks
 * three things: the colour reaches the listener, the dialog closes, and a second dialog built on
 * the same file lists that colour first among its recent colours. The recent file lives in a JUnit
 * temporary folder, so each run starts without recent colours.
 */
package app.ui.colordialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void chosenColourIsDeliveredAndKeptAsRecent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File recent = new File(tmp.getRoot(), "recent");
        // A one-element array lets the anonymous listener store a result that the test can read.
        final int[] chosen = {0};
        ColorDialog.show(activity, 0xFF336699, new ColorWheel.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                chosen[0] = color;
            }
        }, recent, 255);
        // Robolectric returns the alert dialog shown most recently, which is the one just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF336699, chosen[0]);
        assertFalse(dialog.isShowing());
        // the next dialog offers it among the recent colours
        ColorDialog again = new ColorDialog(activity, null, 0xFFFFFFFF, 255, recent);
        assertEquals(Integer.valueOf(0xFF336699), again.panel.getRecentColors().get(0));
    }
}
