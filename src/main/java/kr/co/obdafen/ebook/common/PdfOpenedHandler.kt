/*
 * Reacts to a PDF open result. It posts EBookSyncRunnable with argument 1 to the view only when
 * the open succeeded and the book's content type is TEST; in every other case it does nothing.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

internal class PdfOpenedHandler(
    val weakThisDelegate: WeakReferenceDelegate<BaseEBookView>
) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        BaseEBookView.unwrapView(weakThisDelegate)?.let { view ->
            val success = p1
            if (view.ebookInfo != null
                && view.ebookInfo!!.cntntsType == EbookInfo.CntntsType.TEST.nm
                && success
            ) {
                view.post(EBookSyncRunnable(view, 1))
            }
        }
    }
}
