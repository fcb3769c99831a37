/*
 * Lets button enable updates through only when their id is zero or more.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind14: (Pair<Int, Boolean>) -> Boolean {
    override fun invoke(p: Pair<Int, Boolean>): Boolean = p.first >= 0
}
