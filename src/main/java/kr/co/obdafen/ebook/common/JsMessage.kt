package kr.co.obdafen.ebook.common

/** A message from a page's script; the same type as [ScreenAction]. */
typealias JsMessage = ScreenAction
