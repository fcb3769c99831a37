/*
 * Checks that toolbar settings persist. With no saved file, load returns null. A changed pen
 * palette makes a toolbar differ from a fresh one. After save, the loaded copy equals the changed
 * toolbar.
 */
package kr.co.obdafen.ebook.data.model

import java.nio.file.Files
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotPenInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolbarInfoTest {
    @Test
    fun theToolSettingsAreKeptBetweenSessions() {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        Mcm.deviceKey = ByteArray(32) { (it + 3).toByte() }
        assertNull(ToolbarInfo.load())
        val toolbar = ToolbarInfo()
        // penInfos[2] is read back below through ToolType.PEN3.index, so the test relies on both
        // referring to the same pen.
        val pen = toolbar.penInfos[2]
        pen.paletteId = pen.paletteId + 1
        assertFalse(toolbar.isEqual(ToolbarInfo()))

        assertTrue(toolbar.save())

        val loaded = ToolbarInfo.load()!!
        assertTrue(loaded.isEqual(toolbar))
        assertEquals(pen.paletteId, (loaded.getInfo(AnnotInfo.ToolType.PEN3.index) as AnnotPenInfo).paletteId)
    }
}
