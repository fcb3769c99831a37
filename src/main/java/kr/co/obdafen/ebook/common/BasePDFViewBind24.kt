/*
 * Runs the erase-all-on-page request against the held PDF view and does not read its Boolean
 * argument. Annotation work needs USE_ANNOTATION_HANDLE. ClearUndoAction is sent whenever the
 * document is open, even when the page has no annotations. Removed annotations go into a d
 * instance, which is passed to each listener's onPageShown. The document is saved at once when
 * SAVE_ANNOTATION_IMMEDIATELY is set.
 */
package kr.co.obdafen.ebook.common

import annotation.render.PageChangeListener
import androidx.viewpager2.widget.d
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.annotation.Annotation
import common.Checks as CheckUtil

/**
 * Removes every deletable annotation on the current page, notifies listeners, then clears
 * undo history.
 */
internal class BasePDFViewBind24(private val weakThis: WeakHolder<BasePDFView>) : ((Boolean?) -> Unit) {
    override fun invoke(p1: Boolean?) {
        val v = weakThis.fromReactor() ?: return
        // A null pdfView or an unopened document skips everything, including the undo clear.
        if(v.pdfView?.isOpened()?: false) {
            val p = v.pdfView ?: return
            val page = p.page
            if(LibConfiguration.USE_ANNOTATION_HANDLE) {
                val annotationService = p.pdf.annotationService
                val pageAnnotations: MutableList<Annotation> = annotationService.getPageAnnotations(page)
                if(!CheckUtil.isEmptyList(pageAnnotations)) {
                    var annotation: Annotation
                    val list = ArrayList<Annotation>()
                    // The page list is locked during the walk, so other code that synchronizes on
                    // it cannot change it mid-walk.
                    synchronized(pageAnnotations) {
                        for (i in pageAnnotations.size - 1 downTo 0) {
                            annotation = pageAnnotations[i]
                            if(annotation.isDeletable()) {
                                if(!CheckUtil.isEmptyText(null)) throw NullPointerException()
                                // If the annotation is selected, it is deselected before it leaves
                                // the cache.
                                if(annotation === annotationService.selectedAnnotation) annotationService.clearSelection()
                                annotationService.uncacheAnnotation(annotation)
                                annotationService.pdf.removeAnnotation(annotation)
                                annotation.setUserData(false, "update_server")
                                list.add(annotation)
                            }
                        }
                    }
                    // Listeners are notified and the document is saved only when at least one
                    // annotation was removed.
                    if(CheckUtil.hasItems(list)) {
                        val listener = d()
                        listener.b = list
                        // Each listener is cast to PageChangeListener, so a listener of any other
                        // type would throw ClassCastException.
                        for (ll in annotationService.listeners) {
                            (ll as PageChangeListener).onPageShown(listener)
                        }
                        if(LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) annotationService.pdf.save()
                    }
                }
            }
            v.pdfReactor.action.accept(PdfReactor.Action.ClearUndoAction())
        }
    }
}
