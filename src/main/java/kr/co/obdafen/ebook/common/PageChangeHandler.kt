/*
 * On a page change, records the page as the book's lastPageNo and refreshes the bookmark check.
 * Planner-type books also get their title set from getPlannerTitle for that page. Nothing happens
 * if the view or its ebookInfo is missing.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

internal class PageChangeHandler(
    val weakThisDelegate: WeakReferenceDelegate<BaseEBookView>
) :
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        BaseEBookView.unwrapView(weakThisDelegate)?.let { v ->
            p1.let { p ->
                v.ebookInfo?.apply {
                    lastPageNo = p
                    v.updateBookmarkCheck()
                    if (v.ebookInfo?.cntntsType == EbookInfo.CntntsType.PLAN.nm) {
                        v.tvTitle.text = v.getPlannerTitle(p)
                    }
                }
            }
        }
    }
}
