/*
 * Checks, under Robolectric, that a CreateAnnotationTask run through an Urm whose pdfView is set
 * puts back a memo note that was removed from page 1, with the same rectangle and contents. The
 * open helper builds a test PDF, places a PDFView in an activity's layout, and opens the document
 * on a separate thread. The test then creates, removes and re-adds the note through the view's
 * annotationService and checks the page's annotation list at each step.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import udk.android.reader.pdf.TestPdfs
import udk.android.reader.view.pdf.DocumentOpenTask
import udk.android.reader.view.pdf.PDFView
import undo.CreateAnnotationTask

@RunWith(RobolectricTestRunner::class)
class UrmTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun open(): PDFView {
        val file = TestPdfs.make(tmp.root, "doc.pdf", null)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val view = PDFView(activity)
        // The fixed 1080 by 1920 layout params give the view a definite size once layout runs on
        // the idled main looper.
        root.addView(view, FrameLayout.LayoutParams(1080, 1920))
        activity.setContentView(root)
        shadowOf(Looper.getMainLooper()).idle()
        val opener = Thread(DocumentOpenTask(view, file.path, null, null, 1, 0f, true, null))
        opener.start()
        // join blocks until the open task has finished, and the idle that follows runs any work it
        // posted to the main looper, so the view is returned already opened.
        opener.join()
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun undoingAMemoDeletePutsItBackWhereItWas() {
        val view = open()
        val service = view.annotationService
        val note = service.createNoteAnnotation(null, "memo", 1, view.zoom, 100, 200, null, true)!!
        // The rectangle is cloned before removal, so the comparison below uses the values held
        // before the note was removed.
        val rect = note.rect.clone()
        service.removeAnnotation(note)
        assertTrue(view.pdf.getAnnotations(1).none { it.name == note.name })

        val urm = Urm().apply { pdfView = view }
        CreateAnnotationTask(1, urm, note).run()

        val back = service.findAnnotationByName(1, note.name)!!
        // The third argument is the allowed difference per coordinate, so each edge may move by up
        // to 1.0.
        assertArrayEquals(rect, back.rect, 1.0)
        assertEquals("memo", back.contents)
        assertTrue(view.pdf.getAnnotations(1).any { it.name == note.name })
    }
}
