package kr.co.obdafen.ebook.common

import udk.android.reader.env.LibConfiguration
import util.CheckUtil

/**
 * A positive page calls B0 once with the item's label; page -1 scans pages for Text annotations
 * instead.
 */
internal class BasePDFViewBind16(private val weakThis: WeakHolder<BasePDFView>) : ((BaseEBookSideViewMemo.MemoItem) -> Unit) {
    override fun invoke(deleted: BaseEBookSideViewMemo.MemoItem) {
        val v = weakThis.fromReactor() ?: return
        val p = v.pdfView ?: return
        deleted.let{
            val pg = it.page
            when {
                pg > 0 -> {
                    app.view.B0(pg, it.label)
                }
                pg == -1 -> {
                    // Visits page numbers 1 through pageCount - 1.
                    for(page in 1 until p.pageCount) {
                        // 페이지 읽는다
                        var names: ArrayList<String>? = null
                        // With annotation handling off, names stays null and the page is skipped.
                        if(LibConfiguration.USE_ANNOTATION_HANDLE) {
                            val annotationService = p.e.annotationService
                            val pageAnnotations = if (annotationService.P(page)) annotationService.L(page) else annotationService.a_5.getAnnotations(page)
                            if(CheckUtil.isNotEmptyList(pageAnnotations)) {
                                names = ArrayList<String>()
                                for (annotation in pageAnnotations) {
                                    // Annotations with an empty name go through B before their
                                    // name is collected.
                                    if(CheckUtil.isEmptyText(annotation.n)) annotationService.B(annotation)
                                    names.add(annotation.n)
                                }
                            }
                        }
                        if (names != null && names.size > 0) {
                            for (name in names) {
                                val type = if(LibConfiguration.USE_ANNOTATION_HANDLE) p.e.annotationService.a_5.getAnnotationType(page, name) else null
                                // Only annotations whose type is exactly "Text" are passed to B0.
                                if("Text" == type) app.view.B0(page, name)
                            }
                        }
                    }
                }
            }
        }
    }
}
