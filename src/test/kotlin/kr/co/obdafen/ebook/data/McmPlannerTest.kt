/*
 * Checks the planner round trip in Mcm. createPlanner makes the year's planner PDF and
 * PlannerInfo, and a mark set on 1 March 2024 is saved. exportPlanner then writes the planner to a
 * file, and importPlanner brings the mark back from that file after the stored PlannerInfo is
 * replaced by an empty one. A second test expects importPlanner to refuse a PDF that holds no
 * planner. Both tests set up the same temporary storage, device key and view-less library mode
 * before any Mcm call.
 */
package kr.co.obdafen.ebook.data

import android.app.Application
import android.net.Uri
import documents.PdfFile
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kr.co.obdafen.ebook.data.model.PlannerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import udk.android.reader.env.LibConfiguration

@RunWith(RobolectricTestRunner::class)
class McmPlannerTest {
    @Test
    fun aYearsPlannerIsMadeAndItsMarksTravelThroughAnExportedFile() {
        val app: Application = RuntimeEnvironment.getApplication()
        val storage = Files.createTempDirectory("storage").toFile()
        FileStorage.appContext = app
        FileStorage.storageDirPath = storage.path
        // Only the PLAN and CACHE folders are made, the ones the planner calls are expected to
        // use.
        listOf(StorageDir.PLAN, StorageDir.CACHE).forEach { File(it.metaDir()).mkdirs(); File(it.pdfDir()).mkdirs() }
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        LibConfiguration.USE_NOVIEW_LIBRARY = true
        val march1 = LocalDate.of(2024, 3, 1)

        assertTrue(Mcm.createPlanner(march1))
        // The planner is looked up by the year string of the date, here "2024".
        val planner = PlannerInfo.load("2024")!!
        val ebook = planner.ebookInfo(march1)
        assertTrue(File(ebook.pathPdf1()).exists())
        assertFalse(planner.isMark(march1))
        // setMark takes a page number, so the date is first turned into its page with pageNo.
        planner.setMark(planner.pageNo(march1), true)
        planner.save()

        val exported = File(storage, "my planner.pdf")
        assertTrue(Mcm.exportPlanner(ebook, PdfFile(app, Uri.fromFile(exported))))

        // The stored planner loses its mark; importing the exported file brings it back.
        PlannerInfo.create("2024").save()
        assertTrue(Mcm.importPlanner(PdfFile(app, Uri.fromFile(exported))))
        val imported = PlannerInfo.load("2024")!!
        assertTrue(imported.isMark(march1))
        // Over the range 1 to 12 the only marked date is expected to be 1 March 2024.
        assertEquals(listOf(march1), imported.markDateList(1, 12))
    }

    @Test
    fun aPdfThatIsNoPlannerIsNotImported() {
        val app: Application = RuntimeEnvironment.getApplication()
        val storage = Files.createTempDirectory("storage").toFile()
        FileStorage.appContext = app
        FileStorage.storageDirPath = storage.path
        listOf(StorageDir.PLAN, StorageDir.CACHE).forEach { File(it.metaDir()).mkdirs(); File(it.pdfDir()).mkdirs() }
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        LibConfiguration.USE_NOVIEW_LIBRARY = true
        val plain = File(storage, "plain.pdf")
        // note_cover_01.pdf from the app assets is a readable PDF without planner data, so the
        // import is expected to fail on content rather than on reading the file.
        app.assets.open("note_cover_01.pdf").use { input -> plain.outputStream().use { input.copyTo(it) } }

        assertFalse(Mcm.importPlanner(PdfFile(app, Uri.fromFile(plain))))
    }
}
