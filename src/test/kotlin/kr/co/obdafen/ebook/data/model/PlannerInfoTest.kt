/*
 * Creates a year's planner, marks one page, and saves it under a temporary storage root with a
 * fixed key. After loading, it checks that the mark is read back per day and that markDateList
 * over a single month returns only that day. It also checks that ebookInfo yields a PLAN book
 * opening at the day's first page.
 */
package kr.co.obdafen.ebook.data.model

import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlannerInfoTest {
    @Test
    fun aDayMarkedFromItsPageIsSavedAndOpensAtThatPage() {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        File(StorageDir.PLAN.metaDir()).mkdirs()
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        val march1 = LocalDate.of(2024, 3, 1)

        val planner = PlannerInfo.create("2024")
        // 2024 is a leap year: 1 March is day 61, whose pages are 121 and 122.
        assertEquals(121, planner.pageNo(march1))
        // Marking 122, the day's second page, is enough for isMark to report the day, so either of
        // a day's two pages maps back to it.
        planner.setMark(122, true)
        assertTrue(planner.save())

        val loaded = PlannerInfo.load("2024")!!
        assertTrue(loaded.isMark(march1))
        assertFalse(loaded.isMark(march1.plusDays(1)))
        // Passing the same month as both bounds limits the list to that one month.
        assertEquals(listOf(march1), loaded.markDateList(3, 3))
        val ebook = loaded.ebookInfo(march1)
        assertEquals("PLAN", ebook.cntntsType)
        assertEquals(121, ebook.lastPageNo)
    }
}
