/*
 * Exercises EbookInfo's file lifecycle in a fresh temporary storage, with the EBOOK meta and PDF
 * directories made and a fixed device key set on Mcm before every test. One test saves a book's
 * info, checks that its content number does not appear in the stored bytes, and reloads it. That
 * test also checks that FileStorage lists the book only after its PDF exists. Another removes a
 * book and checks that its PDF, info and key are gone. The last covers the rules that decide
 * whether a server version counts as newer.
 */
package kr.co.obdafen.ebook.data.model

import java.io.File
import java.nio.file.Files
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EbookInfoTest {
    @Before
    fun storage() {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        File(StorageDir.EBOOK.metaDir()).mkdirs()
        File(StorageDir.EBOOK.pdfDir()).mkdirs()
        // The same 32-byte key is set before every test, so a save and a load within one test
        // share it.
        Mcm.deviceKey = ByteArray(32) { (it * 7).toByte() }
    }

    private fun book(): EbookInfo = EbookInfo.create(
        mapOf("cntntsNo" to "B100", "cntntsNm" to "수학 1", "cntntsType" to "EBOOK", "policyCode" to "P1")
    )

    @Test
    fun aBooksInfoIsSavedEncryptedReadBackAndListedWithItsPdf() {
        val info = book()
        assertTrue(info.saveFile())
        val stored = File(info.pathInfo())
        assertFalse(String(stored.readBytes(), Charsets.ISO_8859_1).contains("B100"))
        assertEquals("수학 1", EbookInfo.loadFile("B100", "EBOOK")!!.cntntsNm)

        // The library lists a book only once its PDF is there.
        assertTrue(FileStorage.listEbooks(StorageDir.EBOOK).isEmpty())
        File(info.pathPdf1()).writeBytes(ByteArray(10))
        val listed = FileStorage.listEbooks(StorageDir.EBOOK)
        assertEquals(listOf("B100"), listed.map { it.cntntsNo })
        // fileSz comes from the PDF on disk, whose 10 bytes were written just above.
        assertEquals(10L, listed[0].fileSz)
    }

    @Test
    fun removingABookDeletesItsPdfInfoAndKey() {
        val info = book()
        info.saveFile()
        File(info.pathPdf1()).writeBytes(ByteArray(1))
        assertTrue(KeyInfo.create(info, "secret").save())
        assertEquals("secret", info.key()!!.key)

        // A single removeFile call is expected to take the PDF, the info file and the saved key
        // together, as the three checks below show.
        info.removeFile()

        assertFalse(File(info.pathPdf1()).exists())
        assertNull(EbookInfo.loadFile("B100", "EBOOK"))
        assertNull(info.key())
    }

    @Test
    fun aServerChangeIsDownloadedOnlyWhenNewer() {
        // An empty local timestamp counts as older than any server timestamp. An empty server
        // timestamp, as in the fourth case, never triggers a download.
        assertTrue(EbookInfo.isDownload("", "20240101120000"))
        assertTrue(EbookInfo.isDownload("20240101120000", "20240102120000"))
        assertFalse(EbookInfo.isDownload("20240102120000", "20240101120000"))
        assertFalse(EbookInfo.isDownload("20240101120000", ""))
        // isDownloadSeq compares by number, not by text: 3 is older than 10 even though "3" sorts
        // after "10" as a string.
        assertTrue(EbookInfo.isDownloadSeq("3", "10"))
        assertFalse(EbookInfo.isDownloadSeq("10", "3"))
    }
}
