/*
 * Deletes memo annotations from the held PDF view for a memo item taken from state. Pages of zero,
 * or below zero other than -1, do nothing. In the -1 case every page from 1 to pageCount is
 * visited. Names are collected only when USE_ANNOTATION_HANDLE is set, so with that flag off this
 * case removes nothing.
 */
package kr.co.obdafen.ebook.common

import udk.android.reader.env.LibConfiguration
import common.Checks as CheckUtil

/**
 * A positive page removes once with the item's label; page -1 scans pages for Text annotations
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
                    // Nothing is removed if no annotation on that page has the label as its name.
                    p.annotationService.findAnnotationByName(pg, it.label)?.let { a -> p.annotationService.removeAnnotation(a) }
                }
                pg == -1 -> {
                    for(page in 1..p.pdf.pageCount) {
                        // 페이지 읽는다
                        var names: ArrayList<String>? = null
                        if(LibConfiguration.USE_ANNOTATION_HANDLE) {
                            val annotationService = p.pdf.annotationService
                            // Uses the service's list when the page is cached and otherwise asks
                            // the document for that page's annotations.
                            val pageAnnotations = if (annotationService.isPageCached(page)) annotationService.getPageAnnotations(page) else annotationService.pdf.getAnnotations(page)
                            if(CheckUtil.hasItems(pageAnnotations)) {
                                names = ArrayList<String>()
                                for (annotation in pageAnnotations) {
                                    // Annotations with an empty name get a new name before their
                                    // name is collected.
                                    if(CheckUtil.isEmptyText(annotation.name)) annotationService.assignNewName(annotation)
                                    names.add(annotation.name)
                                }
                            }
                        }
                        if (names != null && names.size > 0) {
                            for (name in names) {
                                // Each collected name is looked up again here. A name that no
                                // longer resolves gives a null type and is skipped.
                                val type = if(LibConfiguration.USE_ANNOTATION_HANDLE) p.pdf.annotationService.findAnnotationByName(page, name)?.typeName else null
                                // Only annotations whose type is exactly "Text" are removed.
                                if("Text" == type) p.annotationService.findAnnotationByName(page, name)?.let { a -> p.annotationService.removeAnnotation(a) }
                            }
                        }
                    }
                }
            }
        }
    }
}
