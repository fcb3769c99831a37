/*
 * Dialog handler that removes its one annotation from the inner PDF view's annotation service on
 * any button click.
 */
package kr.co.obdafen.ebook.common

import android.content.DialogInterface
import udk.android.reader.pdf.annotation.Annotation

class AnnotationDeleteListener(pdfView: BasePDFView, annotation: Annotation) : DialogInterface.OnClickListener {
    private val pdfView : BasePDFView
    private val annotation : Annotation
    init{
        this.pdfView = pdfView
        this.annotation = annotation
    }
    override fun onClick(di: DialogInterface?, i: Int) {
        pdfView.pdfView!!.annotationService.removeAnnotation(annotation);
    }
}
