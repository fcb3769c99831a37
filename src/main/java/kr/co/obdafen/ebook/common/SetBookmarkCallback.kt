/*
 * Receives the text entered in the bookmark dialog. Empty text unselects the bookmark checkbox.
 * Any other text adds a bookmark for the reactor's current page and sends BookmarkUpdatedAction.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.BookmarkInfo

internal class SetBookmarkCallback(val view: BaseEBookView) : (String) -> Unit {
    override fun invoke(p1: String) {
        if (p1.isEmpty()) {
            view.cbBM.isSelected = false
        } else {
            BookmarkInfo.Bookmark().let { bookmark ->
                bookmark.pageNo = (view.reactor as EbookViewReactor).currentState.page!!
                bookmark.text = p1
                // Without bookmarkInfo, the new bookmark is dropped and no action is sent.
                view.bookmarkInfo?.let { info ->
                    info.bookMarks.add(bookmark)
                    val reactor = view.reactor as EbookViewReactor
                    reactor.action.accept(EbookViewReactor.EbookViewAction.BookmarkUpdatedAction())
                }
            }
        }
    }
}
