/*
 * Closes every popup of the toolbar when the state asks, if the toolbar still exists.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind20(weakthisDelegate: WeakHolder<BaseToolbarView>): (Boolean) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(b: Boolean) {
        val view = weakthis ?: return
        view.showPopup(0)
    }
}
