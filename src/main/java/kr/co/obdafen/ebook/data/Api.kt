/*
 * Runs blocking HTTP calls with OkHttp and decodes JSON replies with Gson into BaseApi subtypes.
 * Each request method first resolves the path through url and reads a cookie for the raw path from
 * the WebView CookieManager. It then builds a GET, a form POST, a multipart or raw upload, or a
 * download request and executes it on the shared client. A bad URL, a non-2xx status or an
 * exception makes the method return null instead of throwing. download streams a binary body into
 * a timestamped file and reports progress as DownloadAction values to the active screen's reactor.
 */
package kr.co.obdafen.ebook.data

import android.annotation.SuppressLint
import android.webkit.CookieManager
import com.google.gson.Gson
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.ServerUrls
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.reactorkit.ReactorView
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
object Api {

    /**
     * Size of each read in download's copy loop, so progress is reported at most once per
     * 8192-byte chunk.
     */
    val BUFFER_LENGTH_BYTES: Int = 8192
    /**
     * Shared by every request method, and public because public inline functions may only
     * reference public members.
     */
    var client: OkHttpClient = client()

    /**
     * Each entry pairs a label with an absolute URL built on a ServerUrls base. Some entries share
     * one URL, such as ANNOT_UPLOAD and ANNOT_DOWNLOAD, and differ only in how they are called.
     */
    enum class Path(val desc: String, val path: String) {
        // 주석
        ANNOT_CHECK("주석 버전 검사", "${ServerUrls.cloudfront.url}/ebook/annot/check"),
        ANNOT_UPLOAD("주석 내용 갱신", "${ServerUrls.cloudfront.url}/ebook/annot"),
        ANNOT_DOWNLOAD("주석 내용 조회", "${ServerUrls.cloudfront.url}/ebook/annot"),

        // 책갈피
        BOOKMARK_CHECK("책갈피 버전 검사", "${ServerUrls.cloudfront.url}/ebook/bookmark/check"),
        BOOKMARK_UPLOAD("책갈피 내용 갱신", "${ServerUrls.cloudfront.url}/ebook/bookmark"),
        BOOKMARK_DOWNLOAD("책갈피 내용 조회", "${ServerUrls.cloudfront.url}/ebook/bookmark"),

        EBOOK_CHECK("PDF 다운로드 URL 조회", "${ServerUrls.cloudfront.url}/ebook/pdf"),

        EBOOK_CHECK_TEST("PDF 다운로드 URL 조회 (문제 풀이 용)", "${ServerUrls.test.url}/ebk/ebook/pdf"),

        SESSION("로그인 세션 유지", "${ServerUrls.cloudfront.url}/ebook/session"),

        //구매 도서 수 조회
        BADGE("구매 도서 수 조회", "${ServerUrls.cloudfront.url}/ebook/badge"),

        APP_CHECK("앱 버전 검사", "${ServerUrls.cloudfront.url}/ebook/version"),

        DRM_PUBLIC_KEY("교재 핸드쉐이크 공개키 조회", "${ServerUrls.drm.url}/api/drmAuthorityGetPk.do"),
        /*이력등록*/
        DRM_EBOOK_OPEN("교재 열림키 조회/이력등록", "${ServerUrls.drm.url}/pdfDrm/ezPDFDrmAuthority/allocateYOpen.do"),
        DRM_EBOOK_DOWNLOAD_CANCEL("교재 다운로드 취소","${ServerUrls.drm.url}/api/cancelUserDownload.do"),
        DRM_EBOOK_DOWNLOAD_COMPLATE("교재 다운로드 완료","${ServerUrls.drm.url}/api/complateUserDownload.do"),
        DRM_EBOOK_DOWNLOAD("교재 다운로드", "${ServerUrls.drm.url}/api/encPdfFileDownload.do"),

        //계정 로그아웃
        LOGOUT("계정 로그 아웃", "${ServerUrls.app.url}/ebook/logout"),

        // 공지사항 신규 항목 갯수 조회
        NOTICE_COUNT("공지사항 신규 항목 갯수 조회","${ServerUrls.app.url}/ebook/notice/count"),

        //도서 해설지 다운로드
        EBOOK_EXPL_DOWNLOAD("교재 해설지 다운로드","${ServerUrls.app.url}/ebook/api/explna"),

        //학습 계획표 생성 업로드
        EBOOK_PLAN_CHECK("학습 계획표 생성 업로드","${ServerUrls.app.url}/ebook/plan")
    }
    /**
     * Both entries share the gzip MIME type and differ only in their key.
     */
    enum class FileType(val mime: String, val key: String) {
        ANNOT("application/gzip-compressed", "annotation"),
        BOOKMARK("application/gzip-compressed", "bookmark"),
    }

