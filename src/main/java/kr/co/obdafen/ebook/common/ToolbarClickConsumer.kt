/*
 * Runs the toolbar click named by the event id on the eraser the holder yields, if any.
 */
package kr.co.obdafen.ebook.common

internal class ToolbarClickConsumer(private val holder: WeakReferenceDelegate<BaseToolbarPopupViewEraser>) : (Pair<Int, Int>) -> Unit {
  override fun invoke(it: Pair<Int, Int>) {
    val weakthis by holder
    weakthis?.run {
      BaseToolbarPopupViewEraser.onToolbarClick(this, it.second)
    }
  }
}
