/*
 * Reads the nullable progress field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

val BindLambda32: (AppReactor.AppState) -> Int? = { it.progress }
