/*
 * Resets the ebook view's PDF views for each pair received, and skips this if the weakly held
 * fragment is gone or has no ebook view.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

internal class BaseScreenFragmentBind63(val weakThis: WeakHolder<BaseScreenFragment>) : (Pair<Boolean, EbookInfo>) -> Unit {
    override fun invoke(it: Pair<Boolean, EbookInfo>) {
        val current by weakThis
        current?.let { thisRef ->
            it.second.let { ebookInfo ->
                thisRef.ebookView?.resetPdfViews()
            }
        }
    }
}
