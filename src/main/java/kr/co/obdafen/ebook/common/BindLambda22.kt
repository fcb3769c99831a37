/*
 * Reads the nullable eventId field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

val BindLambda22: (AppReactor.AppState) -> Int? = { it.eventId }
