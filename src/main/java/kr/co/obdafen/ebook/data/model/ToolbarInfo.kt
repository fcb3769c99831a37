/*
 * Holds the annotation toolbar's settings: five pen presets plus eraser, figure, text and memo
 * settings, each starting from its create() defaults. getInfo resolves a tool index to the
 * matching setting, and isEqual compares two toolbars setting by setting. save writes the object
 * as Gson JSON encrypted with AES under Mcm.storageKey to a fixed file in the storage directory,
 * and load reads it back.
 */
package kr.co.obdafen.ebook.data.model

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.annot.AnnotEraserInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotFigureInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotMemoInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotPenInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotTextInfo

class ToolbarInfo : BaseInfo {
    var penInfos: ArrayList<AnnotPenInfo>
    var eraserInfo: AnnotEraserInfo
    var figureInfo: AnnotFigureInfo
    var textInfo: AnnotTextInfo
    var memoInfo: AnnotMemoInfo

    companion object {
        /**
         * Returns null when the file is missing, cannot be decrypted or fails to parse.
         */
        fun load(): ToolbarInfo? {
            val resPath = path()
            var info: ToolbarInfo? = null

            try {
                val data = File(resPath).readBytes()
                val key = Mcm.storageKey()
                val decData = try {
                    val spec = SecretKeySpec(key, "AES")
                    val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
                    cipher.init(Cipher.DECRYPT_MODE, spec)
                    cipher.doFinal(data)
                } catch (e: Exception) {
                    null
                }
                if (decData != null) {
                    info = Gson().fromJson(String(decData), ToolbarInfo::class.java)
                }
            } catch (e: Exception) {}

            return info
        }

        fun path(): String = "${FileStorage.storageDirPath}/ToolbarInfo.json"

        /**
         * Deletion errors are swallowed, so a failed delete goes unreported.
         */
        fun remove() {
            val resPath = path()
            try {
                File(resPath).delete()
            } catch (e: Exception) {}
        }
    }

    /**
     * Gson invokes the no-argument constructor when one exists, so these defaults remain for any
     * field absent from the saved JSON.
     */
    init {
        penInfos = arrayListOf(*arrayOf(
            AnnotPenInfo.create(AnnotInfo.ToolType.PEN1),
            AnnotPenInfo.create(AnnotInfo.ToolType.PEN2),
            AnnotPenInfo.create(AnnotInfo.ToolType.PEN3),
            AnnotPenInfo.create(AnnotInfo.ToolType.PEN4),
            AnnotPenInfo.create(AnnotInfo.ToolType.PEN5),
        ))
        eraserInfo = AnnotEraserInfo.create()
        figureInfo = AnnotFigureInfo.create()
        textInfo = AnnotTextInfo.create()
        memoInfo = AnnotMemoInfo.create()
    }

    fun getInfo(index: Int): AnnotInfo? {
        // Any index at or below PEN5's index is used directly as a position in penInfos, so pen
        // tool indexes must match list positions; a negative index throws. Unrecognised indexes
        // return null.
        if (index <= AnnotInfo.ToolType.PEN5.index) return penInfos[index]
        if (index == AnnotInfo.ToolType.ERASER.index) return eraserInfo
        if (index == AnnotInfo.ToolType.FIGURE.index) return figureInfo
        if (index == AnnotInfo.ToolType.TEXT.index) return textInfo
        if (index == AnnotInfo.ToolType.MEMO.index) return memoInfo
        return null
    }

    /**
     * Only the first five pens are compared, and a toolbar whose pen list is shorter throws
     * IndexOutOfBoundsException.
     */
    fun isEqual(rhs: ToolbarInfo) : Boolean
        = penInfos[0].isEqual(rhs.penInfos[0]) &&
                penInfos[1].isEqual(rhs.penInfos[1]) &&
                penInfos[2].isEqual(rhs.penInfos[2]) &&
                penInfos[3].isEqual(rhs.penInfos[3]) &&
                penInfos[4].isEqual(rhs.penInfos[4]) &&
                eraserInfo.isEqual(rhs.eraserInfo) &&
                figureInfo.isEqual(rhs.figureInfo) &&
                textInfo.isEqual(rhs.textInfo) &&
                memoInfo.isEqual(rhs.memoInfo)

    /**
     * Uses the same cipher and path as load and overwrites the previous file. Only an encryption
     * failure returns false; write errors propagate.
     */
    fun save(): Boolean {
        val resPath = path()
        val data = Gson().toJson(this, ToolbarInfo::class.java)
        val bytes = data.toByteArray()
        val key = Mcm.storageKey()
        val encData = try {
            val spec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, spec)
            cipher.doFinal(bytes)
        } catch (e: Exception) {
            null
        } ?: return false
        FileOutputStream(File(resPath)).use {
            it.write(encData)
        }
        return true
    }
}
