/*
 * Checks that a string stored under Document.KEY_PLANNER is written into the PDF itself and read
 * back after closing and reopening the file. A two-page PDF made with PDFBox is opened through
 * Document's own static calls, so each open is closed before the next. A final PDFBox load
 * confirms the stored data left both pages in place.
 */
package kr.co.obdafen.ebook.data

import android.util.Size
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import udk.android.reader.env.LibConfiguration

/** The view-less engine under Document: data kept inside a PDF file, pages drawn small. */
@RunWith(RobolectricTestRunner::class)
class DocumentUserDataTest {
    @Test
    fun dataKeptInsideAPdfIsReadBackAfterReopeningIt() {
        // Switches the reader library to its view-less mode before any open.
        LibConfiguration.USE_NOVIEW_LIBRARY = true
        val context = RuntimeEnvironment.getApplication()
        val file = File(Files.createTempDirectory("doc").toFile(), "planner.pdf")
        PDDocument().use { it.addPage(PDPage()); it.addPage(PDPage()); it.save(file) }

        assertTrue(Document.open(context, file.path))
        // A fresh PDFBox file has no planner string, so the first read is null.
        assertNull(Document.getUserStr(Document.KEY_PLANNER))
        assertTrue(Document.putUserStr("{\"yyyy\":\"2024\"}", Document.KEY_PLANNER))
        Document.close()

        assertTrue(Document.open(context, file.path))
        assertEquals("{\"yyyy\":\"2024\"}", Document.getUserStr(Document.KEY_PLANNER))
        // drawn to the box by the longer side (the renderer truncates to whole pixels)
        assertEquals(100.0, Document.thumbnail(2, Size(100, 100))!!.height.toDouble(), 1.0)
        Document.close()
        PDDocument.load(file).use { assertEquals(2, it.numberOfPages) }
    }
}
