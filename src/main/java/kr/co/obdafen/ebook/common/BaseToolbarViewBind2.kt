/*
 * Passes only events tagged with this toolbar's hashCode whose id is nonzero.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind2(private var view: BaseToolbarView): (Pair<Int, Int>) -> Boolean {
    override fun invoke(p: Pair<Int, Int>): Boolean = p.first == view.hashCode() && p.second != 0
}
