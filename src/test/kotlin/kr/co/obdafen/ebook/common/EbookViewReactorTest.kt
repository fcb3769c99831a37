/*
 * Feeds actions to EbookViewReactor through its action relay and reads the results from its state
 * stream and currentState. It covers one-shot fields that rise for a single emission and fall
 * back, the detection of a repeated tap on a tool, recycling of the previous scrap bitmap, and a
 * plain checked flag. Each test makes its own reactor, so no state is shared between them.
 */
package kr.co.obdafen.ebook.common

import android.graphics.Bitmap
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EbookViewReactorTest {
    @Test
    fun aPageChosenInASideViewIsRequestedOnceAndThenCleared() {
        val reactor = EbookViewReactor()
        val seen = ArrayList<Int>()
        // The subscription first gets the initial -1, then 12 for the request, then -1 again once
        // the request is cleared.
        reactor.state.map { it.requestGotoPage }.subscribe { seen.add(it) }

        reactor.action.accept(EbookViewAction.RequestGotoPageAction(12))

        assertEquals(listOf(-1, 12, -1), seen)
    }

    @Test
    fun aSecondTapOnTheSelectedToolIsReportedAsARepeat() {
        val reactor = EbookViewReactor()
        val repeated = ArrayList<Int>()
        // distinctUntilChanged keeps only changes, so a value that rises and falls back adds two
        // entries.
        reactor.state.map { it.eventIdRepeated }.distinctUntilChanged().subscribe { repeated.add(it) }

        // The first tap with id 5 selects it without reporting a repeat.
        reactor.action.accept(EbookViewAction.EventClickRepeatAction(1, 5))
        assertEquals(5, reactor.currentState.eventIdSelected)
        assertEquals(listOf(0), repeated)

        // The same id again reports 5 as repeated and then drops back to 0.
        reactor.action.accept(EbookViewAction.EventClickRepeatAction(1, 5))
        assertEquals(listOf(0, 5, 0), repeated)
    }

    @Test
    fun aNewScrapFreesThePreviousBitmap() {
        val reactor = EbookViewReactor()
        val first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

        reactor.action.accept(EbookViewAction.ScrapAction(first))
        // Sending a second scrap must recycle the first bitmap and keep only the new one.
        reactor.action.accept(EbookViewAction.ScrapAction(second))

        assertTrue(first.isRecycled)
        assertFalse(second.isRecycled)
        assertSame(second, reactor.currentState.scrapBitmap)
    }

    @Test
    fun updatedBookmarksAreInTheStateWhenTheFlagRises() {
        val reactor = EbookViewReactor()
        val info = BookmarkInfo()
        val seen = ArrayList<BookmarkInfo?>()
        // Only states with bookmarkUpdated raised pass the filter, so one emission means the flag
        // rose exactly once.
        reactor.state.filter { it.bookmarkUpdated }.subscribe { seen.add(it.bookmarkInfo) }

        reactor.action.accept(EbookViewAction.UpdateBookmarkInfoAction(info))

        assertEquals(listOf(info), seen)
        // After that emission the flag is already down again.
        assertFalse(reactor.currentState.bookmarkUpdated)
    }

    @Test
    fun theBookmarkCheckKeepsTheCheckedValue() {
        val reactor = EbookViewReactor()

        reactor.action.accept(EbookViewAction.CheckBookmarkAction(true))

        assertTrue(reactor.currentState.bmChecked)
    }
}
