/*
 * Reads the nullable userInfo field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.UserInfo

val BindLambda16: (AppReactor.AppState) -> UserInfo? = { it.userInfo }
