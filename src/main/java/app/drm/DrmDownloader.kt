/*
 * Downloads a DRM-protected PDF to a local file. downloadDrmFile serializes the request parameters
 * with encodeParams. buildKeyPair then AES-encrypts them under a key derived from a fresh random
 * seed and RSA-encrypts that seed with a server public key, which requestJson fetches once and
 * caches. Only the two encrypted values go on the URL. The response body is streamed to a
 * timestamped file, and percentages are pushed as DownloadAction values to the reactor of the
 * active screen fragment.
 */
package app.drm

import android.webkit.CookieManager
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.Api
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.data.api.DrmPublicKey
import kr.co.obdafen.ebook.data.api.Pdf
import kr.co.obdafen.ebook.data.model.DeviceInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.internal.connection.RealCall

object DrmDownloader {

    /**
     * Hex text of the public key, fetched by buildKeyPair on first use and reused afterwards; it
     * stays null until a fetch succeeds.
     */
    @JvmField
    var cachedPublicKey: String? = null

    /**
     * Returns the written file, or null when key building, the URL, the HTTP status, a JSON reply,
     * free storage or any exception in the request stops the download.
     */
    @JvmStatic
    fun downloadDrmFile(
        userInfo: UserInfo,
        ebookInfo: EbookInfo,
        deviceInfo: DeviceInfo,
        pdf: Pdf
    ): File? {
        // encodeParams serializes these in this insertion order; values are interpolated as text,
        // so a null value becomes the word null.
        val params = mapOf(
            "userHash" to userInfo.userHash,
            "cntntsNo" to ebookInfo.cntntsNo,
            "cntntsType" to ebookInfo.cntntsType,
            "userNo" to userInfo.userNo,
            "productId" to ebookInfo.productId,
            "policyCode" to ebookInfo.policyCode,
            "purchsId" to ebookInfo.purchsId,
            "deviceId" to deviceInfo.deviceId,
            "keys2" to deviceInfo.deviceId,
            "cdnUrl" to pdf.cdnUrl
        )

        val encoded = encodeParams(params)
        val keys = buildKeyPair(encoded)

        val query = keys?.first
        val seedBytes = keys?.second

        if (query == null || seedBytes == null) return null

        val path = Api.Path.DRM_EBOOK_DOWNLOAD.path
        return try {
            val urlBuilder = Api.url(path).toHttpUrlOrNull()?.newBuilder() ?: return null
            val cookies = try {
                // Cookies are looked up by the path string; a missing cookie or an exception from
                // CookieManager sends an empty Cookie header.
                CookieManager.getInstance().getCookie(path) ?: ""
            } catch (e: Exception) {
                ""
            }

            // Only the skx and dx fields from buildKeyPair go on the URL, so the plain parameters
            // never appear in it.
            for ((name, value) in query) {
                urlBuilder.addQueryParameter(name, value)
            }

            val requestBuilder = Request.Builder()
            requestBuilder.url(urlBuilder.build())
            requestBuilder.addHeader("Cookie", cookies)
            val request = requestBuilder.build()

            // execute is synchronous and blocks the calling thread until the response headers
            // arrive.
            val response = RealCall(Api.client, request, false).execute()
            if (response.code !in 200..299) return null

            val body = response.body ?: return null
            val mediaType = body.contentType()
            // A JSON body is a status object rather than file bytes; it is passed to sessionCheck
            // and the download yields null.
            if (mediaType?.subtype == "json") {
                val jsonGson = Gson()
                val jsonBody = jsonGson.fromJson(body.string(), BaseApi::class.java)
                jsonBody.sessionCheck()
                return null
            }

            val contentLength = body.contentLength()
            // contentLength is -1 when the server gives no length, which lets the download proceed
            // whenever free space is reported as zero or more.
            if (FileStorage.getAvailableStorageBytes() < contentLength) {
                body.close()
                // report download progress: -1 (not enough storage)
                BaseScreenFragment.activeInstance?.let { f ->
                    (f as ReactorView<*>).let { fv ->
                        (fv.reactor as AppReactor?)?.let { r -> r.action?.accept(AppReactor.AppAction.DownloadAction(-1)) }
                    }
                }
                return null
            }

            val tempFile = FileStorage.createTimestampFile()
            val input = body.byteStream()
            val output = FileOutputStream(tempFile)

            var lastProgress = 0
            output.use { stream ->
                // report download progress: 0
                BaseScreenFragment.activeInstance?.let { f ->
                    (f as ReactorView<*>).let { fv ->
                        (fv.reactor as AppReactor?)?.let { r -> r.action?.accept(AppReactor.AppAction.DownloadAction(0)) }
                    }
                }

                val buffer = ByteArray(Api.BUFFER_LENGTH_BYTES)
                var totalRead = 0
                var bytesRead = input.read(buffer)
                while (bytesRead >= 0) {
                    stream.write(buffer, 0, bytesRead)
                    totalRead += bytesRead
                    bytesRead = input.read(buffer)
                    // The percentage is computed after the next read from the bytes written so
                    // far, e.g. 512 of 2048 bytes gives 25; an unknown length of -1 makes it
                    // negative.
                    lastProgress = (totalRead * 100f / contentLength).toInt()
                    // report download progress
                    BaseScreenFragment.activeInstance?.let { f ->
                        (f as ReactorView<*>).let { fv ->
                            (fv.reactor as AppReactor?)?.let { r -> r.action?.accept(AppReactor.AppAction.DownloadAction(lastProgress)) }
                        }
                    }
                }
            }

            // Sends a final 100 when rounding down or an unknown length left the last report below
            // 100.
            if (lastProgress < 100) {
                // report download progress: 100
                BaseScreenFragment.activeInstance?.let { f ->
                    (f as ReactorView<*>).let { fv ->
                        (fv.reactor as AppReactor?)?.let { r -> r.action?.accept(AppReactor.AppAction.DownloadAction(100)) }
                    }
                }
            }

            tempFile
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Joins entries as key=value separated by & in iteration order, with no URL escaping, and
     * returns UTF-8 bytes; {a=1, b=2} becomes a=1&b=2, and an empty map gives an empty array.
     */
    @JvmStatic
    fun encodeParams(params: Map<*, *>): ByteArray {
        val serial = buildString {
            params.entries.forEach { (k, v) ->
                if (isNotEmpty()) append("&")
                append("$k=$v")
            }
        }
        return serial.toByteArray(Charsets.UTF_8)
    }

    /**
     * Returns skx (hex of the RSA-encrypted seed) and dx (hex of the AES ciphertext of encoded),
     * paired with the raw seed bytes. It returns null when the key cannot be fetched or either
     * cipher fails.
     */
    @JvmStatic
    fun buildKeyPair(encoded: ByteArray): Pair<Map<String, String>, ByteArray>? {
        if (cachedPublicKey == null) {
            val keyResponse = requestJson<DrmPublicKey>(Api.Path.DRM_PUBLIC_KEY.path)
            // A failed fetch returns before anything is cached, so the next call tries again.
            cachedPublicKey = keyResponse?.pblky ?: return null
        }
        val key = cachedPublicKey ?: return null

        // 32 random digits: sent RSA-encrypted and used to derive the AES key
        val seed = buildString {
            val r = SecureRandom()
            repeat(32) { append(r.nextInt(10)) }
        }
        val seedBytes = seed.toByteArray(Charsets.UTF_8)

        // The cached text must decode to an X.509 public-key encoding for generatePublic to accept
        // it; otherwise the catch yields null.
        val hexKey = DataUtils.hexToBytes(key)

        val encryptedSeedBytes = try {
            val keyFactory = KeyFactory.getInstance("RSA")
            val x509Key = keyFactory.generatePublic(X509EncodedKeySpec(hexKey))
            val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            rsaCipher.init(Cipher.ENCRYPT_MODE, x509Key)
            rsaCipher.doFinal(seedBytes)
        } catch (e: Exception) { null }

        val encryptedSeed = encryptedSeedBytes?.let(DataUtils::bytesToHex) ?: return null

        // The AES key is the SHA-256 digest of the seed text; its 32 bytes select AES-256.
        val digest = DataUtils.sha256(seedBytes) ?: return null
        val encodedBytes = try {
            val secret = SecretKeySpec(digest, "AES")
            val aesCipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            aesCipher.init(Cipher.ENCRYPT_MODE, secret)
            aesCipher.doFinal(encoded)
        } catch (e: Exception) { null }

        val encoded2 = encodedBytes?.let(DataUtils::bytesToHex) ?: return null
        return mapOf("skx" to encryptedSeed, "dx" to encoded2) to seedBytes
    }

    /**
     * Sends a synchronous GET with stored cookies and parses the body into T with Gson, returning
     * null on a non-2xx status, a missing body or any exception. An object reporting isError goes
     * through sessionCheck and is dropped, unless it is a Pdf whose resultCode is "200".
     */
    private inline fun <reified T : BaseApi> requestJson(path: String): T? {
        return try {
            val urlBuilder = Api.url(path).toHttpUrlOrNull()?.newBuilder() ?: return null
            val cookies = try {
                CookieManager.getInstance().getCookie(path) ?: ""
            } catch (e: Exception) {
                ""
            }

            val requestBuilder = Request.Builder()
            requestBuilder.url(urlBuilder.build())
            requestBuilder.addHeader("Cookie", cookies)
            val request = requestBuilder.build()

            val response = RealCall(Api.client, request, false).execute()
            if (response.code !in 200..299) return null
            val body = response.body ?: return null
            val jsonGson = Gson()
            val obj = jsonGson.fromJson(body.string(), T::class.java)
            if (obj.isError()) {
                obj.sessionCheck()
                if (obj is Pdf && obj.resultCode == "200") obj else null
            } else obj
        } catch (e: Exception) { null }
    }

    class TextHolder {
        @JvmField
        var text: String = ""
    }
}
