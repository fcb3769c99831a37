/*
 * Shows a real AlertDialog list whose item listener is a ChoiceClickListener holding a callback
 * and the same label array. It clicks an item through the Robolectric shadow and checks what the
 * callback received.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChoiceClickListenerTest {

    /** A choice picked in a list dialog reaches the callback as its label, not its position. */
    @Test
    public void pickedChoiceGoesToCallbackAsLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<String>();
        String[] choices = {"Apple", "Banana", "Cherry"};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(choices, new ChoiceClickListener(new ChoiceDialog.ChoiceCallback() {
                    @Override
                    public void onResult(String label) {
                        picked.add(label);
                    }
                }, choices)).show();
        // Clicking position 1 of the three items must deliver choices[1], "Banana", exactly once,
        // so the collected list prints as "[Banana]".
        Shadows.shadowOf(dialog).clickOnItem(1);
        assertEquals("[Banana]", picked.toString());
    }
}
