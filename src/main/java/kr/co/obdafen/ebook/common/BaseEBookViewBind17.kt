/*
 * Applies a bookmark update to a weakly held view and then refreshes its bookmark check.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.BookmarkInfo

class BaseEBookViewBind17 :
    (Pair<Boolean, BookmarkInfo?>) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(pair: Pair<Boolean, BookmarkInfo?>) {
        weakthis.getValue()?.run {
            // The incoming info is stored only while the view has no bookmarkInfo yet, so an
            // existing value is kept; a null second element stores nothing.
            pair.second.also { BmrkInfo ->
                BmrkInfo.takeIf {
                    bookmarkInfo == null
                }?.let { bmkInfo -> bookmarkInfo = bmkInfo }
            }
            // Runs whenever the view is alive, even when nothing was stored.
            updateBookmarkCheck()
        }
    }
}
