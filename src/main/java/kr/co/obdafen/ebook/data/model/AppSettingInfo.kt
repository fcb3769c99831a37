/*
 * Stores per-user app settings and last-visit timestamps as AES-encrypted JSON, in a file under
 * the temp directory named by the user hash. load decrypts and parses that file. The enter methods
 * stamp the current time and call save, which serializes the whole object, encrypts it with
 * Mcm.storageKey() and overwrites the file. canDownload checks the Wi-Fi-only flag against the
 * app's current network state.
 */
package kr.co.obdafen.ebook.data.model

import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDateTime
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm

class AppSettingInfo : BaseInfo {

    var pushNoti            = false
    var wifiOnly            = false
    var offlinePdfCopyed    = false
    var noticeTmstmp        = ""
    var answerTmstmp        = ""
    var correctTmstmp       = ""

    ///////////////////////////////////////////////////////////////////////////
    // static methods
    ///////////////////////////////////////////////////////////////////////////

    companion object {
        fun path(userHash: String): String { return FileStorage.tempDirPath + "/" + userHash + "/AppSettingInfo.json" }
        /**
         * A missing file, a wrong key and malformed JSON all end in the same null result, so the
         * caller cannot tell which step failed.
         */
        fun load(userHash: String): AppSettingInfo? {
            try {
                File(path(userHash)).readBytes()?.let { encrypted ->
                    var data: ByteArray? = null
                    try {
                        val skey = Mcm.storageKey()
                        val sk = SecretKeySpec(skey, "AES")
                        val aes = Cipher.getInstance("AES/ECB/PKCS7Padding")
                        aes.init(Cipher.DECRYPT_MODE, sk)
                        data = aes.doFinal(encrypted)
                    } catch(e: Exception) { data = null }
                    data?.let {
                        val jsonString = String(it, Charsets.UTF_8)
                        return Gson().fromJson(jsonString, AppSettingInfo::class.java)
                    }
                }
            } catch(e: Exception) { }
            return null
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    fun canDownload(): Boolean {
        // With wifiOnly off, downloads are always allowed. With it on, they are allowed only while
        // AppReactor.AppState.isWifi is true.
        if (wifiOnly) {
            if (!AppReactor.AppState.isWifi)
                return false
        }
        return true
    }
    fun enterNotice(userHash: String) {
        // Saving right after setting the field keeps the stored copy in step with it. DataUtils
        // decides the timestamp format.
        noticeTmstmp = DataUtils.formatDateTime(LocalDateTime.now())
        save(userHash)
    }
    fun enterAnswer(userHash: String) {
        answerTmstmp = DataUtils.formatDateTime(LocalDateTime.now())
        save(userHash)
    }
    fun enterCorrect(userHash: String) {
        correctTmstmp = DataUtils.formatDateTime(LocalDateTime.now())
        save(userHash)
    }
    /**
     * Returns false only when encryption fails. A write error throws instead, and the user-hash
     * directory must already exist for the file to open.
     */
    fun save(userHash: String): Boolean {
        val jsonString = Gson().toJson(this, AppSettingInfo::class.java)
        val data = jsonString.toByteArray(Charsets.UTF_8)
        var encrypted: ByteArray? = null
        try {
            val skey = Mcm.storageKey()
            val sk = SecretKeySpec(skey, "AES")
            val aes = Cipher.getInstance("AES/ECB/PKCS7Padding")
            aes.init(Cipher.ENCRYPT_MODE, sk)
            encrypted = aes.doFinal(data)
        } catch(e: Exception) { encrypted = null }
        encrypted?.let {
            val file = File(path(userHash))
            FileOutputStream(file).use { fs -> fs.write(it) }
            return true
        }
        return false
    }
    /**
     * The result of delete is not checked, so a file that could not be removed stays loadable.
     */
    fun remove(userHash: String) {
        try {
            File(path(userHash)).delete()
        } catch(e: Exception) { }
    }

}
