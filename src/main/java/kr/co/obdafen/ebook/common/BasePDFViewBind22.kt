/*
 * Reads the nullable flag for erasing everything on this page out of the view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind22 : (EbookViewReactor.EbookViewState) -> Boolean?{    // 한 페이지 전체 지우기
    override fun invoke(state: EbookViewReactor.EbookViewState): Boolean? = state.eraseAllInThisPage
}
