/*
 * A predicate that lets only non-null memo icon info through, so null thumbnail requests are
 * dropped.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind7 : (BasePDFView.MemoIconInfo?) -> Boolean {
    override fun invoke(memoIcon: BasePDFView.MemoIconInfo?) = memoIcon != null
}
