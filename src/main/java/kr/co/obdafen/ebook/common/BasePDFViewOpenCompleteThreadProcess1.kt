/*
 * Finishes opening a document in two stages. First it reads the stored XFDF annotation data from
 * ebookInfo and loads it into the PDF's annotation and form services. If mainTask is set, it then
 * builds the outline tree, sends it to the reactor, refreshes the memo list and calls Mcm.loadEnd.
 * Any exception in the import stage is caught, so the main task steps still run even when the
 * import fails partway.
 */
package kr.co.obdafen.ebook.common

import annotation.render.PageChangeListener
import androidx.core.view.m0
import androidx.viewpager2.widget.d
import kr.co.obdafen.ebook.data.Mcm
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.OutlineNode
import udk.android.reader.pdf.annotation.Annotation
import xml.XmlUtil

internal class BasePDFViewOpenCompleteThreadProcess1(
    private val owner: BasePDFView,
    private val mainTask: Boolean,
) : () -> Unit {
    override fun invoke() {
        with(owner) {
            // import annotation
            try {
                // The import is skipped when there is no ebookInfo or when isAgainTest(false)
                // returns true.
                if (ebookInfo != null && !isAgainTest(false)) {
                    if (ebookInfo!!.isAnnotation()) {
                        val annotationBuffer = ebookInfo!!.loadAnnotation()

                        // A null or empty buffer skips both the annotation and the form import.
                        if (annotationBuffer != null && annotationBuffer.size > 0) {
                            val userData =
                                pdfView!!.pdf.userDataService
                            val xfdf = XmlUtil(String(annotationBuffer, Charsets.UTF_8), "UTF-8")
                            // Paged import begins as the library default and is then turned off in
                            // two cases: an XFDF was already attached, or the document holds few
                            // annotations.
                            var imported = LibConfiguration.USE_IMPORT_BY_PAGING
                            // The first XFDF is kept on userData. A later one is still read here,
                            // but it forces direct creation instead of paged import.
                            if (userData.xfdf == null) {
                                userData.xfdf = xfdf
                            } else {
                                imported = false
                            }
                            val `as` = userData.pdf.annotationService
                            val annots =
                                XmlUtil.getChildElements(
                                    xfdf.findElement("annots"),
                                    null,
                                )
                            if (annots.isNotEmpty()) {
                                // When the count is at or under
                                // DIRECT_IMPORT_MAXIMUM_ANNOTATION_COUNT, every annotation is
                                // created directly. Only a larger count can use pending elements.
                                if (annots.size <= LibConfiguration.DIRECT_IMPORT_MAXIMUM_ANNOTATION_COUNT
                                ) {
                                    imported = false
                                }
                                val createdAnnotations: MutableList<Annotation> =
                                    ArrayList(annots.size)
                                // Holding the annotation service lock keeps the whole batch from
                                // interleaving with other code that locks the same object.
                                synchronized(`as`.lock) {
                                // The global save flag is turned off while the loop runs, so
                                // creating each annotation does not trigger a save. It is restored
                                // afterwards, and a single save follows below.
                                val originalSaveAnnotationImmediatelyValue =
                                    LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY
                                LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY =
                                    false
                                for (xannot in annots) {
                                    // Each element is guarded on its own, so one malformed
                                    // annotation is skipped and the rest still import.
                                    try {
                                        if (imported) {
                                            `as`.addPendingElement(xannot)
                                        } else {
                                            val annotation =
                                                `as`.createAnnotationFromXml(
                                                    xannot,
                                                )
                                            if (annotation != null) {
                                                createdAnnotations.add(annotation)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        m0.o(e.message, e)
                                    }
                                }
                                LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY =
                                    originalSaveAnnotationImmediatelyValue
                                }
                                val event = d()
                                event.b = createdAnnotations
                                // Every listener of the annotation service is cast to
                                // PageChangeListener and handed an event that carries the
                                // annotations created directly. In the paged path that list stays
                                // empty.
                                for (listener in `as`.listeners) {
                                    (listener as PageChangeListener).onPageScrolled(event)
                                }
                                // This reads the restored value, so the save happens once only
                                // when immediate saving was on before the import.
                                if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                                    `as`.pdf.save()
                                }
                                // In the paged path the pending elements are loaded asynchronously
                                // for the current page, and only when the PDF is still open.
                                if (imported && `as`.pdf.isOpened) {
                                    `as`.loadPendingAnnotationsAsync(
                                        `as`.pdf.page,
                                        false,
                                    )
                                }
                            }
                            // Form field values come from the same XFDF whether or not it held any
                            // annotations.
                            userData.pdf.formService.importFromXFDF(xfdf)
                        }
                    }
                }
            } catch (e: Exception) {
                m0.o(e.message, e)
            }
            if (mainTask) {
                // The outline is built only for the main view with a live pdfView. The memo list
                // and loadEnd still run without it.
                if (pdfView != null && isMainView) {
                    val outlineService = udk.android.reader.pdf.OutlineCollector(pdfView!!.pdf)
                    val outline =
                        OutlineNode(null)
                    // The root node starts expanded only when the PDF reports at least one
                    // top-level outline entry.
                    outline.expanded =
                        outlineService.pdf.topLevelOutlineCountSL > 0
                    outlineService.collectOutline(
                        ArrayList(),
                        outline,
                    )
                    reactor.action.accept(
                        EbookViewReactor.EbookViewAction.UpdateOutlinesAction(
                            outline,
                        ),
                    )
                }
                // This runs after the import stage, so it comes after any directly created
                // annotations were added.
                updateMemoList()

                Mcm.loadEnd()
            }
        }
    }
}
