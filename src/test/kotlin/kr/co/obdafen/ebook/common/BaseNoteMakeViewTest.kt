/*
 * Checks the order in which the note form validates before adding a note, each failure shown as a
 * toast. With nothing filled it asks for the subject, with a subject for the cover, and with a
 * cover for the paper.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseNoteMakeViewTest {
    @Test
    fun aNoteAsksForItsSubjectThenItsCoverThenItsPaper() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = BaseNoteMakeView(activity)
        // The same add click is sent each time; only the filled fields change which toast appears.
        val add = EventReactor.Action2.ClickAction(R.id.base_note_make_view_add)

        view.reactor.action.accept(add)
        assertEquals("학습노트 제목을 입력해 주세요!", ShadowToast.getTextOfLatestToast())

        view.inputSubject.setText("Biology")
        view.reactor.action.accept(add)
        assertEquals("학습노트 표지를 선택해 주세요!", ShadowToast.getTextOfLatestToast())

        // toggleItem(1) picks the second cover.
        view.listCover.toggleItem(1)
        view.reactor.action.accept(add)
        assertEquals("학습노트 속지를 선택해 주세요!", ShadowToast.getTextOfLatestToast())
    }
}
