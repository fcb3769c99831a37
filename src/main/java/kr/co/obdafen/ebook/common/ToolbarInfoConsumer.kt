/*
 * Loads the eraser settings from pushed toolbar info into the popup. It adopts the ERASER entry as
 * info when the popup has none or holds a different object. It then sets the width bar's range and
 * progress and the highlight check box from it.
 */
package kr.co.obdafen.ebook.common

import android.widget.CheckBox
import android.widget.SeekBar
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.ToolbarInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotEraserInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo

internal class ToolbarInfoConsumer(private val holder: WeakReferenceDelegate<BaseToolbarPopupViewEraser>) : (Pair<Int, ToolbarInfo?>) -> Unit {
  override fun invoke(it: Pair<Int, ToolbarInfo?>) {
    val weakthis by holder
    weakthis?.run {
      it.second?.also { toolbarInfo ->
        info?.apply {
          val erInfo = toolbarInfo.getInfo(AnnotInfo.ToolType.ERASER.index)!!
          // Identity check: a distinct object replaces info even if equal, so later edits go to
          // the instance held by the toolbar info.
          if (this !== erInfo) info = toolbarInfo.getInfo(AnnotInfo.ToolType.ERASER.index) as AnnotEraserInfo
        } ?: run {
          info = toolbarInfo.getInfo(AnnotInfo.ToolType.ERASER.index) as AnnotEraserInfo
        }
        info?.also { _info ->
          findViewById<SeekBar>(R.id.base_toolbar_popup_view_eraser_stroke_width).also {
            // The width range is 1 to 20; each setter runs only on a change, so a width of 5 over
            // a bar already at 5 fires no change event.
            val minValue = 1
            val maxValue = 20
            if (it.min != minValue) {
              it.min = minValue
            }
            if (it.max != maxValue) {
              it.max = maxValue
            }
            if (it.progress != _info.strokeWidth) {
              it.progress = _info.strokeWidth
            }
          }
          findViewById<CheckBox>(R.id.base_toolbar_popup_view_eraser_hightlight).also {
            it.isChecked = _info.onlyHighlight
          }
        }
      }
    }
  }
}
