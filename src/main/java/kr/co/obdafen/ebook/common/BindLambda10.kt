/*
 * Returns true only when the ScreenAction's actionName is non-empty.
 */
package kr.co.obdafen.ebook.common

val BindLambda10: (ScreenAction) -> Boolean = { it.actionName != ""}
