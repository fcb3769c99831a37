/*
 * Copies the highlight-only check box state into the eraser's info and notifies the reactor;
 * nothing happens before info is loaded.
 */
package kr.co.obdafen.ebook.common

internal class HighlightChangeConsumer(private val holder: WeakReferenceDelegate<BaseToolbarPopupViewEraser>) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    val weakthis by holder
    weakthis?.run {
      info?.also { _info ->
        _info.onlyHighlight = it
        notifyInfoChanged()
      }
    }
  }
}
