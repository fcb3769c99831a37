/*
 * Runnable that restores an annotation's bounds. It resets the transform, writes bounds to
 * boundsSource for polygons or to rect otherwise, then asks the owner's annotation service to
 * refresh the annotation. Nothing is refreshed when the owner has no pdfView.
 */
package kr.co.obdafen.ebook.data

import udk.android.reader.pdf.annotation.Annotation
import udk.android.reader.pdf.annotation.PolygonAnnotation

class UndoAnnotationTask(
    val annotation: Annotation,
    val bounds: DoubleArray,
    val owner: Urm
) : Runnable {
    override fun run() {
        val annotation = annotation
        val bounds = bounds
        annotation.resetTransform()

        if (annotation is PolygonAnnotation) {
            annotation.boundsSource = bounds
        } else {
            annotation.rect = bounds
        }

        owner.pdfView?.annotationService?.updateTransform(annotation, true)
    }
}
