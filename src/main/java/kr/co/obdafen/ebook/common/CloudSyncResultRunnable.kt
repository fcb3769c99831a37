/*
 * Closes the sync progress dialog and then shows one message for the cloud sync outcome. The
 * outcome flags are read from shared Ref holders when run executes, not when the runnable is
 * built.
 */
package kr.co.obdafen.ebook.common

import android.app.Dialog
import kotlin.jvm.internal.Ref
import util.showMessage
import kr.co.obdafen.ebook.R

class CloudSyncResultRunnable(private val dialog: Ref.ObjectRef<Dialog?>,
                              private val view: BaseEBookView,
                              private val limitServer: Ref.BooleanRef,
                              private val failedSync: Ref.BooleanRef,
                              private val savedAnnot: Ref.BooleanRef,
                              private val savedBookmark: Ref.BooleanRef): Runnable {
    override fun run() {
        // 팝업 종료
        dialog.element?.run {
            if(isShowing) dismiss()
        }

        // 알림창 표시
        val resultMessage = view.context.getString(when {
            // The order of these branches sets priority. A server limit wins over a failure, and
            // both win over the no-data case. For example, if limitServer and failedSync are both
            // true, the limited message is shown. The no-data message appears only when neither
            // annotations nor bookmarks were saved.
            limitServer.element -> R.string.base_ebook_view_cloud_limited
            failedSync.element -> R.string.base_ebook_view_cloud_failed
            (!savedAnnot.element) && (!savedBookmark.element) -> R.string.base_ebook_view_cloud_no_data
            else -> R.string.base_ebook_view_cloud_done
        })
        showMessage(view.context, resultMessage)
    }

}
