package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal object BasePDFViewBind17 : (EbookViewState) -> Pair<Int, ToolbarInfo?> {
    /**
     * Pairs the toolbar update resource id with the current toolbar info.
     */
    override fun invoke(state: EbookViewState): Pair<Int, ToolbarInfo?> = state.toolbarInfoUpdateResId to state.toolbarInfo
}
