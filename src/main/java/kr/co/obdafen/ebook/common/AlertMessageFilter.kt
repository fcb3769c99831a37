/*
 * Predicate that passes an alert only when its message is non-empty.
 */
package kr.co.obdafen.ebook.common

import dialog.AlertData

internal class AlertMessageFilter : (AlertData) -> Boolean {
    override fun invoke(alert:AlertData):Boolean {
        return alert.message != ""
    }
}
