package kr.co.obdafen.ebook.common

import b3.g_2

internal class SeekBarChangeConsumer(private val holder: WeakReferenceDelegate<BaseToolbarPopupViewEraser>) : (g_2) -> Unit {
  override fun invoke(it: g_2) {
    val weakthis by holder
    // Skips events that arrive after the popup is gone.
    weakthis?.run {
      BaseToolbarPopupViewEraser.onSeekBarChange(this, it)
    }
  }
}
