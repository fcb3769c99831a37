/*
 * Accepts an event pair when it targets this view by hash code with a nonzero id, or when its id
 * is base_pdf_view_cloud, whatever the hash.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.R

class BaseEBookViewBind2 :
    (Pair<Int, Int>) -> Boolean {
    private val view:
            BaseEBookView
    constructor(view: BaseEBookView
    ) {
        this.view = view
    }

    /**
     * Example: (view.hashCode(), 0) is rejected.
     */
    override fun invoke(pair: Pair<Int, Int>) = ((pair.first == view.hashCode() && pair.second != 0) || pair.second == R.id.base_pdf_view_cloud)
}
