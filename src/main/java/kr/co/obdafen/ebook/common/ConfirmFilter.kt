/*
 * Predicate that passes a confirm dialog only when both title and message are non-empty. Either
 * one empty rejects it.
 */
package kr.co.obdafen.ebook.common

import dialog.ConfirmDialogInfo

internal class ConfirmFilter : (ConfirmDialogInfo) -> Boolean {
    override fun invoke(dialog:ConfirmDialogInfo):Boolean {
        return dialog.title != "" && dialog.message != ""
    }
}
