/*
 * Maps the app state to its current alert data.
 */
package kr.co.obdafen.ebook.common

import dialog.AlertData
import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class AlertSelector : (AppState) -> AlertData {
    override fun invoke(state:AppState): AlertData {
        return state.alert
    }
}
