/*
 * Passes click events aimed at this eraser's hashCode that carry a non-zero event id.
 */
package kr.co.obdafen.ebook.common

internal class ThisEventFilter(private val eraser: BaseToolbarPopupViewEraser) : (Pair<Int, Int>) -> Boolean {
  override fun invoke(it: Pair<Int, Int>) = it.first == eraser.hashCode() && it.second != 0
}
