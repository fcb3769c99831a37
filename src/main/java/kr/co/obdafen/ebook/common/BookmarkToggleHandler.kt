/*
 * Toggles the bookmark for the pages the main PDF view shows. If any stored bookmark falls on a
 * visible page, every such bookmark is removed, a deleted message is shown and the reactor gets
 * BookmarkUpdatedAction. Otherwise a confirm dialog asks for bookmark text and passes the answer
 * to SetBookmarkCallback.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import util.findActivity
import util.showMessage

internal class BookmarkToggleHandler(
    val weakThisDelegate: WeakReferenceDelegate<BaseEBookView>
) :
    (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        // Nothing runs if unwrapView gives no view for the weak delegate.
        BaseEBookView.unwrapView(weakThisDelegate)?.let { view ->
            val visiblePages: Array<Int> = view.mainPDFView!!.getVisiblePages()
            var hasBookmark = false
            view.bookmarkInfo?.let {
                // Matches are collected first and removed afterwards, so bookMarks is not changed
                // while forEach is walking it.
                val removes = mutableListOf<BookmarkInfo.Bookmark>()
                view.bookmarkInfo!!.bookMarks.forEach { b ->
                    if (visiblePages.any { it == b.pageNo }) {
                        hasBookmark = true
                        removes.add(b)
                    }
                }
                if (hasBookmark && removes.isNotEmpty()) {
                    removes.forEach { b ->
                        view.bookmarkInfo!!.bookMarks.remove(b)
                    }
                }
            }
            // Example: with pages 4 and 5 visible and a bookmark on 5, that bookmark is deleted;
            // with no bookmark on either page, the dialog opens instead.
            if (!hasBookmark) {
                val activity = findActivity(view.getContext())!!
                ConfirmDialog(
                    activity,
                    R.string.base_dialog_message_bookmark,
                    null,
                    SetBookmarkCallback(view)
                ).show()
            } else {
                view.getContext().showMessage(view.getContext().getString(R.string.base_ebook_view_bookmark_delete_done))
                val reactor = view.reactor as EbookViewReactor
                reactor.action.accept(EbookViewReactor.EbookViewAction.BookmarkUpdatedAction())
            }
        }
    }
}
