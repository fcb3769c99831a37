/*
 * Saves three books with different names and file sizes into a temporary storage root. It then
 * drives FileListReactor2 to list them and to sort the list by name and by size. The folders and
 * the device key are set up before any book is saved.
 */
package kr.co.obdafen.ebook.common

import java.io.File
import java.nio.file.Files
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileListReactor2Test {
    @Test
    fun theLibraryListsTheStoredBooksAndSortsThem() {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        // The meta and PDF folders must exist before saveFile() and writeBytes() write into them.
        File(StorageDir.EBOOK.metaDir()).mkdirs()
        File(StorageDir.EBOOK.pdfDir()).mkdirs()
        // A fixed 32-byte device key, set before any book is saved or listed.
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        // Sizes are B 30, C 10 and A 20 bytes, so sorting by name and sorting by size give
        // different orders.
        listOf("B" to 30, "C" to 10, "A" to 20).forEach { (name, size) ->
            val info = EbookInfo.create(mapOf("cntntsNo" to "no$name", "cntntsNm" to name, "cntntsType" to "EBOOK"))
            info.saveFile()
            File(info.pathPdf1()).writeBytes(ByteArray(size))
        }
        val reactor = FileListReactor2()

        // Lists the books stored under the EBOOK directory into the state.
        reactor.action.accept(FileListReactor2.Action2.files(StorageDir.EBOOK))
        assertEquals(3, reactor.currentState.files.size)

        reactor.action.accept(FileListReactor2.Action2.sort(FileStorage.SortType.cntntsNm))
        assertEquals(listOf("A", "B", "C"), reactor.currentState.files.map { it.cntntsNm })
        reactor.action.accept(FileListReactor2.Action2.sort(FileStorage.SortType.fileSz))
        // Sorting by size lists the largest first: B (30), A (20), C (10).
        assertEquals(listOf("B", "A", "C"), reactor.currentState.files.map { it.cntntsNm })
    }
}
