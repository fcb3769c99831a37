/*
 * Applies a new title to one side view of a weakly held view, chosen at construction by its index.
 * The subtitle text view is updated as well, but only when that side view is the one currently
 * selected.
 */
package kr.co.obdafen.ebook.common

class BaseEBookViewAddWebView2 :
    (String) -> Unit {
    private val sideviewIdx:
            BaseEBookView.SIDE_VIEW_INDEX
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(sideviewIdx: BaseEBookView.SIDE_VIEW_INDEX, weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.sideviewIdx = sideviewIdx
        this.weakthis = weakthis
    }

    override fun invoke(titleText: String) {
        weakthis.getValue()?.run {
            // A side view missing from sideViews is skipped.
            this@BaseEBookViewAddWebView2.sideviewIdx.let { sideViews[it] }?.run { title = titleText }
            (selectedSideViewIndex == this@BaseEBookViewAddWebView2.sideviewIdx).takeIf { it }?.let {
                tvSubTitle.run { text = titleText }
            }
        }
    }
}
