/*
 * Passes only events tagged with this toolbar's hashCode whose id is nonzero.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind5(private val view: BaseToolbarView): (Pair<Int, Int>) -> Boolean {
    override fun invoke(p: Pair<Int, Int>): Boolean = p.first == view.hashCode() && p.second != 0
}
