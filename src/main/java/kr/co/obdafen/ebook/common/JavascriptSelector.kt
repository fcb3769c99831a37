/*
 * Maps the app state to its current script screen action.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class JavascriptSelector : (AppState) -> ScreenAction {
    override fun invoke(state:AppState): ScreenAction {
        return state.javascript
    }
}
