/*
 * Shows the bookmark list in the side panel and connects it to an EbookViewReactor. bind must be
 * called first: it stores the reactor and disposable container, feeds the reactor's bookmark state
 * into the list, and turns the list's delete and select indexes and the erase-all button into
 * reactor actions. Deletions change the shared bookmarkInfo in place and then send
 * BookmarkUpdatedAction. All subscriptions go into the CompositeDisposable passed by the caller,
 * who disposes them.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.model.BookmarkInfo

class BaseEBookSideViewBoomark : LinearLayout {

    /**
     * Assigned in both constructors right after inflating, so it is ready before bind runs.
     */
    lateinit var listView : BaseEBookSideListView
    private var reactor : EbookViewReactor? = null
    /**
     * Holds the latest bookmark data from the reactor state and is edited in place by delete and
     * erase-all; it stays null until the state first emits.
     */
    private var bookmarkInfo : BookmarkInfo? = null
    private var eventDisposables : CompositeDisposable? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.base_ebook_side_view_bookmark, this)
        listView = findViewById<BaseEBookSideListView>(R.id.base_ebook_side_view_bookmark_list)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.base_ebook_side_view_bookmark, this)
        listView = findViewById<BaseEBookSideListView>(R.id.base_ebook_side_view_bookmark_list)
    }

    /**
     * Registers the click handler for the button with id rid; if the view is missing, nothing is
     * subscribed.
     */
    private fun setEventClick(rid : Int) {
        findViewById<View>(rid)?.also {
            val weakthis by WeakHolder(this)
            // throttleFirst lets the first click through and drops any further clicks within the
            // next 500 ms.
            val clickDisposable = it.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe({
                weakthis?.also {
                    t1->
                    when(rid) {
                        R.id.base_ebook_side_view_bookmark_erase_all ->  {
                            // Does nothing before the state has delivered bookmark data; otherwise
                            // empties the list and tells the reactor it changed.
                            t1.bookmarkInfo?.also {
                                it.bookMarks.clear()
                                t1.reactor?.action?.accept(EbookViewAction.BookmarkUpdatedAction())
                            }
                        }
                    }
                }

            })
            // Relies on bind having set eventDisposables first, which is why setEventClick is
            // called at the end of bind.
            eventDisposables?.add(clickDisposable)
        }
    }

    /**
     * 뷰와 리액터 연결
     */
    fun bind(reactor : EbookViewReactor, disposables : CompositeDisposable) {
        this.reactor = reactor
        // Kept for setEventClick, so button subscriptions are disposed with the others.
        this.eventDisposables = disposables
        val weakthis by WeakHolder(this)

        disposables.add(reactor.state
            .map {/* 북마크 업데이트 데이타 변경 여부, 북마크 데이타*/ Pair(it.bookmarkUpdated, it.bookmarkInfo)}
            .filter{ !it.first }
            .subscribe{
                // Only states whose bookmarkUpdated flag is false reach here; they replace the
                // stored data and refill the list.
                weakthis?.also {
                    t->
                    t.bookmarkInfo = it.second
                    t.listView?.setData(it.second)
                }
            })
        // Both list subjects reset themselves to -1 after each use, and the filter drops that -1,
        // so sending the same index again is handled anew.
        if (this.listView != null) {
            // 삭제 선택
            disposables.add(listView.deleteIndex.subject.hide()
                .filter{it >= 0}
                .subscribe {
                        weakthis?.also {
                                t1->
                            it?.also {

                                    // For example, with three bookmarks, index 1 removes the
                                    // second and notifies the reactor, while index 3 is ignored.
                                    index ->
                                t1.listView?.deleteIndex?.accept(-1)
                                t1?.bookmarkInfo?.also {
                                    // 인덱스가 존재하지 않으면 리턴
                                    if (index >= it.bookMarks.size) {
                                        return@subscribe
                                    }
                                    t1?.bookmarkInfo!!.bookMarks!!.removeAt(index)
                                    t1.reactor?.action?.accept(EbookViewAction.BookmarkUpdatedAction())
                                }
                            }
                        }
                    })

            // 선택 아이템 이동
            disposables.add(listView.selectdItem.subject.hide()
                .filter{it >= 0}
                .subscribe {
                    weakthis?.also {
                            t1->
                        it?.also {

                                // Moves to the page number stored in the chosen bookmark; an index
                                // at or past the list size is ignored.
                                index ->
                            t1.listView?.selectdItem?.accept(-1)
                            t1?.bookmarkInfo?.also {
                                // 인덱스가 존재하지 않으면 리턴
                                if (index >= it.bookMarks.size) {
                                    return@subscribe
                                }
                                val bookmark = it.bookMarks[index]
                                t1.reactor?.action?.run { accept(EbookViewAction.RequestGotoPageAction(bookmark.pageNo)) }
                            }
                        }
                    }
                })
        }
        // Called last so that eventDisposables is already set when the click subscription is
        // added.
        setEventClick(R.id.base_ebook_side_view_bookmark_erase_all)
    }
}
