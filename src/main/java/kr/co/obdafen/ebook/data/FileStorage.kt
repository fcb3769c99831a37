/*
 * Provides file-system helpers for stored ebooks: copying, deleting and gzip-writing files,
 * reading free space, naming timestamped cache files and building the book list. listEbooks scans
 * a StorageDir's PDF folder, decrypts and parses each PDF's companion info file into EbookInfo,
 * checks that the PDF exists at the path derived from that info, and fills in size and formatted
 * dates. sortEbookInfos then orders such a list in place by a SortType. Entries whose info file is
 * missing, cannot be decrypted or parsed, or whose PDF is absent are dropped instead of stopping
 * the scan.
 */
package kr.co.obdafen.ebook.data

import android.content.Context
import android.os.Environment
import android.os.StatFs

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.ErrorInfo
import kr.co.obdafen.ebook.data.FileUtil.parseDate
import kr.co.obdafen.ebook.data.FileUtil.stripExtension
import kr.co.obdafen.ebook.data.StorageDir.StorageDirHelper
import kr.co.obdafen.ebook.data.model.EbookInfo

object FileStorage {
    /**
     * Shared mutable settings; no function in this object reads them.
     */
    var appContext: Context? = null
    var storageDirPath: String = ""
    var tempDirPath: String = ""

