/*
 * Checks DataStorage end to end over a document tree on a temporary directory. Before a root is
 * chosen it reports no root and loads nothing. After setRootDir, a saved Note lands as Note.json
 * in a folder named after the app label, holds no readable copy of its text, loads back intact and
 * is deleted by remove.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import android.provider.DocumentsContract
import java.io.File
import java.nio.file.Files
import kr.co.obdafen.ebook.LaunchApp
import kr.co.obdafen.ebook.data.model.BaseInfo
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
class DataStorageTest {
    /**
     * A minimal BaseInfo with one field, used to see whether text survives save and load.
     */
    class Note(val text: String) : BaseInfo

    @Test
    fun infoIsKeptEncryptedInTheChosenFolderAndReadBack() {
        // Registers the local documents provider so tree URIs made by LocalDocumentsProvider can
        // be resolved.
        LaunchApp.installDocumentsProvider()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStorage.init(activity)
        assertFalse(DataStorage.isRootDirExist())
        assertNull(DataStorage.load<Note>("Note"))

        val root = Files.createTempDirectory("root").toFile()
        val tree = LocalDocumentsProvider.treeUri(root)
        // Turns the tree URI into the document URI of the tree's root, which is the form
        // setRootDir receives.
        DataStorage.setRootDir(DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)).toString())
        assertTrue(DataStorage.isRootDirExist())
        // A fixed 32-byte key is set before the first save.
        Mcm.deviceKey = ByteArray(32) { it.toByte() }

        assertTrue(DataStorage.save(Note("first page"), "Note"))
        val stored = File(File(root, activity.applicationInfo.loadLabel(activity.packageManager).toString()), "Note.json")
        assertTrue(stored.isFile)
        // ISO_8859_1 maps each byte to one char, so any stored bytes decode without loss and the
        // search for the plain text cannot fail on malformed input.
        assertFalse(String(stored.readBytes(), Charsets.ISO_8859_1).contains("first page"))
        assertEquals("first page", DataStorage.load<Note>("Note")!!.text)

        DataStorage.remove("Note")
        assertFalse(stored.exists())
    }
}
