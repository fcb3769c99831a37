/*
 * Receives the text entered in the memo dialog. For non-empty text it queues an
 * AnnotationCreateTask2 at the touched point, and for empty text it switches the toolbar back to
 * the select tool.
 */
package kr.co.obdafen.ebook.common

import android.graphics.PointF
import kr.co.obdafen.ebook.R
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.ImageAnnotationData
import udk.android.reader.view.pdf.AnnotationCreateTask2

internal class BasePDFViewStartMemoAnnotation1OnDragStart1(
    private val owner: BasePDFView,
    private val viewPoint: PointF,
    private val userData: ImageAnnotationData,
) : (String) -> Unit {
    override fun invoke(content: String) {
        if (content.isNotEmpty()) {
            // Converts view coordinates into page layout coordinates by subtracting the layout
            // offset. For example, a touch at (300, 500) with offsets (40, 100) gives (260, 400),
            // which is then truncated to Int.
            val point = owner.pdfView!!.let { PointF(viewPoint.x - it.pageLayout.offsetX, viewPoint.y - it.pageLayout.offsetY) }
            owner.pdfView!!.run {
                val x = point.x.toInt()
                val y = point.y.toInt()
                // The callback is handed to the task along with the note's content and the image
                // annotation data.
                val callback = PdfViewActionRunnable(owner, 0)
                // When USE_ANNOTATION_CREATE_NOTE is off, nothing is queued and the toolbar is not
                // reset either.
                if (LibConfiguration.USE_ANNOTATION_CREATE_NOTE) {
                    queueAction(
                        AnnotationCreateTask2(
                            this,
                            x,
                            content,
                            y,
                            userData,
                            callback,
                        ),
                    )
                }
            }
        } else {
            selectToolbar(owner)
        }
    }

    companion object {
        /**
         * Sends a SelectedToolbarIdAction for base_toolbar_select. It is kept in the companion, so
         * it can be called without an instance.
         */
        fun selectToolbar(view: BasePDFView) {
            view.reactor.action.accept(
                EbookViewReactor.EbookViewAction.SelectedToolbarIdAction(R.id.base_toolbar_select),
            )
        }
    }
}
