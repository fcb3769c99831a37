/*
 * Maps view state to the pair of its toolbar update resource id and its nullable toolbar info.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal object BasePDFViewBind17 : (EbookViewReactor.EbookViewState) -> Pair<Int, ToolbarInfo?> {
    override fun invoke(state: EbookViewReactor.EbookViewState): Pair<Int, ToolbarInfo?> = state.toolbarInfoUpdateResId to state.toolbarInfo
}
