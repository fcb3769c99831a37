package kr.co.obdafen.ebook.data

import java.time.LocalDate

/**
 * The file helpers of [DataUtils] in the form FileStorage and Document call them.
 */
object FileUtil {
    /** This "yyyyMMddHHmmss" text as a date; null for an empty text. */
    fun String.parseDate(): LocalDate? = DataUtils.parseDate(this)

    /** This file name or path without its last extension. */
    fun String.stripExtension(): String = DataUtils.stripExtension(this)

    fun fileExists(file: String): Boolean = DataUtils.fileExists(file)
}
