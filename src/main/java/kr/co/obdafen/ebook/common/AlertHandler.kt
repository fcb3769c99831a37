/*
 * Shows each received alert on the fragment. It does nothing once the weakly held fragment is
 * gone.
 */
package kr.co.obdafen.ebook.common

import dialog.AlertData

internal class AlertHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (AlertData) -> Unit {
    override fun invoke(alert:AlertData) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            showAlert(alert)
        }
    }
}
