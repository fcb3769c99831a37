/*
 * Maps the app state to its current toast message.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class ToastMessageSelector : (AppState) -> String {
    override fun invoke(state:AppState): String {
        return state.toastMessage
    }
}
