/*
 * Maps reactor state to (toolbarInfoUpdateResId, toolbarInfo), so distinctUntilChanged in bind
 * passes a state only when either value differs.
 */
package kr.co.obdafen.ebook.common

import kotlin.jvm.internal.Lambda
import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal object BaseToolbarPopupViewPenBind4 : Lambda<Pair<Int, ToolbarInfo?>?>(1), Function1<EbookViewReactor.EbookViewState, Pair<Int, ToolbarInfo?>?> {
    override fun invoke(state: EbookViewReactor.EbookViewState): Pair<Int, ToolbarInfo?> {
        return state.toolbarInfoUpdateResId to state.toolbarInfo
    }
}
