/*
 * Wraps a ScreenAction as the payload of an AppReactor JavascriptAction.
 */
package kr.co.obdafen.ebook.common

val BindLambda11: (ScreenAction) -> AppReactor.AppAction.JavascriptAction = { javascript ->
    AppReactor.AppAction.JavascriptAction(javascript)
}
