/*
 * Reads the nullable noticeCount field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.api.NoticeCount

val BindLambda27: (AppReactor.AppState) -> NoticeCount? = { it.noticeCount }
