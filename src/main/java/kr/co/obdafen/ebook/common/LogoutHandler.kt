/*
 * On a logout signal, passes Mcm a fixed logout alert. Its follow-up task carries the fragment and
 * a new weak reference to it. The flag's own value is never read.
 */
package kr.co.obdafen.ebook.common

import dialog.AlertData
import kr.co.obdafen.ebook.data.Mcm

internal class LogoutHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (Boolean?) -> Unit {
    override fun invoke(b:Boolean?) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            // Captured here because inside the apply below, this refers to the new weak reference
            // rather than the fragment.
            val fragment = this
            WeakReferenceDelegate(this).apply{
                Mcm.alert(
                    AlertData("로그아웃", "로그아웃되었습니다.",
                        TaskRunnable(2, fragment, this))
                )
            }
        }
    }
}
