/*
 * Closes the notice dialog before running its deny action when the deny view is clicked.
 */
package kr.co.obdafen.ebook.common

import android.view.View

class DenyClickListener(dialog: NoticeDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        dialog.onDeny()
    }

    val dialog: NoticeDialog

    init {
        this.dialog = dialog
    }
}
