/*
 * Wraps one shared PDF engine as a process-wide singleton that opens one document at a time, edits
 * its pages and stores JSON or string user data inside the open file. The EbookInfo overload of
 * open records the path and info, close clears both, and isOpen and mergeFile open the engine and
 * then close it again. Page edits and DRM reads go through the static PdfEngine.pdf instead of
 * pdfLib, so they act on whatever document the engine last opened. The open and user-data calls
 * catch exceptions and return false or null, while mergeFile lets them propagate.
 */
package kr.co.obdafen.ebook.data

import android.content.Context
import android.graphics.Bitmap
import android.util.Size

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

import kr.co.obdafen.ebook.data.FileUtil.fileExists
import kr.co.obdafen.ebook.data.FileUtil.stripExtension
import kr.co.obdafen.ebook.data.model.BaseInfo
import kr.co.obdafen.ebook.data.model.EbookInfo

import pdfengine.PdfEngine
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.ExtraOpenOptions
import udk.android.reader.pdf.PDF
import udk.android.reader.pdf.PageTransformEvent

object Document {
    // Shared engine, created once when the no-view library is configured
    var pdfLib = run {
        if (PdfEngine.instance == null && LibConfiguration.USE_NOVIEW_LIBRARY) {
            synchronized(PdfEngine::class.java) {
                if (PdfEngine.instance == null) {
                    PdfEngine.instance = PdfEngine()
                    PdfEngine.pdf = PDF(null)
                }
            }
        }
        PdfEngine.instance
    }
    private var ebookInfo = EbookInfo()
    /**
     * An empty path means no document is recorded; mergeFile checks this to decide whether to
     * close first.
     */
    private var path = ""

    val KEY_ANNOTATION: String
        get() = "annotation"
    val KEY_BOOKMARK: String
        get() = "bookmark"
    val KEY_PLANNER: String
        get() = "planner"

    fun close() {
        pdfLib.close()
        path = ""
        ebookInfo = EbookInfo()
    }

    /**
     * Maps the three known keys to fields of the current PDF, and any other key gives null.
     */
    fun drmInfo(key: String): String? {
        return when (key) {
            "docid" -> PdfEngine.pdf.docId
            "keys1" -> PdfEngine.pdf.docKeys1
            "keys2" -> PdfEngine.pdf.docKeys2
            else -> null
        }
    }

    /**
     * Runs one insert per copy, and each insert that succeeds notifies every registered transform
     * with page afterPage + 1; for example, afterPage 5 and count 2 report page 6 twice, and
     * inserts that fail send no event.
     */
    fun duplicatePage(page: Int, afterPage: Int, count: Int) {
        (1..count).forEach {
            val transformer = PdfEngine.pdf.pageTransformService
            if (transformer.addDuplicatePageAfter(page, afterPage, false)) {
                val t = PageTransformEvent().apply { this.page = afterPage + 1 }
                transformer.transforms.forEach { it.onPageInserted(t) }
            }
        }
    }

