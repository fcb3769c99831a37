/*
 * Applies a pen setup to the toolbar: the setup is stored on the view, then each pen button gets a
 * fill colour and a pen or highlighter icon from its penInfos entry.
 */
package kr.co.obdafen.ebook.common

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RadioButton
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.ToolbarInfo

class BaseToolbarViewBind12(weakthisDelegate: WeakHolder<BaseToolbarView>): (Pair<Int, ToolbarInfo>) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(p: Pair<Int, ToolbarInfo>) {
        val view = weakthis ?: return
        val toolbarInfo = p.second
        // The stored setup is replaced only when isEqual reports a difference or nothing is stored
        // yet. The buttons are redrawn from the stored setup either way.
        view.toolbarInfo?.let {
            if (!it.isEqual(toolbarInfo)) view.toolbarInfo = toolbarInfo
        } ?: run {
            view.toolbarInfo = toolbarInfo
        }
        val viewIds = arrayListOf(
            R.id.base_toolbar_pen1, R.id.base_toolbar_pen2, R.id.base_toolbar_pen3,
            R.id.base_toolbar_pen4, R.id.base_toolbar_pen5
        )
        // Entry i styles pen button i+1, so penInfos may hold at most five entries.
        view.toolbarInfo!!.penInfos.forEachIndexed { viewIndex, annotPenInfo ->
            viewIds[viewIndex].bindColor(view, annotPenInfo.getColor())
            viewIds[viewIndex].bindButtonDrawable(view, annotPenInfo.penType)
        }
    }

    private fun Int.bindColor(view: BaseToolbarView, color: Int) {
        view.findViewById<View>(this).apply {
            background = GradientDrawable().apply {
                setColor(color)
                // Each call makes a new drawable with the pen colour as fill and a 2-pixel white
                // ring.
                setStroke(2, Color.WHITE)
            }
        }
    }

    /**
     * penType 0 gives the pen icon; any other value gives the highlighter icon.
     */
    private fun Int.bindButtonDrawable(view: BaseToolbarView, penType: Int) {
        view.findViewById<View>(this).apply {
            (this@apply as RadioButton).setButtonDrawable(
                if (penType == 0) R.drawable.selector_toolbar_pen_small
                else R.drawable.selector_toolbar_highlight_small
            )
        }
    }
}
