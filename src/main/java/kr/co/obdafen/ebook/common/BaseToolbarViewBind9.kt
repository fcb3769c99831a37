/*
 * Closes every popup of this toolbar when another view's event arrives, if the toolbar still
 * exists.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind9(weakthisDelegate: WeakHolder<BaseToolbarView>): (Pair<Int, Int>) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(p: Pair<Int, Int>) {
        val view = weakthis ?: return
        view.showPopup(0)
    }
}
