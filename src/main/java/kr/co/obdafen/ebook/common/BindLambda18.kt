/*
 * Builds a UserInfo handler that calls onUserInfoLoaded on the weakly held fragment while it is
 * still referenced.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference
import kr.co.obdafen.ebook.data.model.UserInfo

val BindLambda18 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { userInfo: UserInfo -> weakthis?.onUserInfoLoaded(userInfo) }
}
