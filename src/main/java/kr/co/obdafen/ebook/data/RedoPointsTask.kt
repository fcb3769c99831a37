package kr.co.obdafen.ebook.data

import udk.android.reader.pdf.annotation.Annotation
import udk.android.reader.pdf.annotation.e_2
import annotation.render.InkAnnotation

class RedoPointsTask(
    val annotation: Annotation,
    val owner: Urm,
    val pathList: List<Any>
) : Runnable {
    override fun run() {
        val annotation = annotation
        val owner = owner
        val pathList = pathList

        when (annotation) {
            is InkAnnotation  -> owner.pdfView?.pdf?.let { pdf ->
                pdf.updateInkAnnotationPoints(annotation as InkAnnotation, pathList)
            }
            is e_2 -> owner.pdfView?.pdf?.let { pdf ->
                pdf.updatePolygonAnnotationPoints(annotation as e_2, pathList)
            }
            else -> return
        }

        owner.pdfView?.annotationService?.l0(annotation, true)
    }
}
