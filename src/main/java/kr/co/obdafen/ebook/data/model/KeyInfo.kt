/*
 * Keeps a content item's key together with its number, type and PDF update time, as AES-encrypted
 * JSON at a path StorageDir derives from the type and number. create copies the identifying fields
 * from an EbookInfo. save encrypts with Mcm.storageKey() and overwrites that file, load reverses
 * those steps, and remove deletes the file.
 */
package kr.co.obdafen.ebook.data.model

import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir

class KeyInfo : BaseInfo {

    var cntntsNo    = ""
    var cntntsType  = ""
    var pdfUpdtDt   = ""
    var key         = ""

    ///////////////////////////////////////////////////////////////////////////
    // static methods
    ///////////////////////////////////////////////////////////////////////////

    companion object {
        fun create(ebookInfo: EbookInfo, key: String): KeyInfo {
            return KeyInfo().also {
                it.cntntsNo     = ebookInfo.cntntsNo
                it.cntntsType   = ebookInfo.cntntsType
                it.pdfUpdtDt    = ebookInfo.pdfUpdtDt
                it.key          = key
            }
        }
        /**
         * The path is derived only from the number and type, so these must match the values used
         * at save time or a different file is read.
         */
        fun load(cntntsNo: String, cntntsType: String): KeyInfo? {
            val keyPath = StorageDir.StorageDirHelper.fromContentsType(cntntsType).keyPath(cntntsNo)
            try {
                // readBytes on a missing file throws, and the outer catch turns that into null. A
                // decryption failure leaves data null and also falls through to null.
                File(keyPath).readBytes()?.let { encrypted ->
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
                        return Gson().fromJson(jsonString, KeyInfo::class.java)
                    }
                }
            } catch(e: Exception) { }
            return null
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    fun path(): String { return StorageDir.StorageDirHelper.fromContentsType(cntntsType).keyPath(cntntsNo) }

    /**
     * Returns false only if encryption fails. A failed write throws to the caller.
     */
    fun save(): Boolean {
        val keyPath = path()
        val jsonString = Gson().toJson(this, KeyInfo::class.java)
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
            val file = File(keyPath)
            FileOutputStream(file).use { fs -> fs.write(it) }
            return true
        }
        return false
    }
    /**
     * The delete result is not checked, so a key file that could not be removed is left in place
     * without notice.
     */
    fun remove() {
        try {
            File(path()).delete()
        } catch(e: Exception) { }
    }

}
