/*
 * Predicate that rejects only zero; null and every other value pass.
 */
package kr.co.obdafen.ebook.common

internal object NonZeroCheck : (Int?) -> Boolean {
    override fun invoke(p1: Int?): Boolean = p1 == null || p1 != 0
}
