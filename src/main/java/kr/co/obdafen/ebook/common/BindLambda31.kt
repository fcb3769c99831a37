/*
 * Builds a handler that passes buildNo to onActionId on the weakly held fragment.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference

val BindLambda31 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { buildNo: Int -> weakthis?.onActionId(buildNo) }
}
