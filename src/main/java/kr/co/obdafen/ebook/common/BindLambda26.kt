/*
 * Builds a handler that passes a count to onTabSelected on the weakly held fragment.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference

val BindLambda26 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { cnt: Int -> weakthis?.onTabSelected(cnt) }
}
