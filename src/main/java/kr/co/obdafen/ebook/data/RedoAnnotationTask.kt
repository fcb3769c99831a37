package kr.co.obdafen.ebook.data

import udk.android.reader.pdf.annotation.Annotation
import udk.android.reader.pdf.annotation.b_2

class RedoAnnotationTask(
    val annotation: Annotation,
    val bounds: DoubleArray,
    val owner: Urm
) : Runnable {
    override fun run() {
        val annotation = annotation
        val bounds = bounds
        annotation.m0()
        if (annotation is b_2) {
            annotation.o1(bounds)
        } else {
            annotation.b = bounds
        }

        owner.pdfView?.annotationService?.l0(annotation, true)
    }
}
