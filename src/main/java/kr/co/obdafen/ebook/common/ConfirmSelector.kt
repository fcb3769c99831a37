/*
 * Maps the app state to its current confirm dialog info.
 */
package kr.co.obdafen.ebook.common

import dialog.ConfirmDialogInfo
import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class ConfirmSelector : (AppState) -> ConfirmDialogInfo {
    override fun invoke(state:AppState): ConfirmDialogInfo {
        return state.confirm
    }
}
