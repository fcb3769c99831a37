/*
 * Keeps one year of study-planner day marks: twelve MonthMark entries, each holding one Boolean
 * per day of that month. The PDF shows two pages per day, so page indexes map to days by rounding
 * half the index up, and pageNo maps back to the first, odd page of a day. setMark flips a mark
 * and raises the shared changed flag. save writes the whole object as Gson JSON encrypted with AES
 * under Mcm.storageKey, load reverses that, and both save and remove clear the flag.
 */
package kr.co.obdafen.ebook.data.model

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kotlin.math.ceil

import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir

class PlannerInfo : BaseInfo {

    /**
     * The list length equals the month's day count, so February 2024 gets 29 entries, all
     * initially false.
     */
    class MonthMark(month: Int, year: Int) {
        var dayMarks: ArrayList<Boolean>

        init {
            dayMarks = ArrayList()
            for (day in 1..dayOfMonth(month, year))
                dayMarks.add(false)
        }
    }

    companion object {
        val SOURCE_PATH = "studyplanner_temp.pdf"

        /**
         * This flag lives in the companion, so it is shared by every PlannerInfo instance rather
         * than tracked per year.
         */
        var changed = false

        /**
         * The year string goes through toInt, so a non-numeric yyyy throws NumberFormatException.
         */
        fun create(yyyy: String): PlannerInfo {
            val info = PlannerInfo()
            info.yyyy = yyyy
            for (month in 1..12) {
                info.monthMarks.add(MonthMark(month, yyyy.toInt()))
            }
            return info
        }

        fun dayOfYear(year: Int): Int = if (isLeapYear(year)) 366 else 365

        /**
         * Adds the lengths of the months before the given month to the day. For example, 1 March
         * 2024 gives 31 + 29 + 1 = 61.
         */
        fun dayOfYear(day: Int, month: Int, year: Int): Int {
            var d = day
            for (m in 1 ..< month) d += dayOfMonth(m, year)
            return d
        }

        fun isLeapYear(year: Int): Boolean {
            // Applies the Gregorian rule: 2000 is a leap year, 1900 is not, and 2024 is.
            return if (year % 400 == 0) true else year % 100 != 0 && year % 4 == 0
        }

        fun dayOfMonth(month: Int, year: Int): Int {
            // Months outside 1..12 yield 0, so a MonthMark built for such a month would be empty.
            return when (month) {
                1, 3, 5, 7, 8, 10, 12 -> 31
                4, 6, 9, 11 -> 30
                2 -> if (isLeapYear(year)) 29 else 28
                else -> 0
            }
        }

        // Converts a day of the year into a (month, day of month) pair.
        fun mmdd(day: Int, year: Int): Pair<Int, Int>  {
            var m = 1
            var d = day
            // Subtracts month lengths until the remainder fits. For day 61 of 2024, 61 − 31 = 30
            // gives February, and 30 − 29 = 1 gives March, so the result is (3, 1). Day 0 gives
            // (1, 0), and a day past the year's end ends with month 13.
            while (m < 13) {
                val nd = d - dayOfMonth(m, year)
                if (nd <= 0) {
                    break
                }
                d = nd
                m++
            }
            return Pair(m, d)
        }

        fun load(yyyy: String): PlannerInfo? {
            val path = EbookInfo.pathPlannerInfo(yyyy, EbookInfo.CntntsType.PLAN.nm)
            var info: PlannerInfo? = null
            // A missing file, a decryption failure or a JSON parse error all leave info null, so
            // callers cannot tell these cases apart.
            try {
                val data = File(path).readBytes()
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
                    // Kotlin's String(ByteArray) and toByteArray both default to UTF-8, so this
                    // matches the encoding used by save.
                    info = Gson().fromJson(String(decData), PlannerInfo::class.java)
                }
            } catch (e: Exception) {}
            return info
        }
    }

    var monthMarks = ArrayList<MonthMark>()
    var yyyy = ""

    /**
     * Reuses a stored EbookInfo for the year if one exists. Otherwise it builds one numbered by
     * the year. In both cases the last page is set to the given date.
     */
    fun ebookInfo(date: LocalDate): EbookInfo {
        var info = EbookInfo.loadFile(yyyy, EbookInfo.CntntsType.PLAN.nm)
        if (info == null) {
            info = EbookInfo()
            info.cntntsNo = yyyy
            info.cntntsNm = "${yyyy}년 학습 계획표"
            info.cntntsType = EbookInfo.CntntsType.PLAN.nm
        }
        info.lastPageNo = pageNo(date)
        return info
    }

    // Each day spans two pages, so page indices map to days by halving.
    fun isMark(index: Int): Boolean
       = isMarkDayOfYear(ceil(index / 2.0).toInt())

    /**
     * Indexes by the date's month and day only; the date's year is ignored.
     */
    fun isMark(date: LocalDate): Boolean
        = monthMarks[date.month.value - 1].dayMarks[date.dayOfMonth - 1]

    fun isMarkDayOfYear(day: Int): Boolean {
        val (m, d) = mmdd(day, yyyy.toInt())
        return monthMarks[m - 1].dayMarks[d - 1]
    }

    /**
     * Index 0 maps to day 0, which LocalDate.ofYearDay rejects with a DateTimeException.
     */
    fun localDate(index: Int): LocalDate
        = localDateDayOfYear(ceil(index / 2.0).toInt())

    fun localDateDayOfYear(day: Int): LocalDate {
        return LocalDate.ofYearDay(yyyy.toInt(), day)
    }

    /**
     * Both months are 1-based and inclusive.
     */
    fun markDateList(startMonth: Int, endMonth: Int): ArrayList<LocalDate> {
        val list = ArrayList<LocalDate>()
        val year = yyyy.toInt()
        for (month in startMonth .. endMonth) {
            val dayMarks = monthMarks[month - 1].dayMarks
            for ((index, mark) in dayMarks.withIndex()) {
                if (mark == true) {
                    list.add(LocalDate.of(year, month, index + 1))
                }
            }
        }
        return list
    }

    /**
     * Gives the odd first page of the day. For 1 March 2024, 61 × 2 − 1 = 121, and ceil(121 / 2.0)
     * maps back to day 61. Leap years are judged by the planner's yyyy, not by date.year.
     */
    fun pageNo(date: LocalDate): Int
        = dayOfYear(date.dayOfMonth, date.monthValue, yyyy.toInt()) * 2 - 1

    fun pathPdfTmp(): String = StorageDir.CACHE.pdfPath(yyyy)

    fun remove() {
        changed = false
        val resPath = EbookInfo.pathPlannerInfo(yyyy, EbookInfo.CntntsType.PLAN.nm)
        try {
            File(resPath).delete()
        } catch (e: Exception) {}
    }

    fun save(): Boolean {
        // The shared flag is cleared before the data is encrypted.
        changed = false
        val resPath = EbookInfo.pathPlannerInfo(yyyy, EbookInfo.CntntsType.PLAN.nm)
        val data = Gson().toJson(this, PlannerInfo::class.java)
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
        // Overwrites any existing file. I/O exceptions here are not caught and propagate to the
        // caller.
        FileOutputStream(File(resPath)).use {
            it.write(encData)
        }
        return true
    }

    /**
     * Raises changed only when the stored value actually differs, so marking a day twice with the
     * same value leaves the flag untouched.
     */
    fun setMark(index: Int, mark: Boolean) {
        val day = ceil(index / 2.0).toInt()
        val (m, d) = mmdd(day, yyyy.toInt())
        if (monthMarks[m - 1].dayMarks[d - 1] != mark) {
            monthMarks[m - 1].dayMarks[d - 1] = mark
            changed = true
        }
    }
}
