/*
 * Enables or disables the toolbar button named by a state update, while the toolbar still exists.
 */
package kr.co.obdafen.ebook.common

import android.view.View

class BaseToolbarViewBind15(weakthisDelegate: WeakHolder<BaseToolbarView>): (Pair<Int, Boolean>) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(p: Pair<Int, Boolean>) {
        val view = weakthis ?: return
        val (id, enable) = p
        // The id must name a view inside this toolbar.
        view.findViewById<View>(id).apply {
            isEnabled = enable
        }
    }
}
