/*
 * Overlay view with a go button and a close label, each forwarding its click to a replaceable
 * callback. It consumes every touch itself, so views beneath it receive none. The setters and the
 * properties assign the same fields, and with no callback set a click does nothing.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kr.co.obdafen.ebook.R

class ToolTipView : LinearLayout, View.OnTouchListener {
    var onCloseListener: (() -> Unit)? = null
    var positiveButtonListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        setUpViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUpViews(context)
    }

    /**
     * Sets the up views.
     *
     * @param context the context
     */
    fun setUpViews(context: Context) {
        // The click handlers read the listener fields at click time, so callbacks set after setup
        // still take effect.
        inflate(context, R.layout.tool_tip_view, this)
        setOnTouchListener(this)
        findViewById<Button>(R.id.tool_tip_view_go).setOnClickListener {
            positiveButtonListener?.invoke()
        }
        findViewById<TextView>(R.id.tool_tip_view_close).setOnClickListener {
            onCloseListener?.invoke()
        }
    }

    // 모든 터치를 소비해 아래쪽 뷰로 전달되지 않게 한다.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    fun setOnClose(onClose: () -> Unit) {
        onCloseListener = onClose
    }

    fun setPositiveButton(onPositve: () -> Unit) {
        positiveButtonListener = onPositve
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
