/*
 * Checks how DeepLink.handleDeepLink treats a known and an unknown path while no screen is active.
 * The @Before step gives DeepLinkStorage a document-tree root and a device key to save with, and
 * clears BaseScreenFragment.activeInstance so each test starts with no screen.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import android.provider.DocumentsContract
import java.nio.file.Files
import kr.co.obdafen.ebook.LaunchApp
import kr.co.obdafen.ebook.common.BaseScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.LocalDocumentsProvider

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private lateinit var activity: Activity

    @Before
    fun storage() {
        LaunchApp.installDocumentsProvider()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStorage.init(activity)
        val tree = LocalDocumentsProvider.treeUri(Files.createTempDirectory("root").toFile())
        DataStorage.setRootDir(DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)).toString())
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        // activeInstance is static, so a value left by another test would carry over; the first
        // test relies on no screen being active.
        BaseScreenFragment.activeInstance = null
    }

    @Test
    fun aLinkArrivingBeforeAnyScreenIsStoredAndLoadedLater() {
        val link = DeepLink("/library", "서재", "main", mutableMapOf("cntntsNo" to "B100"))

        // With no active screen the /library link returns true, leaves the activity running and is
        // saved with its group and params for later loading.
        assertTrue(link.handleDeepLink(activity))

        assertFalse(activity.isFinishing)
        val loaded = DeepLink.DeepLinkStorage.load()!!
        assertEquals("/library", loaded.path)
        assertEquals("main", loaded.group)
        assertEquals("B100", loaded.params!!["cntntsNo"])
    }

    @Test
    fun anUnknownLinkClosesTheActivityAndIsForgotten() {
        // A link is stored first so the test can show that an unknown link also clears what
        // DeepLinkStorage holds.
        DeepLink("/library", null, "main", null).saveToStorage()

        // An unknown path returns false, finishes the activity and leaves nothing to load.
        assertFalse(DeepLink("/elsewhere", null, "other", null).handleDeepLink(activity))

        assertTrue(activity.isFinishing)
        assertNull(DeepLink.DeepLinkStorage.load())
    }
}
