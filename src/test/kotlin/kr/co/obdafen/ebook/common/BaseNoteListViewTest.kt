/*
 * Checks that cover selection in the note list is single choice. Clicking an item selects it, and
 * clicking another one replaces that choice instead of adding to it.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseNoteListViewTest {
    @Test
    fun tappingACoverPicksOnlyThatOne() {
        val context: Context = RuntimeEnvironment.getApplication()
        val list = BaseNoteListView(context, Robolectric.buildAttributeSet().build())
        // Three null bitmaps are enough as items, since only the indices are checked.
        list.setItems(arrayListOf<Bitmap?>(null, null, null), null)

        list.reactor.action.accept(EventReactor.Action2.ClickAction(2))
        assertEquals(2, list.getSelectedIndex())

        list.reactor.action.accept(EventReactor.Action2.ClickAction(0))
        assertEquals(0, list.getSelectedIndex())
    }
}