    /**
     * Returns false when the source is missing, the destination cannot be created or any step
     * throws.
     */
    fun copyFile(atPath: String, toPath: String): Boolean {
        return try {
            val srcFile = File(atPath)
            if (!srcFile.exists()) false
            else {
                val destFile = File(toPath)
                // Removing an existing destination first lets createNewFile succeed instead of
                // returning false.
                if (destFile.exists()) deleteFile(toPath)
                if (!destFile.createNewFile()) false
                else {
                    srcFile.copyTo(destFile, overwrite = true)
                    true
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * mkdir creates only the last path segment, so the parent must already exist; a failed mkdir
     * is ignored.
     */
    fun makeDirectory(path: String) {
        File(path).let {
            if (!it.exists()) it.mkdir()
        }
    }

    /**
     * Builds the list from info files instead of from the PDFs alone, so a PDF with no readable
     * info is left out.
     */
    fun listEbooks(pathTy: StorageDir): ArrayList<EbookInfo> {
        val list: Array<String>? =
            try {
                val dir = pathTy.pdfDir()
                File(dir).list()
            } catch (e: Exception) {
                // On a listing error, reports error code "11" to the active screen's reactor and
                // goes on with no entries; File.list returning null, such as for a non-directory,
                // also gives an empty result.
                BaseScreenFragment.activeInstance?.reactor?.action
                    ?.accept(AppReactor.AppAction.ErrorAction(ErrorInfo("11", e.localizedMessage!!, false)))
                null
            }

        val ebookInfos = ArrayList<EbookInfo>()

        list?.forEach {
            // The extension is lowercased, so "Book.PDF" counts, and a name without a dot gets an
            // empty extension.
            val dotIndex = it.lastIndexOf('.')
            val extension =
                if (dotIndex != -1) it.substring(dotIndex + 1, it.length).lowercase()
                else ""
            if (extension == "pdf") {
                File(pathTy.infoPath(it.stripExtension())).let {
                    try {
                        val data = it.readBytes()
                        val key = Mcm.storageKey()
                        // Info files are stored AES encrypted with the storage key
                        val decoded: ByteArray? =
                            try {
                                val spec = SecretKeySpec(key, "AES")
                                // If decryption fails, decoded becomes null, the !! below then
                                // throws, and the outer catch drops the entry.
                                val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
                                cipher.init(Cipher.DECRYPT_MODE, spec)
                                cipher.doFinal(data)
                            } catch (e: Exception) {
                                null
                            }
                        Gson().fromJson(
                            decoded!!.toString(Charsets.UTF_8),
                            EbookInfo::class.java
                        )!!
                    } catch (e: Exception) {
                        null
                    }
                }?.let {
                    try {
                        // The PDF path is rebuilt from the info's cntntsType and cntntsNo, not
                        // from the scanned file name; a missing PDF throws ValidationException,
                        // which the catch turns into a dropped entry.
                        val dirTy = StorageDirHelper.fromContentsType(it.cntntsType)
                        val pdfPath = dirTy.pdfPath(it.cntntsNo)
                        val result = File(pdfPath)
                        if (!result.exists())
                            throw ValidationException(ValidationError.notExists)
                        it.fileSz = result.length()
                        // EBOOK entries take fileUpdtDt from annotUpdtDt or, if that does not
                        // parse, from the stored modified date, formatted as yy.MM.dd; lmttUpdtDt
                        // is reformatted only when it parses. Other types use the modified
                        // date-time as yy.MM.dd HH:mm.
                        if (it.cntntsType == "EBOOK") {
                            it.fileUpdtDt =
                                (it.annotUpdtDt?.parseDate()
                                    ?: StorageDirHelper.getModifiedDate(
                                        it.cntntsNo,
                                        it.cntntsType
                                    )).let {
                                        it.format(DateTimeFormatter.ofPattern("yy.MM.dd"))
                                    }
                            it.lmttUpdtDt.parseDate()?.let { date ->
                                it.lmttUpdtDt = date.format(DateTimeFormatter.ofPattern("yy.MM.dd"))
                            }
                        } else
                            it.fileUpdtDt =
                                StorageDirHelper.getModifiedDateTime(it.cntntsNo, it.cntntsType)
                                    .let {
                                        it.format(DateTimeFormatter.ofPattern("yy.MM.dd HH:mm"))
                                    }
                        it
                    } catch (e: Exception) {
                        null
                    }
                }?.let {
                    ebookInfos.add(it)
                }
            }
        }

        return ebookInfos
    }

    /**
     * Free space on the data partition is available blocks times block size, for example 1000
     * blocks of 4096 bytes is 4,096,000.
     */
    fun getAvailableStorageBytes(): Long {
        val stat = StatFs(Environment.getDataDirectory().getPath())
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return availableBlocks * blockSize
    }

    /**
     * The delete result and any exception are ignored, so callers cannot tell whether the file is
     * gone.
     */
    fun deleteFile(atPath: String) {
        try {
            File(atPath).delete()
        } catch (e: Exception) {
        }
    }

    /**
     * The bytes are decoded as UTF-8 text before compression; closing the writer via use finishes
     * the gzip stream, which must happen before toByteArray or the trailer would be missing. It
     * returns true whenever no exception propagates.
     */
    fun writeGzipFile(toPath: String, atData: ByteArray): Boolean {
        val string = atData.toString(Charsets.UTF_8)
        val byteArrayOutputStream = ByteArrayOutputStream()
        GZIPOutputStream(byteArrayOutputStream).bufferedWriter(Charsets.UTF_8)
            .use { it.write(string) }
        File(toPath).outputStream().use { it.write(byteArrayOutputStream.toByteArray()) }
        return true
    }

    /**
     * Sorts the list in place with the comparator for sortTy and skips lists with fewer than two
     * entries.
     */
    fun sortEbookInfos(fileEbookInfoList: ArrayList<EbookInfo>, sortTy: FileStorage.SortType) {
        when (sortTy) {
            FileStorage.SortType.cntntsNm -> if (fileEbookInfoList.count() > 1) fileEbookInfoList.sortWith(
                CntntsNmComparator()
            )

            FileStorage.SortType.fileUpdtDt -> if (fileEbookInfoList.count() > 1) fileEbookInfoList.sortWith(
                FileUpdtDtComparator()
            )

            FileStorage.SortType.fileSz -> if (fileEbookInfoList.count() > 1) fileEbookInfoList.sortWith(
                FileSizeComparator()
            )
        }
    }

    /**
     * Names the file by the current time to the second, so two calls in the same second give the
     * same path; the file is not created on disk.
     */
    fun createTimestampFile(): File {
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"))
        return File(StorageDir.CACHE.rootDir() + "/" + now).also {
            it.exists()
        }
    }

    enum class SortType {
        fileSz, fileUpdtDt, cntntsNm
    }

    /**
     * Carries a ValidationError; listEbooks throws it when the PDF for an info file is missing.
     */
    class ValidationException(val error: ValidationError) : RuntimeException()

    /**
     * Each case gets a description string, which is only a constructor parameter and not kept as a
     * property.
     */
    enum class ValidationError(description: String) {
        unknownContentsName("모르는 컨텐츠 이름"),
        unknownDateFormat("모르는 날짜 형식"),
        notExists("파일 없음"),
        unknown("몰라")
    }
}
