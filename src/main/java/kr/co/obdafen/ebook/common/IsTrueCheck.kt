/*
 * Predicate that treats null like false and passes only true.
 */
package kr.co.obdafen.ebook.common

internal object IsTrueCheck : (Boolean?) -> Boolean {
    override fun invoke(p1: Boolean?): Boolean = p1 == true
}
