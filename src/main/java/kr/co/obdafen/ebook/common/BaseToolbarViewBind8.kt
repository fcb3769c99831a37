/*
 * Passes only nonzero events whose hashCode differs from this toolbar's.
 */
package kr.co.obdafen.ebook.common

class BaseToolbarViewBind8(private var view: BaseToolbarView): (Pair<Int, Int>) -> Boolean {
    override fun invoke(p: Pair<Int, Int>): Boolean = p.first != view.hashCode() && p.second != 0
}
