/*
 * Passes the repeated event id to handleClick as a repeat click, which toggles tool popups, while
 * the toolbar exists.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind6(weakthisDelegate: WeakHolder<BaseToolbarView>): (Pair<Int, Int>) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(p: Pair<Int, Int>) {
        val view = weakthis ?: return
        BaseToolbarView.handleClick(view, p.second, isRepeat = true)
    }
}
