/*
 * Reads the nullable badgeCount field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

val BindLambda25: (AppReactor.AppState) -> Int? = { it.badgeCount }
