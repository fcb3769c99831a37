/*
 * Reads the nullable buildNo field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

val BindLambda30: (AppReactor.AppState) -> Int? = { it.buildNo }