    /**
     * Reads the user-data entry under key into memory, decodes it as UTF-8 and parses the JSON
     * into T; reified T is needed for T::class.java, and any exception gives null.
     */
    inline fun <reified T : BaseInfo> getUser(key: String): T? {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            pdfLib.readUserData(key, byteArrayOutputStream)
            Gson().fromJson(byteArrayOutputStream.toString("UTF-8"), T::class.java) as T?
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same read as getUser but returns the raw UTF-8 text without parsing it.
     */
    fun getUserStr(key: String): String? {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            pdfLib.readUserData(key, byteArrayOutputStream)
            byteArrayOutputStream.toString("UTF-8")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Adds blank pages the same way duplicatePage adds copies, sending each inserted-page event
     * with page afterPage + 1.
     */
    fun insertPage(afterPage: Int, count: Int) {
        (1..count).forEach {
            val transformer = PdfEngine.pdf.pageTransformService
            if (transformer.addEmptyPageAfter(afterPage, false)) {
                val t = PageTransformEvent()
                t.page = afterPage + 1
                transformer.transforms.forEach { it.onPageInserted(t) }
            }
        }
    }

    /**
     * Test-opens pathPdf1 with no passwords and DRM auto-open off, then closes at once and returns
     * the open result; it still overwrites the stored path.
     */
    fun isOpen(context: Context, ebookInfo: EbookInfo): Boolean {
        return try {
            this.path = ebookInfo.pathPdf1()
            val options = ExtraOpenOptions()
            options.autoDRMOpen = false
            val actResult = pdfLib.openFile(context, path, null, null, options)
            pdfLib.close()
            actResult
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Closes any recorded document, opens a copy of the first file named from its path without
     * extension plus "_tmp.pdf", and asks the page transform service to merge all atPaths into
     * toPath under name. It returns false for an empty array, a missing first file or a missing
     * output file.
     */
    @Throws(Exception::class)
    fun mergeFile(
        context: Context,
        atPaths: Array<String>,
        toPath: String,
        name: String
    ): Boolean {
        val path = atPaths.firstOrNull() ?: return false
        if (this.path != "") close()
        if (!fileExists(path)) return false

        // The first file is opened from a temporary copy before merging
        val tmpPath = path.stripExtension() + "_tmp.pdf"

        FileStorage.copyFile(path, tmpPath)
        if (!fileExists(path)) return false

        val options = ExtraOpenOptions()
        options.autoDRMOpen = false
        pdfLib.openFile(context, tmpPath, null, null, options)
        val actRsult = PdfEngine.pdf.pageTransformService.mergeFiles(atPaths, name, toPath)

        // Closes the engine on this failure path as well, so no document is left open.
        if (!fileExists(toPath)) {
            pdfLib.close()
            return false
        }
        pdfLib.close()
        return actRsult
    }

    fun open(context: Context, inputStream: InputStream): Boolean {
        return try {
            this.ebookInfo = this.ebookInfo
            val options = ExtraOpenOptions()
            options.autoDRMOpen = false
            // Opens from the stream without touching the recorded path.
            pdfLib.openStream(context, inputStream, options)
        } catch (e: Exception) {
            false
        }
    }

    fun open(context: Context, path: String): Boolean {
        return try {
            this.ebookInfo = this.ebookInfo
            val options = ExtraOpenOptions()
            options.autoDRMOpen = false
            pdfLib.openFile(context, path, null, null, options)
        } catch (e: Exception) {
            false
        }
    }

    fun open(context: Context, ebookInfo: EbookInfo): Boolean {
        return try {
            // The key, which may be null, is passed as both passwords, and pathPdfTmp is used only
            // when pathPdf1 does not exist.
            val key = ebookInfo.key()?.key
            this.path = ebookInfo.pathPdf1()
            if (!File(this.path).exists())
                this.path = ebookInfo.pathPdfTmp()
            this.ebookInfo = ebookInfo
            val options = ExtraOpenOptions()
            options.autoDRMOpen = false
            pdfLib.openFile(context, this.path, key, key, options)
        } catch (e: Exception) {
            false
        }
    }

    inline fun <reified T : BaseInfo> putUser(value: T, key: String): Boolean {
        return try {
            // Serialises value to JSON with T's class and writes it under key, returning true once
            // the write returns without throwing.
            Gson().toJson(value, T::class.java)?.let {
                pdfLib.writeUserData(key, it.byteInputStream())
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun putUserStr(value: String, key: String): Boolean {
        return try {
            pdfLib.writeUserData(key, value.byteInputStream())
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Fits the longer side to the target: for a 600x800 page and a 300x300 size the height is
     * larger, so scale is 300/800 = 0.375 and the render is 225x300; any exception gives null.
     */
    fun thumbnail(pageIndex: Int, size: Size): Bitmap? {
        return try {
            val width = pdfLib.pageWidth(pageIndex)
            val height = pdfLib.pageHeight(pageIndex)
            val scale =
                if (width > height)
                    size.width.toFloat() / width.toFloat()
                else
                    size.height.toFloat() / height.toFloat()
            pdfLib.renderPage(scale, pageIndex)
        } catch (e: Exception) {
            null
        }
    }

}
