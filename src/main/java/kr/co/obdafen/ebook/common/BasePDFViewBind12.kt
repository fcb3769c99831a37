/*
 * Reads the current search text out of the ebook view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind12 : (EbookViewReactor.EbookViewState) -> String { // 검색어
    override fun invoke(state: EbookViewReactor.EbookViewState): String = state.searchText
}
