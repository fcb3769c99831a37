/*
 * Passes the selected event id to handleClick as a first click; nothing happens once the toolbar
 * is gone.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind3(weakthisDelegate: WeakHolder<BaseToolbarView>): (Pair<Int, Int>) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(p: Pair<Int, Int>) {
        val view = weakthis ?: return
        BaseToolbarView.handleClick(view, p.second, isRepeat = false)
    }
}
