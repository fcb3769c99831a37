/*
 * Runnable that, for kind 0, moves target's pdfView to page value. Any other kind casts target to
 * MainActivity and shows value as download progress.
 */
package kr.co.obdafen.ebook.data

import android.view.View
import kr.co.obdafen.ebook.ui.MainActivity

class UiTask(val value: Int, val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as Urm).let { handler ->
                handler.pdfView?.gotoPage(value)
            }

            else -> (target as MainActivity).let { ctx ->
                val NO_VALUE = MainActivity.NO_VALUE
                ctx.downloadView?.downladProgress = value
                // The view is visible only for values 1 to 99, so 0 and 100 hide it. Visibility is
                // assigned only when it differs.
                val isVisible = (1 <= value && 100 > value)
                if (ctx.downloadView!!.visibility != (if (isVisible) View.VISIBLE else View.GONE)) {
                    ctx.downloadView!!.visibility = if (isVisible) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
