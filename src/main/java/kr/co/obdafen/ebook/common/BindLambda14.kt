/*
 * Reads the nullable netType field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

val BindLambda14: (AppReactor.AppState) -> NetType? = { it.netType }
