/*
 * Forwards every stroke width bar event to onSeekBarChange, which refreshes the label while
 * dragging and commits the width on release.
 */
package kr.co.obdafen.ebook.common

import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent

internal class SeekBarChangeConsumer(private val holder: WeakReferenceDelegate<BaseToolbarPopupViewEraser>) : (SeekBarChangeEvent) -> Unit {
  override fun invoke(it: SeekBarChangeEvent) {
    val weakthis by holder
    weakthis?.run {
      BaseToolbarPopupViewEraser.onSeekBarChange(this, it)
    }
  }
}
