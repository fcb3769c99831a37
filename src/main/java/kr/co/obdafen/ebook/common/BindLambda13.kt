/*
 * Builds a NetStatus handler over a weak fragment reference: online hides content, offline shows
 * it, and null does nothing.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference

val BindLambda13 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { status: NetStatus? ->
        when (status) {
            NetStatus.online -> weakthis?.hideContent()
            NetStatus.offline -> weakthis?.showContent()
            else -> {}
        }
    }
}
