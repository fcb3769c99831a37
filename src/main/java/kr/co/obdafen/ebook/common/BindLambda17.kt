/*
 * True when at least one of userNm, userNo or userHash is non-empty.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.UserInfo

val BindLambda17: (UserInfo) -> Boolean = {
    it.userNm != "" || it.userNo != "" || it.userHash != ""
}
