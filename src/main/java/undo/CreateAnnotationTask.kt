package undo

import kr.co.obdafen.ebook.data.Urm
import udk.android.reader.pdf.annotation.Annotation

/**
 * Puts an annotation back on its page (undoing its delete, redoing its create) through
 * [Urm.addAnnotation]. [kind] tells the callers' records apart; it does not change the step.
 */
class CreateAnnotationTask(val kind: Int, val owner: Urm, val annotation: Annotation) : Runnable {
    override fun run() {
        owner.addAnnotation(annotation)
    }
}

typealias RestoreAnnotationTask = CreateAnnotationTask
