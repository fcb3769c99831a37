/*
 * A touch handler for a single memo. The first touch down that is not a palm touch records its
 * view coordinates and opens the memo dialog for the page, passing a callback that creates the
 * note at that point. The next touch up removes the handler from the pdf view.
 */
package kr.co.obdafen.ebook.common

import android.graphics.PointF
import android.view.MotionEvent
import app.draw.PalmRejection
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.ImageAnnotationData
import udk.android.reader.view.pdf.TouchHandler2

/**
 * 메모 주석 생성을 위한 터치 핸들러
 */
class BasePDFViewStartMemoAnnotation1(
    private val view: BasePDFView,
    private val page: Int,
    private val userData: ImageAnnotationData,
) : TouchHandler2 {
    /**
     * Set only by a touch down that is not a palm touch. onTouchUp detaches the handler only once
     * this is true.
     */
    private var dragged = false

    override fun onTouchDown(event: MotionEvent?): Boolean {
        fun requestNoteInput(point: PointF) {
            view.showMemoDialog(
                page,
                null,
                BasePDFViewStartMemoAnnotation1OnDragStart1(view, point, userData),
            )
        }

        // Palm touches open no dialog. They return false when PAGEMOVE_WITH_PALM_REJECTION is set,
        // and true otherwise.
        if (PalmRejection.isPalmTouch(event)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION
        } else if (event != null) {
            dragged = true
            val viewPoint = PointF(event.x, event.y)

            // The dialog opens on touch down rather than touch up, and the point is stored still
            // in view coordinates.
            requestNoteInput(viewPoint)
        }
        return true
    }

    override fun onTouchUp(event: MotionEvent?): Boolean {
        if (PalmRejection.isPalmTouch(event)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION
        } else if (dragged) {
            // Clearing touchHandler detaches this handler, so later touches go back to the view's
            // normal handling.
            with(view.pdfView!!) {
                interactionService.touchHandler = null
            }
        }
        return true
    }

    override fun onTouchMove(event: MotionEvent?): Boolean {
        if (PalmRejection.isPalmTouch(event)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION
        }
        return true
    }
}
