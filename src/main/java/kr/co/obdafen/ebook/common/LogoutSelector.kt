/*
 * Maps the app state to its nullable logout flag.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class LogoutSelector : (AppState) -> Boolean? {
    override fun invoke(state:AppState): Boolean? {
        return state.logout
    }
}
