/*
 * Maps the app state to its current title string.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class TitleSelector : (AppState) -> String {
    override fun invoke(state:AppState): String {
        return state.title
    }
}
