package kr.co.obdafen.ebook.common

import androidx.viewpager2.widget.d
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.annotation.Annotation
import util.CheckUtil

/**
 * Removes every annotation on the current page whose i0() is true, notifies listeners, then clears
 * undo history.
 */
internal class BasePDFViewBind24(private val weakThis: WeakHolder<BasePDFView>) : ((Boolean?) -> Unit) {
    override fun invoke(p1: Boolean?) {
        val v = weakThis.fromReactor() ?: return
        // A null pdfView or S0() returning false skips everything, including the undo clear.
        if(v.pdfView?.S0()?: false) {
            val p = v.pdfView ?: return
            val page = p.page
            if(LibConfiguration.USE_ANNOTATION_HANDLE) {
                val annotationService = p.e.annotationService
                val pageAnnotations: MutableList<Annotation> = annotationService.L(page)
                if(!CheckUtil.isEmptyList(pageAnnotations)) {
                    var annotation: Annotation
                    val list = ArrayList<Annotation>()
                    // Holds the list's lock for the scan; iterating backwards keeps the remaining
                    // indices valid if a removal shrinks this list.
                    synchronized(pageAnnotations) {
                        for (i in pageAnnotations.size - 1 downTo 0) {
                            annotation = pageAnnotations[i]
                            if(annotation.i0()) {
                                if(!CheckUtil.isEmptyText(null)) throw NullPointerException()
                                if(annotation === annotationService.e) annotationService.C()
                                annotationService.y(annotation)
                                annotationService.a_5.removeAnnotation(annotation)
                                annotation.c1(false, "update_server")
                                list.add(annotation)
                            }
                        }
                    }
                    // Listeners are notified, and the immediate save runs, only when something was
                    // removed.
                    if(CheckUtil.isNotEmptyList(list)) {
                        val listener = d()
                        listener.b = list
                        for (ll in annotationService.h) {
                            ll.onPageShown(listener)
                        }
                        if(LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) annotationService.a_5.save()
                    }
                }
            }
            // Undo history is cleared even when no annotation matched.
            v.pdfReactor.action.accept(PdfReactor.Action.ClearUndoAction())
        }
    }
}
