/*
 * Reads the selected toolbar id out of the ebook view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind20 : (EbookViewReactor.EbookViewState) -> Int {    // 선택된 툴바 ID
    override fun invoke(state: EbookViewReactor.EbookViewState): Int = state.toolbarSelectedId
}
