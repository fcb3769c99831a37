/*
 * Pairs each state's toolbar info update id with its toolbar info, for ToolbarTargetFilter and
 * ToolbarInfoConsumer.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal object ToolbarInfoPairMapper : (EbookViewReactor.EbookViewState) -> Pair<Int, ToolbarInfo?> {
  override fun invoke(it: EbookViewReactor.EbookViewState) = Pair(it.toolbarInfoUpdateResId, it.toolbarInfo)
}
