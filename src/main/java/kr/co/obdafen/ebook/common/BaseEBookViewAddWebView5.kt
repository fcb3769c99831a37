/*
 * Accepts a screen action only when its actionName is not empty.
 */
package kr.co.obdafen.ebook.common

object BaseEBookViewAddWebView5 :
    (ScreenAction) -> Boolean by({ action: ScreenAction -> action.let { it.actionName != "" }})
