/*
 * Wraps a title string in a TitleAction for the app reactor.
 */
package kr.co.obdafen.ebook.common

internal object BaseScreenFragmentBind7 : (String) -> AppReactor.AppAction.TitleAction {
    override fun invoke(p1: String): AppReactor.AppAction.TitleAction  {
        return AppReactor.AppAction.TitleAction(p1)
    }
}
