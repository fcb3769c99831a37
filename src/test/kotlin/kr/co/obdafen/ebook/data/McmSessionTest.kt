/*
 * Checks that Mcm.login creates the storage folders and loads the user's AppSettingInfo. It also
 * checks that logout clears both the in-memory user and the saved UserInfo, and that a second
 * login brings back settings saved under the user's hash. Storage runs through a document tree
 * over a temporary directory with a fixed 32-byte device key.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import android.provider.DocumentsContract
import java.io.File
import java.nio.file.Files
import kr.co.obdafen.ebook.LaunchApp
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.data.model.AppSettingInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.LocalDocumentsProvider

@RunWith(RobolectricTestRunner::class)
class McmSessionTest {
    @Test
    fun aLoginKeepsTheUsersSettingsAndALogoutForgetsTheUser() {
        LaunchApp.installDocumentsProvider()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStorage.init(activity)
        val tree = LocalDocumentsProvider.treeUri(Files.createTempDirectory("root").toFile())
        DataStorage.setRootDir(DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)).toString())
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        val user = UserInfo().apply { userHash = "u1"; userId = "kim" }
        // The user is saved before login, so logout has a stored UserInfo to remove.
        assertTrue(user.save())

        Mcm.login(user, activity)
        assertTrue(File(StorageDir.EBOOK.pdfDir()).isDirectory)
        // Settings are saved under userHash u1, the file at AppSettingInfo.path("u1") that the
        // second login reads back.
        Mcm.appSetInfo!!.apply { wifiOnly = true; save(user.userHash) }
        // A wifi-only user cannot download over a mobile connection.
        AppReactor.AppState.isWifi = false
        assertFalse(Mcm.appSetInfo!!.canDownload())

        Mcm.logout()
        assertNull(Mcm.userInfo)
        assertNull(UserInfo.load())

        // logout leaves the settings file in place, which is why this login still finds wifiOnly
        // true.
        Mcm.login(user, activity)
        assertEquals(true, Mcm.appSetInfo?.wifiOnly)
        assertTrue(File(AppSettingInfo.path("u1")).isFile)
    }
}
