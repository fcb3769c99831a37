/*
 * Checks that tapping a colour swatch in ColorPickerDialog reports that swatch's preset colour
 * once through colorListener and closes the dialog.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.view.View
import app.ui.picker.IntCallback
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorPickerDialogTest {
    @Test
    fun aSwatchReportsItsPresetColourAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ColorPickerDialog(activity)
        val picked = ArrayList<Int>()
        dialog.colorListener = IntCallback { picked.add(it) }
        dialog.show()

        // The swatch ids count from 1 and COLOR_DEFAULT from 0, so color4 maps to index 3.
        dialog.findViewById<View>(R.id.color_picker_color4).performClick()

        assertEquals(listOf(ColorPickerDialog.COLOR_DEFAULT[3]), picked)
        assertFalse(dialog.isShowing)
    }
}
