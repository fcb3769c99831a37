/*
 * Drives the e-book side panel and its lists (pages, memos, bookmarks, outline, search), each
 * bound to one EbookViewReactor. Taps, swipes and searches become page requests or edits of the
 * shown models. Each test makes a new instance, so the activity, reactor and gotoPages collector
 * start fresh. waitUntil and settle run main-looper work and wait for background list work.
 * Requested pages come back through the reactor's state and are collected in gotoPages.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import udk.android.reader.pdf.OutlineNode

@RunWith(RobolectricTestRunner::class)
class SideViewsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()
    private val reactor = EbookViewReactor()
    /**
     * Collects each requested page; the -1 the reactor sets after a request is filtered out.
     */
    private val gotoPages = ArrayList<Int>().also { pages ->
        reactor.state.map { it.requestGotoPage }.filter { it >= 0 }.subscribe { pages.add(it) }
    }

    /**
     * Sets the view as the activity content and runs posted work so the view is laid out.
     */
    private fun show(view: View) {
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper and the list's background work (diffs, thumbnail requests) finish. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * A fixed pause of about 300 ms (15 rounds of 20 ms) with looper work, for cases that have no
     * condition to wait on.
     */
    private fun settle() {
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun memoList() = BaseEBookSideViewMemo(activity, attrs).also { it.bind(reactor, CompositeDisposable()); show(it) }

    /**
     * A bookmark on the given page with the given text.
     */
    private fun bookmark(page: Int, text: String) = BookmarkInfo.Bookmark().apply { pageNo = page; this.text = text }

    @Test
    fun theSidePanelTabsShowOneListAndSearchOrOutlineTakeTheWholePanel() {
        val side = BaseEBookSideView(activity, attrs)
        show(side)
        // isShown is true only if the view and all of its parents are visible.
        fun shown(id: Int) = side.findViewById<View>(id).isShown
        // "Takes the panel" means shown and exactly the side view's width and height.
        fun takesThePanel(id: Int) = side.findViewById<View>(id).let { it.isShown && it.width == side.width && it.height == side.height }
        val tabs = R.id.base_ebook_side_view_tabs

        // the search after the page list
        side.setCurrentItem(0)
        side.setCurrentItem(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(takesThePanel(R.id.base_ebook_side_view_search))
        // With search open, the tabs and the other four lists are all hidden.
        assertEquals(listOf(false, false, false, false, false), listOf(tabs, R.id.base_ebook_side_view_page, R.id.base_ebook_side_view_memo, R.id.base_ebook_side_view_bookmark, R.id.base_ebook_side_view_outline).map(::shown))

        side.setCurrentItem(0)
        // Selecting tab 2 must move the panel to item 2 and show only the bookmark list of the
        // three.
        side.tabLayout.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, side.getCurrentItem())
        assertEquals(listOf(false, false, true), listOf(R.id.base_ebook_side_view_page, R.id.base_ebook_side_view_memo, R.id.base_ebook_side_view_bookmark).map(::shown))

        // the outline after the bookmarks
        side.setCurrentItem(4)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(takesThePanel(R.id.base_ebook_side_view_outline))
        assertEquals(listOf(false, false, false), listOf(tabs, R.id.base_ebook_side_view_bookmark, R.id.base_ebook_side_view_search).map(::shown))

        side.setCurrentItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(tabs))
        // Back on item 0, the tabs are shown and only the first side view is visible.
        assertEquals(listOf(true, false, false, false, false), side.sideViewIds.map(::shown))
    }

    /** A finger at window pixels, as the screen sends it. */
    private fun touch(action: Int, x: Float, y: Float, down: Long = SystemClock.uptimeMillis()) =
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun aTapOnABookmarkRowInThePanelGoesToItsPageAndOnlyASwipeUncoversItsDeleteArea() {
        val side = BaseEBookSideView(activity, attrs)
        // The bookmark list inside the panel is bound here, so it follows the reactor.
        side.findViewById<BaseEBookSideViewBoomark>(R.id.base_ebook_side_view_bookmark).bind(reactor, CompositeDisposable())
        show(side)
        side.tabLayout.getTabAt(2)!!.select()
        val info = BookmarkInfo().apply { bookMarks.add(bookmark(3, "start")); bookMarks.add(bookmark(12, "chapter 2")) }
        reactor.action.accept(EbookViewAction.UpdateBookmarkInfoAction(info))
        val rows = side.findViewById<BaseEBookSideListView>(R.id.base_ebook_side_view_bookmark_list)
        waitUntil { rows.childCount == 2 }
        // The vertical center of row i in window coordinates: its top plus half its height.
        fun rowY(i: Int) = IntArray(2).also { rows.getChildAt(i).getLocationInWindow(it) }[1] + rows.getChildAt(i).height / 2f

        // The list shown before the tap; a different instance later shows that the bookmarks were
        // listed again.
        val shown = rows.swipeListAdapter.currentList
        val t = SystemClock.uptimeMillis()
        // A tap at the center of the second row, which holds page 12.
        touch(MotionEvent.ACTION_DOWN, side.width / 2f, rowY(1), t)
        touch(MotionEvent.ACTION_UP, side.width / 2f, rowY(1), t)
        // The page change lists the bookmarks again; the swipe comes once that list is shown.
        waitUntil { gotoPages.isNotEmpty() && rows.swipeListAdapter.currentList !== shown }
        assertEquals(listOf(12), gotoPages)
        // The tap only goes to the page; both bookmarks remain.
        assertEquals(2, info.bookMarks.size)

        // A swipe to the left, the screen drawing its frames, uncovers the first row's delete area.
        fun frame() = rows.draw(Canvas(Bitmap.createBitmap(rows.width, rows.height, Bitmap.Config.ARGB_8888)))
        val first = rows.getChildAt(0)
        val delete = first.findViewById<View>(R.id.base_side_erase_item_view)
        val s = SystemClock.uptimeMillis()
        // The swipe starts 10 px inside the right edge.
        touch(MotionEvent.ACTION_DOWN, side.width - 10f, rowY(0), s)
        // Moves left in 10 px steps from width-20 to width-200 (19 moves), drawing a frame after
        // each.
        for (x in side.width - 20 downTo side.width - 200 step 10) {
            touch(MotionEvent.ACTION_MOVE, x.toFloat(), rowY(0), s)
            frame()
        }
        touch(MotionEvent.ACTION_UP, side.width - 200f, rowY(0), s)
        // One second of looper time lets the row finish settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        frame()
        // The open row is shifted left by exactly the delete area's width.
        assertEquals(-delete.width.toFloat(), first.findViewById<View>(R.id.base_side_swipe_view).translationX)
        // A tap at the middle of the uncovered delete area, half its width inside the right edge.
        touch(MotionEvent.ACTION_DOWN, side.width - delete.width / 2f, rowY(0))
        touch(MotionEvent.ACTION_UP, side.width - delete.width / 2f, rowY(0))
        waitUntil { info.bookMarks.size == 1 }
        // Only the swiped row (page 3) is deleted; page 12 remains.
        assertEquals(listOf(12), info.bookMarks.map { it.pageNo })
    }

    @Test
    fun theBookmarkListShowsTheBookmarksGoesToATappedOneAndErasesAll() {
        val view = BaseEBookSideViewBoomark(activity, attrs)
        view.bind(reactor, CompositeDisposable())
        show(view)
        val info = BookmarkInfo().apply { bookMarks.add(bookmark(3, "start")); bookMarks.add(bookmark(12, "chapter 2")) }
        reactor.action.accept(EbookViewAction.UpdateBookmarkInfoAction(info))
        val rows = view.listView
        waitUntil { rows.childCount == 2 }

        assertEquals(2, rows.childCount)
        // Page labels are the page number followed by "p".
        assertEquals("12p", rows.getChildAt(1).findViewById<TextView>(R.id.base_side_item_view_page).text.toString())
        rows.getChildAt(1).performClick()
        waitUntil { gotoPages.isNotEmpty() }
        assertEquals(listOf(12), gotoPages)

        // Erase-all must empty both the bookmark model and the adapter.
        view.findViewById<View>(R.id.base_ebook_side_view_bookmark_erase_all).performClick()
        waitUntil { rows.adapter!!.itemCount == 0 }
        assertTrue(info.bookMarks.isEmpty())
        assertEquals(0, rows.adapter!!.itemCount)
    }

    @Test
    fun onlyABookmarkSwipedOpenIsDeletedByItsDeleteArea() {
        val view = BaseEBookSideViewBoomark(activity, attrs)
        view.bind(reactor, CompositeDisposable())
        show(view)
        val info = BookmarkInfo().apply { bookMarks.add(bookmark(3, "start")); bookMarks.add(bookmark(12, "chapter 2")) }
        reactor.action.accept(EbookViewAction.UpdateBookmarkInfoAction(info))
        val rows = view.listView
        waitUntil { rows.childCount == 2 }
        val first = rows.findViewHolderForAdapterPosition(0)!!

        // A closed row's delete area does nothing.
        first.itemView.findViewById<View>(R.id.base_side_erase_item_view).performClick()
        assertEquals(2, info.bookMarks.size)
        // (taps on one view within 500 ms count once)
        Thread.sleep(600)

        // The touch helper's calls for a swipe to the left past the delete area's width.
        val swipe = BaseEBookSideListView.SwipeCallback()
        swipe.getMovementFlags(rows, first)
        swipe.onChildDraw(Canvas(), rows, first, -500f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        swipe.getSwipeThreshold(first)
        first.itemView.findViewById<View>(R.id.base_side_erase_item_view).performClick()

        // The click removes the first bookmark from the model right away; the adapter catches up
        // below.
        assertEquals(listOf(12), info.bookMarks.map { it.pageNo })
        waitUntil { rows.adapter!!.itemCount == 1 }
        assertEquals(1, rows.adapter!!.itemCount)
    }

    @Test
    fun thePageListHasARowPerPageAndATapOnAnotherPageGoesThere() {
        val view = BaseEBookSideViewPage(activity, attrs)
        view.bind(reactor, CompositeDisposable())
        show(view)
        // Four pages with page 1 current.
        reactor.action.accept(EbookViewAction.SetPageCountAction(4))
        reactor.action.accept(EbookViewAction.SetPageAction(1))
        settle()

        assertEquals(4, view.listView.childCount)
        // Rows map index i to page i+1, so row 0 is the current page and row 2 is page 3.
        view.listView.getChildAt(0).performClick()
        view.listView.getChildAt(2).performClick()
        waitUntil { gotoPages.isNotEmpty() }
        // The current page (1) is not requested again.
        assertEquals(listOf(3), gotoPages)
    }

    @Test
    fun theMemoListFollowsTheStateAndEraseAllAsksToDeleteEveryMemo() {
        val view = memoList()
        val deleted = ArrayList<Int>()
        // Records the page of each memo-delete request; 0 is skipped as "no request".
        reactor.state.map { it.deleteMemoItem.page }.filter { it != 0 }.subscribe { deleted.add(it) }
        // Two items on page 5 give two rows; the second item holds the content text.
        reactor.action.accept(EbookViewAction.UpdateMemoListAction(arrayListOf(
            BaseEBookSideViewMemo.MemoItem(5),
            BaseEBookSideViewMemo.MemoItem(5, "m1", "subject", "remember this"))))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, view.listView.childCount)
        assertEquals("remember this", view.listView.getChildAt(1)
            .findViewById<TextView>(R.id.base_ebook_side_view_memo_item_content).text.toString())
        view.findViewById<View>(R.id.base_ebook_side_view_memo_erase_all).performClick()
        // Erase-all sends a single request with page -1.
        assertEquals(listOf(-1), deleted)
    }

    @Test
    fun aMemoListSentFromAWorkerThreadIsShownByTheUiThread() {
        val view = memoList()
        val failures = ArrayList<Throwable>()
        // The memo list is sent from a plain thread, and any exception it throws is collected.
        val worker = Thread { reactor.action.accept(EbookViewAction.UpdateMemoListAction(arrayListOf(BaseEBookSideViewMemo.MemoItem(5)))) }
        worker.setUncaughtExceptionHandler { _, e -> failures.add(e) }
        worker.start()
        worker.join()
        // The list is only drawn once main-looper work runs after the worker has finished.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Throwable>(), failures)
        // No exception on the worker and one row shown means the update was carried out on the UI
        // thread.
        assertEquals(1, view.listView.childCount)
    }

    @Test
    fun theOutlineShowsTwoLevelsAndAnEntryWithAPageGoesThere() {
        val view = BaseEBookSideViewOutline(activity, attrs)
        view.bind(reactor)
        show(view)
        // The tree is root → "Part 1" (page 1) → "Chapter 1" (page 7) → "Section" (page 8), with
        // the part and chapter expanded.
        val root = OutlineNode(null).apply { expanded = true }
        val part = OutlineNode(root).apply { title = "Part 1"; first = 1; expanded = true; loaded = true }
        val chapter = OutlineNode(part).apply { title = "Chapter 1"; first = 7; expanded = true; loaded = true; children = ArrayList<OutlineNode>() }
        val deep = OutlineNode(chapter).apply { title = "Section"; first = 8 }
        chapter.children.add(deep)
        part.children = arrayListOf(chapter)
        root.children = arrayListOf(part)
        reactor.action.accept(EbookViewAction.UpdateOutlinesAction(root))
        shadowOf(Looper.getMainLooper()).idle()

        // Levels 0 and 1 only: the section (level 2) is left out.
        assertEquals(2, view.listView.childCount)
        val chapterRow = view.listView.getChildAt(1)
        assertEquals("Chapter 1", chapterRow.findViewById<TextView>(R.id.base_ebook_side_view_outline_item_title).text.toString())
        // The click requests page 7 at once, with no wait.
        chapterRow.performClick()
        assertEquals(listOf(7), gotoPages)

        // Closing the part hides its chapter.
        view.listView.getChildAt(0).findViewById<View>(R.id.base_ebook_side_view_outline_item_expand).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, view.listView.childCount)
    }

    @Test
    fun aSearchIsSentFromTheKeyboardAndItsResultsAreListedWithTheirCount() {
        val view = BaseEBookSideViewSearch(activity, attrs)
        view.bind(reactor, CompositeDisposable())
        show(view)
        view.inputValue.setText("river")
        // The keyboard's search action puts the field's text into the reactor state.
        view.inputValue.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("river", reactor.currentState.searchText)

        reactor.action.accept(EbookViewAction.SearchTextResultAction(arrayListOf(
            BaseEBookSideViewSearch.SearchResult(4, "the river bank"),
            BaseEBookSideViewSearch.SearchResult(9, "down the river"))))
        settle()
        // The count shows the number of results received.
        assertEquals("2", view.findViewById<TextView>(R.id.base_ebook_side_view_search_count).text.toString())
        // Row 1 is the second result, on page 9.
        view.listView.getChildAt(1).performClick()
        waitUntil { gotoPages.isNotEmpty() }
        assertEquals(listOf(9), gotoPages)

        // The clear button empties the field and the search.
        view.findViewById<View>(R.id.base_ebook_view_left_side_search_value_remove).performClick()
        assertEquals("", view.inputValue.text.toString())
        assertEquals("", reactor.currentState.searchText)
    }
}
