/*
 * Saves two bookmarks for a book under a fresh temporary storage root and checks three things.
 * Saving sets the book's bookmarkModified flag. The stored bytes do not contain the field name
 * pageNo in plain form. BookmarkInfo.create reads back a list equal to the saved one, Korean text
 * included.
 */
package kr.co.obdafen.ebook.data.model

import java.io.File
import java.nio.file.Files
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.StorageDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarkInfoTest {
    @Test
    fun aBooksBookmarksAreKeptCompressedAndReadBack() {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        File(StorageDir.EBOOK.metaDir()).mkdirs()
        val book = EbookInfo.create(mapOf("cntntsNo" to "B7", "cntntsType" to "EBOOK"))
        val marks = BookmarkInfo().apply {
            bookMarks.add(BookmarkInfo.Bookmark().apply { pageNo = 12 })
            bookMarks.add(BookmarkInfo.Bookmark().apply { pageNo = 30; text = "단원평가" })
        }

        assertTrue(marks.save(book))

        assertEquals(true, book.bookmarkModified)
        // Decoding as ISO-8859-1 maps every byte to exactly one char, so a plain substring search
        // works on any file content, compressed or not.
        assertFalse(String(File(book.pathBookmark()).readBytes(), Charsets.ISO_8859_1).contains("pageNo"))
        val loaded = BookmarkInfo.create(book)!!
        assertTrue(loaded.isEquals(marks))
        assertEquals("단원평가", loaded.bookMarks[1].text)
    }
}
