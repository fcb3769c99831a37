/*
 * Wraps a JsMessage in a JavascriptAction so it can be dispatched as an app reactor action.
 */
package kr.co.obdafen.ebook.common

internal object BaseScreenFragmentBind6 : (JsMessage) -> AppReactor.AppAction.JavascriptAction {
    override fun invoke(js: JsMessage): AppReactor.AppAction.JavascriptAction {
        return AppReactor.AppAction.JavascriptAction(js)
    }
}
