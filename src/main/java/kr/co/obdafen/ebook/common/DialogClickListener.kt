/*
 * Dialog click handler that acts only on the positive button. For kind 0 it confirms the
 * JavaScript result held in target. For any other kind it runs the callback of the AlertData held
 * in target, if one is set.
 */
package kr.co.obdafen.ebook.common

import alert.AlertData
import android.content.DialogInterface
import android.webkit.JsResult

class DialogClickListener(val kind: Int, val target: Any?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val jsResult = target as JsResult?
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    jsResult!!.confirm()
                }
            }
            else -> {
                val alertData = target as AlertData
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        alertData.callback?.run()
                    }
                }
            }
        }
    }
}
