/*
 * Drives the splash screen under Robolectric through its storage notice dialog and the folder
 * picker that agreeing to it starts. The picker request is answered either with a document tree
 * made from a temporary directory or with a cancel. Each test then checks whether DataStorage
 * reports a root folder and whether the splash is finishing.
 */
package kr.co.obdafen.ebook

import android.app.Activity
import android.content.Intent
import android.view.View
import java.nio.file.Files
import kr.co.obdafen.ebook.data.DataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.LocalDocumentsProvider

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun agreeingToTheStorageNoticeKeepsThePickedFolderAsTheAppsRoot() {
        // The documents provider is installed before the activity is built. The cancel test, which
        // never hands back a tree, does without it.
        LaunchApp.installDocumentsProvider()
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = controller.get()
        assertFalse(DataStorage.isRootDirExist())

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_notice_dialog_agree).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = LocalDocumentsProvider.treeUri(Files.createTempDirectory("root").toFile())
        // The result carries the tree URI together with read and write grant flags.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        // The root folder is checked only after a pause and resume cycle has followed the result.
        controller.pause().resume()

        assertTrue(DataStorage.isRootDirExist())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingTheFolderPickerClosesTheSplash() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_notice_dialog_agree).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult

        // A cancelled picker returns no data intent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)

        assertTrue(activity.isFinishing)
        assertFalse(DataStorage.isRootDirExist())
    }
}
