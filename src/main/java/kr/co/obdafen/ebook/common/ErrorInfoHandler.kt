/*
 * Turns an error from app state into a user alert on the weakly held fragment. Only code "200"
 * produces an alert; other codes are logged and then dropped. The alert is always shown on the
 * main thread.
 */
package kr.co.obdafen.ebook.common

import android.os.Looper
import dialog.AlertData
import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class ErrorInfoHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (ErrorInfo) -> Unit {
    override fun invoke(err:ErrorInfo) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            // Skips managed errors while offline. Unmanaged errors, and any error while online,
            // continue.
            if (!(AppState.isOnline || !err.isManaged)) {
                return
            }

            System.out.println("오류 알림 ${err.code} : ${err.message}")
            val alert = when(err.code) {
                "200" -> AlertData("오류 알림", "열람 권한이 없는 교재입니다.\n" +
                        "해당 교재는 나의 교재에서 삭제 처리되었습니다.", null)
                else -> null
            }

            alert ?: return

            // Shows the alert directly when already on the main thread, and otherwise posts it to
            // the activity's UI thread. If the activity is null, nothing is shown.
            if(Looper.myLooper() == Looper.getMainLooper())
                showAlert(alert)
            else
                activity?.runOnUiThread { showAlert(alert) }
        }
    }
}
