/*
 * Reads the nullable netStatus field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

val BindLambda12: (AppReactor.AppState) -> NetStatus? = { it.netStatus }
