/*
 * Stateless helpers for copying files, reading and writing yyyyMMddHHmmss timestamps, hex and
 * Base64 conversion, AES with the key in AppUtils.ckeyBuffer, size labels, and caching a stamp
 * annotation's bitmap under StorageDir.CACHE. Each function stands alone. The only shared state is
 * the fixed hexDigits table and the key buffer, which both AES functions read on every call. When
 * the cipher step fails, both AES functions hand back their input instead of throwing.
 */
package kr.co.obdafen.ebook.data

import android.graphics.Bitmap
import annotation.render.StampAnnotation
import util.AppUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object DataUtils {
    /** Callers reach the helpers through DataUtils.instance as well. */
    val instance: DataUtils get() = this

    val hexDigits: CharArray = "0123456789ABCDEF".toCharArray()

    /**
     * Copies source into a new file at dst in 1 KB chunks until read returns -1. If dst already
     * exists, nothing is read or written. source is left open for the caller, while the file
     * stream is closed by use.
     */
    fun writeStreamToFile(dst: String, source: InputStream) {
        val file = File(dst)
        if (!file.exists()) {
            FileOutputStream(file).use { out ->
                val buf = ByteArray(1024)
                while (true) {
                    val n = source.read(buf)
                    if (n == -1) break
                    out.write(buf, 0, n)
                }
            }
        }
    }

    /**
     * Streams the file at dst into out in 1 KB chunks. A missing file returns silently, and out is
     * neither flushed nor closed here.
     */
    fun copyFileToStream(dst: String, out: OutputStream) {
        val f = File(dst)
        if (!f.exists()) return

        FileInputStream(f).use { input: InputStream ->
            val buf = ByteArray(1024)
            while (true) {
                val n = input.read(buf)
                if (n == -1) break
                out.write(buf, 0, n)
            }
        }
    }

    /**
     * Reads a 14-digit year-to-second timestamp and keeps only its date. An empty string gives
     * null, and text in any other layout throws DateTimeParseException.
     */
    fun parseDate(s: String): LocalDate? {
        if (s.isEmpty()) return null

        val fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
        return LocalDate.parse(s, fmt)
    }

    fun parseDateTime(s: String): LocalDateTime? {
        if (s.isEmpty()) return null

        val fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
        return LocalDateTime.parse(s, fmt)
    }

    /**
     * Parses each two-character pair as base 16, so "0AFF" gives the bytes 10 and -1. An odd
     * length fails the check with IllegalStateException, and a non-hex pair throws
     * NumberFormatException.
     */
    fun hexToBytes(hex: String): ByteArray {
        check(hex.length % 2 == 0) { "Must have an even length" }
        return hex
            .chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    /**
     * Base64-decodes the text, then decrypts it with mode 2, Cipher.DECRYPT_MODE. A null key or
     * invalid Base64 throws before the try. Any cipher failure returns the original text
     * unchanged.
     */
    fun decryptAes(text: String): String {
        val rawData = AppUtils.ckeyBuffer
        val enc = Base64.getDecoder().decode(text.toByteArray())
        val key = rawData!!

        val dec = try {
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            cipher.init(2, skeySpec)
            cipher.doFinal(enc)
        } catch (e: Exception) {
            null
        }
        return if (dec != null) String(dec) else text
    }



    /**
     * Each byte becomes two uppercase digits: masking with 0xFF turns -1 into 255, giving "FF",
     * and 10 gives "0A".
     */
    fun bytesToHex(data: ByteArray): String {
        val chars = CharArray(data.size * 2)
        for ((i, b) in data.withIndex()) {
            val v = b.toInt() and 0xFF
            chars[i * 2] = hexDigits[v / 16]
            chars[i * 2 + 1] = hexDigits[v % 16]
        }
        return chars.concatToString()
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE, and the result is Base64 text. Unlike decryptAes, a null key
     * or any cipher failure returns data unchanged, so the output may still be plaintext.
     */
    fun encryptAes(data: String): String {
        val rawData = AppUtils.ckeyBuffer ?: return data
        val plain = data.toByteArray()

        val enc = try {
            val skeySpec = SecretKeySpec(rawData, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            cipher.init(1, skeySpec)
            cipher.doFinal(plain)
        } catch (e: Exception) {
            null
        }
        return if (enc != null) {
            val base64Encoded = Base64.getEncoder().encode(enc)
            String(base64Encoded)
        } else data
    }

    /**
     * The TTT prefix is added even when encryptAes returned the plaintext.
     */
    fun encryptForTransport(data: String): String = "TTT${encryptAes(data)}"

    fun urlEncode(params: String): String = URLEncoder.encode(params, "utf-8")

    fun substringAfterLastSlash(file: String): String = file.substringAfterLast('/')

    /**
     * Picks the largest unit the size reaches and prints two decimals, so 1536 gives "1.50 KB" and
     * 512 gives "512.00 BYTE".
     */
    fun formatFileSize(fileSize: Long): String {
        val kb = 1024
        val MB = kb * 1024
        val GB = MB * 1024

        val df = fileSize.toDouble()
        return if (df >= GB) {
            "%.2f".format(df / GB) + " GB"
        } else if (fileSize >= MB) {
            "%.2f".format(df / MB) + " MB"
        } else if (fileSize >= kb) {
            "%.2f".format(df / kb) + " KB"
        } else {
            "%.2f".format(df) + " BYTE"
        }
    }

    fun fileExists(file: String): Boolean = File(file).exists()

    /**
     * Uses the device's default time zone, so the same Date can land on different days on
     * different devices.
     */
    fun toLocalDate2(date: Date): LocalDate =
        date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

    fun stripExtension(file: String): String = file.substringBeforeLast('.')

    /**
     * Does nothing when there is no image. Otherwise it writes the bitmap at quality 100 to <cache
     * root>/<name>.jpg unless that file already exists, then recycles the bitmap. From then on,
     * the annotation refers to the picture only by the path stored in appearanceData.
     */
    fun saveBitmapAsJpg(annot: StampAnnotation) {
        val image = annot.image
        if (image != null) {
            val folderName = StorageDir.CACHE.rootDir()
            val path = "$folderName/${annot.name}.jpg"
            val file = File(path)
            if (!fileExists(path)) {
                val fos = FileOutputStream(file)
                image.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
            }
            if (!image.isRecycled) image.recycle()

            annot.image = null
            annot.appearanceData = path
        }
    }

    /**
     * Returns null instead of throwing when SHA-256 cannot be obtained.
     */
    fun sha256(key1: ByteArray): ByteArray? {
        return try {
            val sha = MessageDigest.getInstance("SHA-256")
            sha.update(key1)
            sha.digest() // A 32-byte (256-bit) array
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Produces the layout that parseDateTime reads back.
     */
    fun formatDateTime(time: LocalDateTime): String = time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))

    fun formatYear(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("yyyy"))
}
