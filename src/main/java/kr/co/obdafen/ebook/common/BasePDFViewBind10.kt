/*
 * Predicate that is true only for page numbers zero or above.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind10 : (Int) -> Boolean {    // 유효 출력
    override fun invoke(page: Int): Boolean = page >= 0
}