    /**
     * callTimeout bounds the whole call, including reading the response body, so it also limits
     * how long download may stream a file.
     */
    fun client(): OkHttpClient {
        val client = OkHttpClient()

        return client.newBuilder()
            .callTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The headers map is sent as query parameters, not HTTP headers: {"id" to "7"} becomes ?id=7.
     * The result is null for a malformed URL, a non-2xx status, a missing body or any exception.
     */
    inline fun <reified T : BaseApi> get(path: String, headers: Map<String, String>?): T? {
        try {
            // toHttpUrlOrNull yields null for a string that is not a valid http or https URL,
            // which ends the call early.
            val url = url(path).toHttpUrlOrNull()?.newBuilder() ?: return null

            headers?.forEach {
                url.addQueryParameter(it.key, it.value)
            }

            var cookie = ""

            // The lookup uses the raw path, not the resolved URL. When getCookie returns null,
            // assigning it to the non-null String throws, the inner catch swallows that, and
            // cookie stays "".
            try {
                CookieManager.getInstance().apply {
                    cookie = getCookie(path)
                }
            } catch (_exception: Exception) {

            }

            // The Cookie header is always added, with an empty value when no cookie was found.
            val request = Request.Builder()
                .url(url.build())
                .addHeader("Cookie", cookie)
                .build()

            // use closes the response on every path, including the non-local return from inside
            // let.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    response.body?.let {
                        // Gson returns null for an empty body, so an empty 2xx reply also yields
                        // null.
                        return Gson().fromJson(it.charStream(), T::class.java)
                    }
                }
            }
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * Same flow as get, but params are form-encoded into the POST body. A null map sends an empty
     * form.
     */
    inline fun <reified T : BaseApi> post(path: String, params: Map<String, String>?): T? {
        try {
            val url = url(path).toHttpUrlOrNull()?.newBuilder() ?: return null

            val postBuilder = FormBody.Builder().apply {
                params?.entries?.forEach {
                    add(it.key, it.value)
                }
            }

            var cookie = ""

            try {
                CookieManager.getInstance().apply {
                    cookie = getCookie(path)
                }
            } catch (_exception: Exception) {

            }

            val request = Request.Builder()
                .url(url.build())
                .addHeader("Cookie", cookie)
                .post(postBuilder.build())
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    response.body?.let {
                        /**
                         * ResponseBody는 스트림이라 값을 딱 한번만 불러올 수 있다.
                         */
                        return Gson().fromJson(it.charStream(), T::class.java)
                    }
                }
            }
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * Returns the raw reply read fully into memory instead of decoding JSON, which suits binary
     * payloads such as keys.
     */
    fun postBytes(path: String, params: Map<String, String>?): ByteArray? {
        try {
            val url = url(path).toHttpUrlOrNull()?.newBuilder() ?: return null

            val postBuilder = FormBody.Builder().apply {
                params?.entries?.forEach {
                    add(it.key, it.value)
                }
            }

            var cookie = ""

            try {
                CookieManager.getInstance().apply {
                    cookie = getCookie(path)
                }
            } catch (_exception: Exception) {

            }

            val request = Request.Builder()
                .url(url.build())
                .addHeader("Cookie", cookie)
                .post(postBuilder.build())
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    return response.body?.bytes()
                }
            }
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * With a non-null headers map, the data goes in a multipart form as a file part named dataKey
     * and fileName, and each map entry becomes a text field. With null, the bytes are posted as
     * the bare body.
     */
    inline fun <reified T : BaseApi> upload(path: String, headers: Map<String, String>?, dataKey: String, fileName: String, mimeType: String, data: ByteArray): T? {
        try {
            val url = url(path).toHttpUrlOrNull()?.newBuilder() ?: return null

            // An unparseable mimeType gives null, so the body is sent without a content type.
            val mediaType = mimeType.toMediaTypeOrNull()
            val body = data.toRequestBody(mediaType)
            var cookie = ""

            try {
                CookieManager.getInstance().apply {
                    cookie = getCookie(path)
                }
            } catch (_exception: Exception) {

            }

            val request = if (headers != null) {
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(dataKey, fileName, body)
                    .apply {
                        headers.entries.forEach {
                            addFormDataPart(it.key, it.value)
                        }
                    }
                    .build()
                    .let {
                        Request.Builder()
                            .url(url.build())
                            .addHeader("Cookie", cookie)
                            .post(it)
                            .build()
                    }
            } else {
                Request.Builder()
                    .url(url.build())
                    .addHeader("Cookie", cookie)
                    .post(body)
                    .build()
            }

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    response.body?.let {
                        /**
                         * ResponseBody는 스트림이라 값을 딱 한번만 불러올 수 있다.
                         */
                        return Gson().fromJson(it.charStream(), T::class.java)
                    }
                }
            }
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * The headers map becomes form fields when post is true and query parameters otherwise. T is
     * used only to decode a JSON reply, which is then discarded.
     */
    inline fun <reified T : BaseApi> download(path: String, headers: Map<String, String>?, post: Boolean = false): File? {
        try {
            val url = url(path).toHttpUrlOrNull()?.newBuilder() ?: return null

            var cookie = ""
            try {
                CookieManager.getInstance().apply {
                    cookie = getCookie(path)
                }
            } catch (_exception: Exception) {

            }

            val request = if (post) {
                val postBuilder = FormBody.Builder().apply {
                    headers?.entries?.forEach {
                        add(it.key, it.value)
                    }
                }

                Request.Builder()
                    .url(url.build())
                    .addHeader("Cookie", cookie)
                    .post(postBuilder.build())
                    .build()
            } else {
                headers?.forEach {
                    url.addQueryParameter(it.key, it.value)
                }

                Request.Builder()
                    .url(url.build())
                    .addHeader("Cookie", cookie)
                    .build()
            }

            // The response is not wrapped in use here, so the failure branch must close it itself.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return null
            }

            return response.body?.let {
                // A JSON content type means the server answered with a message rather than a file.
                // It is parsed and closed, and the method returns null.
                if (it.contentType()?.subtype == "json") {
                    it.use { body -> Gson().fromJson(body.charStream(), T::class.java) }
                    return null
                }

                // contentLength is -1 when the length is unknown. The storage check then never
                // fails and the percentage stays 0 until the final update.
                val data = it.contentLength()
                val availableStorageSize = FileStorage.getAvailableStorageBytes()

                // 다운로드에 필요한 용량 확인 후, 부족할 경우 -1 진행률을 알리고 중단
                if (availableStorageSize < data) {
                    it.close()

                    (BaseScreenFragment.activeInstance as ReactorView<AppReactor>?)?.reactor?.action?.accept(AppReactor.AppAction.DownloadAction(-1))

                    return null
                }

                // The file exists before any byte is copied, so a failure mid-copy leaves a
                // partial file and returns null through the outer catch.
                val file = FileStorage.createTimestampFile()
                val byteStream = it.byteStream()
                var downloadPercent = 0

                file.outputStream()
                    .use { fileOut ->
                        (BaseScreenFragment.activeInstance as ReactorView<AppReactor>?)?.reactor?.action?.accept(AppReactor.AppAction.DownloadAction(0))

                        var bytesCopied = 0
                        val buffer = ByteArray(BUFFER_LENGTH_BYTES)
                        var inputBytes = byteStream.read(buffer)

                        // read returns -1 at end of stream. A chunk of 0 bytes keeps the loop
                        // going.
                        while (inputBytes >= 0) {
                            fileOut.write(buffer, 0, inputBytes)
                            bytesCopied += inputBytes
                            inputBytes = byteStream.read(buffer)

                            // When the length is known, the percentage is recomputed after every chunk as a float, so the
                            // product does not wrap as an Int. For example, 500000 of 1000000
                            // bytes gives 50, and the first 8192-byte chunk of that file gives 0.
                            if (data > 0) downloadPercent = (bytesCopied * 100.0f / data).toInt()

                            (BaseScreenFragment.activeInstance as ReactorView<AppReactor>?)?.reactor?.action?.accept(AppReactor.AppAction.DownloadAction(downloadPercent))
                        }
                    }

                // This ensures the screen sees 100 when the length was unknown or rounding stopped
                // the last computed value below 100.
                if (downloadPercent < 100) {
                    (BaseScreenFragment.activeInstance as ReactorView<AppReactor>?)?.reactor?.action?.accept(AppReactor.AppAction.DownloadAction(100))
                }

                // The file becomes the value of let and so of the return above.
                file
            }
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * Paths not starting with "http" are joined to the cloudfront base with a slash:
     * "ebook/session" becomes base + "/ebook/session". A leading slash in the path would double
     * it. This is public because the inline methods call it.
     */
    fun url(path: String): String = if (!path.startsWith("http")) {
        "${ServerUrls.cloudfront.url}/$path"
    } else {
        path
    }
}
