/*
 * Runnable that replaces the point lists of an ink or polygon annotation through the owner's pdf,
 * then refreshes the annotation's transform. pathList is treated as a list of DoubleArray and
 * copied into a new ArrayList, so later changes to pathList do not reach the pdf.
 */
package kr.co.obdafen.ebook.data

import udk.android.reader.pdf.annotation.Annotation
import udk.android.reader.pdf.annotation.PolygonAnnotation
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

        // Other annotation types return before updateTransform. If pdfView exists but its pdf is
        // null, the points stay unchanged while the transform is still refreshed.
        when (annotation) {
            is InkAnnotation  -> owner.pdfView?.pdf?.let { pdf ->
                pdf.updateInkAnnotationPoints(annotation as InkAnnotation, ArrayList(pathList as List<DoubleArray>))
            }
            is PolygonAnnotation -> owner.pdfView?.pdf?.let { pdf ->
                pdf.updatePolygonAnnotationPoints(annotation as PolygonAnnotation, ArrayList(pathList as List<DoubleArray>))
            }
            else -> return
        }

        owner.pdfView?.annotationService?.updateTransform(annotation, true)
    }
}
