/*
 * Tests two input dialogs on a Robolectric activity. Each is built with a callback that the test
 * records into a list, so assertions can see exactly what each dialog returned and how many times.
 * For the bookmark name dialog, the tests cover refusing a blank name, accepting a typed name, and
 * cancelling. For the memo dialog, they cover a new memo and a saved one.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarkAndMemoDialogTest {
    /**
     * A new activity is built for each test, because JUnit creates the class anew for every test
     * method.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun theBookmarkNameDialogRefusesABlankNameAndReturnsATypedOne() {
        val names = ArrayList<String>()
        val dialog = ConfirmDialog(activity, R.string.base_dialog_message_bookmark, null) { names.add(it) }
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.base_dialog_input)

        // A name of only spaces counts as blank. OK leaves the dialog open, swaps the hint to the
        // empty-name message and calls back nothing.
        input.setText("  ")
        dialog.findViewById<View>(R.id.base_dialog_ok).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.base_dialog_hint_empty), input.hint.toString())

        input.setText("chapter 2")
        dialog.findViewById<View>(R.id.base_dialog_ok).performClick()
        // Only the typed name reaches the callback, since the blank attempt added nothing.
        assertEquals(listOf("chapter 2"), names)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancellingTheBookmarkNameDialogReturnsNoName() {
        val names = ArrayList<String>()
        val dialog = ConfirmDialog(activity, R.string.base_dialog_message_bookmark, null) { names.add(it) }
        dialog.show()
        assertEquals(activity.getString(R.string.base_dialog_message_bookmark),
            dialog.findViewById<TextView>(R.id.base_dialog_message).text.toString())

        dialog.findViewById<View>(R.id.base_dialog_cancel).performClick()
        // Cancelling still calls back, but with the empty string, so a caller must treat "" as no
        // name.
        assertEquals(listOf(""), names)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aNewMemoIsTypedInTheFocusedFieldAndReturnedOnClose() {
        val memos = ArrayList<String>()
        // With null for the two values before the callback, the dialog opens as a new, editable
        // memo.
        val dialog = MemoDialog(activity, 1, null, null) { memos.add(it) }
        dialog.show()
        // Runs any work queued on the main looper during show before focus is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val input = dialog.findViewById<EditText>(R.id.base_memo_dialog_input)
        assertTrue(input.isFocused)
        // A new memo has no time row.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.base_memo_dialog_times).visibility)

        input.setText("check page 12")
        dialog.findViewById<View>(R.id.base_memo_dialog_close).performClick()
        assertEquals(listOf("check page 12"), memos)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSavedMemoIsShownReadOnlyWithItsTime() {
        val memos = ArrayList<String>()
        // Given a time and a text, the dialog shows a saved memo.
        val dialog = MemoDialog(activity, 2, "2024.03.01 10:00", "old memo") { memos.add(it) }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val input = dialog.findViewById<EditText>(R.id.base_memo_dialog_input)
        assertEquals("old memo", input.text.toString())
        // The saved text cannot take focus, so it is read-only.
        assertFalse(input.isFocusable)
        assertEquals("2024.03.01 10:00", dialog.findViewById<TextView>(R.id.base_memo_dialog_time_text).text.toString())

        dialog.findViewById<View>(R.id.base_memo_dialog_close).performClick()
        // Closing returns the unchanged saved text.
        assertEquals(listOf("old memo"), memos)
    }
}
