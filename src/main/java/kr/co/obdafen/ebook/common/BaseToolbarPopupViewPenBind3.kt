/*
 * Forwards an addressed event's id to handleToolbarClick as if the control were clicked, and skips
 * it when the holder yields null.
 */
package kr.co.obdafen.ebook.common

import kotlin.jvm.internal.Lambda

internal class BaseToolbarPopupViewPenBind3(private val weak: WeakHolder<BaseToolbarPopupViewPen>) : Lambda<Unit>(1), Function1<Pair<Int, Int>, Unit> {
    override fun invoke(it: Pair<Int, Int>) {
        val weakthis by weak
        weakthis?.let { pen ->
            BaseToolbarPopupViewPen.handleToolbarClick(pen, it.second)
        }
    }
}
