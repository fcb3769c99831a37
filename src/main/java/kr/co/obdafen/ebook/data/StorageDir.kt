/*
 * Maps each content type to a folder under FileStorage.storageDirPath and builds the paths for one
 * content number's files inside it. Metadata goes under meta (xfdf, info and planner JSON), and
 * the PDF and its key go under pdf. The companion holds one shared instance per folder.
 * StorageDirHelper picks an instance from a content-type string and reads modification times
 * through it. Every path is rebuilt from storageDirPath on each call.
 */
package kr.co.obdafen.ebook.data

import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

class StorageDir(val dirName: String) {
    /**
     * For example, EBOOK.pdfPath("123") gives <storageDirPath>/ebook/pdf/123.pdf.
     */
    fun rootDir(): String = "${FileStorage.storageDirPath}/$dirName"

    fun metaDir() = "${rootDir()}/meta"

    fun pdfDir() = "${rootDir()}/pdf"

    fun xfdfPath(cntntsNo: String): String = "${metaDir()}/$cntntsNo.xfdf"

    fun infoPath(cntntsNo: String): String = "${metaDir()}/$cntntsNo.info.json"

    fun keyPath(cntntsNo: String): String = "${pdfDir()}/$cntntsNo.key"

    fun pdfPath(cntntsNo: String): String = "${pdfDir()}/$cntntsNo.pdf"

    fun plannerInfoPath(cntntsNo: String): String = "${metaDir()}/$cntntsNo.planner.info.json"

    /**
     * mkdir creates only the last level, so rootDir must already exist. Page 5 of content 123
     * gives <root>/123/5_<pageSize>.jpg.
     */
    fun thumbnailPath(pageNo: Int, cntntsNo: String, pageSize: String): String {
        val path = "${rootDir()}/$cntntsNo"
        val folder = File(path)
        if (!folder.exists()) folder.mkdir()
        return "$path/${pageNo}_${pageSize}.jpg"
    }

    object StorageDirHelper {
        /**
         * Uses the xfdf file's time when that file exists, otherwise the PDF's. If neither exists,
         * File.lastModified returns 0, so the result is the epoch date instead of an error.
         */
        fun getModifiedDate(cntntsNo: String, cntntsType: String): LocalDate {
            val dir = fromContentsType(cntntsType)
            var path = dir.xfdfPath(cntntsNo)
            var file = File(path)
            if (!file.exists()) {
                path = dir.pdfPath(cntntsNo)
                file = File(path)
            }
            return DataUtils.toLocalDate2(Date(file.lastModified())) ?: throw FileStorage.ValidationException(
                FileStorage.ValidationError.unknown
            )
        }

        /**
         * Makes the same file choice as getModifiedDate but keeps the time of day.
         */
        fun getModifiedDateTime(cntntsNo: String, cntntsType: String): LocalDateTime {
            val dir = fromContentsType(cntntsType)
            var path = dir.xfdfPath(cntntsNo)
            var file = File(path)
            if (!file.exists()) {
                path = dir.pdfPath(cntntsNo)
                file = File(path)
            }
            val modifiedTime = Date(file.lastModified())
                .toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
            return modifiedTime ?: throw FileStorage.ValidationException(
                FileStorage.ValidationError.unknown
            )
        }

        /**
         * Checks, in this order, whether each fixed name contains the argument. So BOOK selects
         * EBOOK, and EXPL reaches EEXPL before TEXPL. CACHE is never returned, and anything
         * unmatched throws ValidationException with unknownContentsName.
         */
        fun fromContentsType(cntntsType: String): StorageDir {
            return if ("EBOOK".contains(cntntsType)) EBOOK
            else if ("TEST".contains(cntntsType)) TEST
            else if ("PLAN".contains(cntntsType)) PLAN
            else if ("NOTE".contains(cntntsType)) NOTE
            else if ("EEXPL".contains(cntntsType)) EEXPL
            else if ("TEXPL".contains(cntntsType)) TEXPL
            else throw FileStorage.ValidationException(FileStorage.ValidationError.unknownContentsName)
        }
    }

    companion object {
        fun fromContentsType(cntntsType: String): StorageDir = StorageDirHelper.fromContentsType(cntntsType)

        val EBOOK = StorageDir("ebook")
        val TEST = StorageDir("test")
        val PLAN = StorageDir("plan")
        val NOTE = StorageDir("note")
        val EEXPL = StorageDir("eexpl")
        val TEXPL = StorageDir("texpl")
        val CACHE = StorageDir("cache")
    }
}
