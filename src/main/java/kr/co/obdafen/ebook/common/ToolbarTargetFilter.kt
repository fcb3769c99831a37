/*
 * Lets toolbar info through when its update id is 0, for every popup, or equals this eraser's view
 * id.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal class ToolbarTargetFilter(private val eraser: BaseToolbarPopupViewEraser) : (Pair<Int, ToolbarInfo?>) -> Boolean {
  override fun invoke(it: Pair<Int, ToolbarInfo?>) = (it.first == 0 || it.first == eraser.id)
}
