/*
 * Holds the result code and message shared by the response types that extend it, and sessionCheck
 * turns them into app-wide actions. It sends a logout or an error action to the reactor of the
 * active screen fragment.
 */
package kr.co.obdafen.ebook.data.api

import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.ErrorInfo

open class BaseApi {
	var resultCode = ""
	var resultMessage = ""

    open fun errorMessage(): String { return "${resultCode}:${resultMessage}" }

    /**
     * Codes 000 and 001 count as success. Any other code, including an empty one, is an error.
     */
    open fun isError(): Boolean {
        if (resultCode == "000")	// 양호
            return false
        if (resultCode == "001")	// 특이사항 없음
            return false
        return true
    }

    open fun sessionCheck() {
        if (resultCode == "100") { // session expire
            (BaseScreenFragment.activeInstance?.reactor as AppReactor?)?.action?.accept(AppReactor.AppAction.LogoutAction())
        }
        else if (isError()) {
            (BaseScreenFragment.activeInstance?.reactor as AppReactor?)?.action?.accept(AppReactor.AppAction.ErrorAction(
                ErrorInfo(resultCode, resultMessage, true)
            ))
        }
    }

    override fun toString(): String {
        return "${javaClass.name} resultCode=${resultCode}, resultMessage=${resultMessage}"
    }
}
