/*
 * Renders the thumbnail for a memo icon request with Mcm.thumbnailPage and posts a TaskRunnable to
 * show it. This happens only while the view, its ebookInfo and the request's size are all present.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.Mcm

internal class BasePDFViewBind8(
    private val weakThis: WeakReferenceDelegate<BasePDFView>,
) : (BasePDFView.MemoIconInfo?) -> Unit {
    override fun invoke(memoIcon: BasePDFView.MemoIconInfo?) {
        with(BasePDFView.fromReactor(weakThis)) {
            if (this != null && memoIcon != null) {
                val ebookInfo = ebookInfo ?: return

                with(memoIcon) {
                    // A missing size ends only this inner with block, so no thumbnail is made.
                    val size = size ?: return@with
                    val thumbnail = Mcm.thumbnailPage(pdfView, ebookInfo, page, size)
                    val view = view
                    // The page check skips a view whose tag no longer equals the requested page,
                    // and a recycled bitmap is never posted.
                    if (thumbnail?.image?.isRecycled == false && view != null && page == view.tag as Int) {
                        post(TaskRunnable(0, view, thumbnail))
                    }
                }
            }
        }
    }
}
