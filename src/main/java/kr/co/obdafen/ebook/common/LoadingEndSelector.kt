/*
 * Maps the app state to its nullable loading-end flag.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.AppReactor.AppState

internal class LoadingEndSelector : (AppState) -> Boolean? {
    override fun invoke(state:AppState): Boolean? {
        return state.loadingEnd
    }
}
