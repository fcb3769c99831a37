/*
 * Maps the app state to its current error info.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class ErrorInfoSelector : (AppState) -> ErrorInfo {
    override fun invoke(state:AppState): ErrorInfo {
        return state.err
    }
}
