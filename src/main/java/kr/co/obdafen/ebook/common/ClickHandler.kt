/*
 * Routes a click by kind: 0 closes the target NoticeDialog and then runs its agree action, and any
 * other kind fires the GuideImageView click callback if one is set.
 */
package kr.co.obdafen.ebook.common

import android.view.KeyEvent
import android.view.View

class ClickHandler(target: KeyEvent.Callback, kind: Int) : View.OnClickListener {
    val target: KeyEvent.Callback


    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                target as NoticeDialog
                target.dismiss()
                target.onAgree()
            }
            else -> {
                target as GuideImageView
                target.clickCallback?.invoke()
            }
        }
    }    val kind: Int


    init {
        this.target = target

        this.kind = kind
    }
}
