/*
 * Stores app data as AES-encrypted JSON files in a user-chosen document tree, with small settings
 * kept in SharedPreferences. init must run first to supply the activity, which is held weakly. The
 * tree URI is saved by setRootDir, and getRootDir turns it back into a DocumentFile. infoDir, a
 * folder named after the app label, is created inside it on demand. save and load wrap setInfo and
 * getInfo with Gson, and the cipher key comes from Mcm.deviceKey.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.google.gson.Gson
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.obdafen.ebook.data.model.BaseInfo

object DataStorage {
    /**
     * Reading this before init throws, and the weak reference lets the activity be collected,
     * after which most calls return null or do nothing.
     */
    lateinit var activity: WeakReference<Activity>

    val KEY_USER_INFO = "User_Info"
    val KEY_EBOOK_INFO = "Ebook_Info"
    val KEY_DEVICE_INFO = "Device_Info"
    val KEY_DEEP_LINK = "Deep_Link"
    val KEY_ROOT_DIR = "root_dir"
    val KEY_TOOLBAR_INFO = "Toolbar_Info"
    val KEY_APP_SET_INFO = "App_Set_Info"
    val KEY_PLANNER_INFO = "Planner_Info"
    val KEY_GUIDE_LEVEL = "Guide_Level"

    /**
     * Returns 0 when unset or when the activity is gone, and 2 if reading throws, for example
     * before init.
     */
    var guideLevel: Int
        get() {
            return try{
                val prefs = activity.get()?.getSharedPreferences("MySharedPref",
                    Context.MODE_PRIVATE
                )
                prefs?.getInt(KEY_GUIDE_LEVEL, 0) ?: 0
            } catch (e: Exception) {
                2
            }
        }
        set(value) {
            val prefs = activity.get()?.getSharedPreferences("MySharedPref",
                Context.MODE_PRIVATE
            )
            // apply() writes asynchronously; with no activity the value is silently dropped.
            prefs?.edit()?.apply {
                putInt(KEY_GUIDE_LEVEL, value)
            }?.apply()
        }



    /**
     * Null when no root is set, the activity is gone, or the folder cannot be created.
     */
    val infoDir: DocumentFile?
        get() {
            val root = getRootDir() ?: return null

            val fName = activity.get()?.run {
                applicationInfo.loadLabel(packageManager).toString()
            } ?: return null


            var dir = root.findFile(fName)
            if(dir==null)
            {
                dir = root.createDirectory(fName)
                if(dir==null)
                    return null
            }

            return dir
        }

    fun init(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /**
     * Reads "<key>.json", decrypts it with AES/ECB and the device key, and returns the UTF-8 text,
     * or null if the file is missing or decryption fails; a null device key throws.
     */
    fun getInfo(key: String): String? {

        val infoDir = infoDir ?: return null
        val file = infoDir.findFile(key+".json") ?: return null


        val contentResolver = activity.get()?.run {
            contentResolver
        } ?: return null

        val instream = contentResolver.openInputStream(file.uri) ?: return null
        val cipher = instream.use { it.readBytes() }
        val deviceKey = Mcm.deviceKey!!

        val crypto = try{
            SecretKeySpec(
                deviceKey,
                "AES"
            ).let { skey ->
                Cipher.getInstance("AES/ECB/PKCS7Padding").run {
                    init(Cipher.DECRYPT_MODE, skey)
                    doFinal(cipher)
                }
            }
        }catch (e: Exception) {
            null
        } ?: return null

        instream.close()

        return String(crypto, Charsets.UTF_8)
    }

    /**
     * Same as removeInfo, but any exception is swallowed.
     */
    fun remove(key: String) {
        try {
            removeInfo(key)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun removeInfo(key:String) {
        val infoDir = infoDir ?: return
        val file = infoDir.findFile(key+".json") ?: return
        file.delete()
    }

    /**
     * Reified T lets Gson get the target class; any failure yields null.
     */
    inline fun <reified T: BaseInfo> load(key: String): T? {

        try {
            val info = getInfo(key)
            return Gson().fromJson(info, T::class.java)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * True only means nothing threw: setInfo returns early without writing in several cases, and
     * save still reports true.
     */
    inline fun <reified T: BaseInfo> save(value:T, key:String):Boolean
    {
        return try {
            setInfo(Gson().toJson(value, T::class.java), key)
            true
        }catch (e:Exception) {
            false
        }
    }

    /**
     * The old file is deleted before the new one is written, so a failure after that point leaves
     * no file for the key.
     */
    fun setInfo(value: String, key:String) {
        val infoDir = infoDir ?: return
        //기존파일 삭제
        val file = infoDir.findFile(key+".json")

        if(file != null)
            file.delete()

        //파일생성
        val file2 = infoDir.createFile("application/json",key+".json") ?: return
        if(!file2.exists())
            return

        val contentResolver = activity.get()?.run {
            contentResolver
        }
        val outstream = contentResolver?.openOutputStream(file2.uri) ?: return

        //데이터암호화
        val source = value.toByteArray(Charsets.UTF_8)
        val deviceKey = Mcm.deviceKey!!
        val cipher = try {
            SecretKeySpec(deviceKey,"AES").let { skey ->
                Cipher.getInstance("AES/ECB/PKCS7Padding").run {
                    init(Cipher.ENCRYPT_MODE, skey)
                    doFinal(source)
                }

            }
        } catch (e: Exception) {
            null
        }
        // On encryption failure the new file stays empty, and getInfo will then fail to decrypt it
        // and return null.
        if(cipher == null) {
            outstream.close()
            return
        }

        //파일 데이터 쓰기
        outstream.use { it.run {
            write(cipher)
            flush()
            close()
        } }
    }

    private var _rootDir = ""

    /**
     * Parses the saved tree URI and returns the DocumentFile for the tree's root document, or null
     * when nothing is saved or no activity exists.
     */
    fun getRootDir():DocumentFile? {
        val ctx = activity.get() ?: return null
        return ctx.run {
            getSharedPreferences("MySharedPref", MODE_PRIVATE)
        }?.run {
            getString("root_dir", "")
        }?.run {
            if(this=="" || ""==this)
                null
            else
            {
                _rootDir = this

                val uri: Uri = Uri.parse(this)

                DocumentFile.fromTreeUri(ctx, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)))
            }
        }
    }

    /**
     * Stores the string as-is; getRootDir later parses it as a document tree URI.
     */
    fun setRootDir(dir:String) {
        val prefs = activity.get()?.run{
            getSharedPreferences("MySharedPref",
                MODE_PRIVATE
            )
        }
        prefs?.edit()?.let { editor ->
            editor.run{
                putString(KEY_ROOT_DIR, dir)
            }
            editor.apply()
        }
    }

    /**
     * Only checks that a non-empty value is stored, not that the tree is still reachable.
     */
    fun isRootDirExist():Boolean
    {
        val prefs = activity.get()?.run {
            getSharedPreferences("MySharedPref",
                MODE_PRIVATE
            )
        }
        val rootDir = prefs?.getString(KEY_ROOT_DIR, "")
        return !(rootDir==null || rootDir.isEmpty())
    }

    /**
     * Replaces any existing temp.pdf with a new empty file in infoDir.
     */
    fun tempFile():DocumentFile? {
        val infoDir = infoDir ?: return null
        infoDir.findFile("temp.pdf")?.delete()
        return infoDir.createFile("application/pdf", "temp.pdf")
    }

    /**
     * Opens the document for writing and returns a "/proc/self/fd/<n>" path built from the
     * descriptor number; a document that cannot be opened throws FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    fun pathFd(file:DocumentFile):String? {

        val uri = file.uri
        return activity.get()?.run {
            contentResolver
        }?.run {
            openFileDescriptor(uri, "w")
        }?.run {
            "/proc/self/fd/${fd}"
        }
    }
}
