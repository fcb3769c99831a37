/*
 * Reads the pen setup update id and its possibly null ToolbarInfo from the state.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

object BaseToolbarViewBind10: (EbookViewReactor.EbookViewState) -> Pair<Int, ToolbarInfo?> {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.toolbarInfoUpdateResId to c.toolbarInfo
}
