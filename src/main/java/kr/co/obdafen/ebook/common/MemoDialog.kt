/*
 * Builds a memo dialog whose look comes from memoType, which indexes the three drawable lists and
 * timeTextColors, so it must be a valid index into each (0 to 2 for the lists). The layout is
 * inflated, its children are found by ID and wrapped in a MemoDialogBinding before becoming the
 * content view. With contentText the memo is shown read-only; without it the input is editable and
 * a follow-up action is posted to it. Without timeText the time row is hidden and the dialog
 * cannot be cancelled.
 */
package kr.co.obdafen.ebook.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kr.co.obdafen.ebook.R
import androidx.viewbinding.ViewBindings
import ui.binding.MemoDialogBinding

class MemoDialog (
        context: Context,
        val memoType: Int,
        val timeText: String?,
        val contentText: String?,
        val onConfirm: ((String) -> Unit)?
) : Dialog(context) {
    lateinit var binding: MemoDialogBinding
    val ResId_Time_BG = arrayListOf(R.drawable.bg_memo_dialog_yl, R.drawable.bg_memo_dialog_bl, R.drawable.bg_memo_dialog_pp)
    val ResId_Time_Icon = arrayListOf(R.drawable.img_base_memo_dialog_time_icon_yl, R.drawable.img_base_memo_dialog_time_icon_bl, R.drawable.img_base_memo_dialog_time_icon_pp)
    val ResId_Close_Icon = arrayListOf(R.drawable.img_base_memo_dialog_close_yl, R.drawable.img_base_memo_dialog_close_bl, R.drawable.img_base_memo_dialog_close_pp)
    /**
     * Read once per dialog from a resource array and indexed by memoType like the lists above.
     */
    val timeTextColors = context.resources.getIntArray(R.array.ebook_memo_dialog_time_text_color)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Must run before setContentView below, since requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Inflated without a parent, so the dialog's size comes from show() rather than the root's
        // layout params.
        layoutInflater.inflate(R.layout.base_memo_dialog, null, false).run {
            val layout = this as LinearLayout
            // Bind the child views; the first missing one fails with its resource name
            val closeButton = ViewBindings.findChildViewById<View>(this, R.id.base_memo_dialog_close) as ImageButton?
                    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.base_memo_dialog_close))
            val inputEdit = ViewBindings.findChildViewById<View>(this, R.id.base_memo_dialog_input) as EditText?
                    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.base_memo_dialog_input))
            val timeIcon = ViewBindings.findChildViewById<View>(this, R.id.base_memo_dialog_time_icon) as ImageView?
                    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.base_memo_dialog_time_icon))
            val timeLabel = ViewBindings.findChildViewById<View>(this, R.id.base_memo_dialog_time_text) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.base_memo_dialog_time_text))
            val timesLayout = ViewBindings.findChildViewById<View>(this, R.id.base_memo_dialog_times) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.base_memo_dialog_times))
            // The root is passed twice, as the binding's root and as dialogLayout, which gets the
            // memoType background below.
            binding = MemoDialogBinding(layout, layout, closeButton, inputEdit, timeIcon, timeLabel, timesLayout)
            setContentView(layout)
        }

        binding.dialogLayout.setBackgroundResource(ResId_Time_BG[memoType])
        binding.closeButton.setBackgroundResource(ResId_Close_Icon[memoType])

        if(timeText.isNullOrEmpty())
        {
            binding.timesLayout.visibility = View.GONE
            // Back presses and outside taps cannot dismiss a dialog that has no time text.
            setCancelable(false)
        }
        else
        {
            binding.timesLayout.visibility = View.VISIBLE
            binding.timeLabel.run {
                text = timeText
                setTextColor(timeTextColors[memoType])
            }
            binding.timeIcon.setImageResource(ResId_Time_Icon[memoType])
        }

        when
        {
            // Existing content makes the field display-only: no focus, no cursor, and its
            // scrollbar stays visible.
            !contentText.isNullOrEmpty() -> {
                binding.inputEdit.run {
                    setText(contentText)
                    isFocusable = false
                    isFocusableInTouchMode = false
                    isCursorVisible = false
                    isScrollbarFadingEnabled = false
                }
            }
            else -> {
                binding.inputEdit.run {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    isCursorVisible = true
                    isScrollbarFadingEnabled = true
                    // Queued on the edit view's message queue, so it runs after the current work
                    // on the UI thread finishes.
                    post(ViewActionRunnable2(this@MemoDialog, 2))
                }
            }
        }

        binding.closeButton.setOnClickListener(ClickListener(this, 1))
    }

    override fun show() {
        super.show()
        // Set after super.show() so the dimension-based width and height replace the default
        // window size.
        window?.setLayout(
                context.resources.getDimension(R.dimen.base_memo_dialog_width).toInt(),
                context.resources.getDimension(R.dimen.base_memo_dialog_height).toInt())
    }

    companion object {
        /**
         * Index of the first background, icon and color set.
         */
        const val DEFAULT_TYPE = 0
    }

}
