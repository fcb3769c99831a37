/*
 * Routes a click to one of three targets picked by the constructor's type: 0 treats the target as
 * a ConfirmDialog, 1 as a MemoDialog, and any other value as a ToolTipView. The casts are
 * unchecked, so type must match the real target class or onClick throws ClassCastException.
 */
package kr.co.obdafen.ebook.common

import android.view.KeyEvent
import android.view.View
import kr.co.obdafen.ebook.R

/** type 값에 따라 대상 다이얼로그/뷰의 클릭을 처리하는 공용 클릭 리스너 */
class ClickListener(val target: KeyEvent.Callback, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> { // ConfirmDialog: 입력값을 콜백으로 전달
                (target as ConfirmDialog).apply {
                    // Blank input, including whitespace only, just swaps the hint and keeps the
                    // dialog open.
                    if (binding.baseDialogInput.text.isNullOrBlank()) {
                        binding.baseDialogInput.setHint(R.string.base_dialog_hint_empty)
                    } else if (message.isNullOrEmpty() || message != binding.baseDialogInput.text.toString()) {
                        callback(binding.baseDialogInput.text.toString())
                        dismiss()
                    }
                }
            }

            1 -> { // MemoDialog: 메모 내용을 콜백으로 전달
                (target as MemoDialog).apply {
                    // Blank memo text is sent as an empty string, and the dialog is dismissed even
                    // when onConfirm is null.
                    onConfirm?.invoke(if (binding.inputEdit.text.isNullOrBlank()) ""
                    else binding.inputEdit.text.toString())
                    dismiss()
                }
            }

            else -> { // ToolTipView
                (target as ToolTipView).apply {
                    // Close runs before the positive action; a null listener is skipped.
                    onCloseListener?.invoke()
                    positiveButtonListener?.invoke()
                }
            }
        }
    }
}
