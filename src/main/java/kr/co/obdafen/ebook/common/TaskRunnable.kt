/*
 * Runs one job chosen by id, taking its inputs from two untyped handles. Id 0 shows a thumbnail
 * bitmap in an image view. Id 1 performs a blocking app-version check over HTTP and reports the
 * build number to a callback, or to the fragment's reactor when there is no callback. Id 2 starts
 * a logout worker on a new thread, and any other id removes an annotation from the PDF view.
 */
package kr.co.obdafen.ebook.common

import android.webkit.CookieManager
import android.widget.ImageView
import com.google.gson.Gson
import kr.co.obdafen.ebook.data.Api
import kr.co.obdafen.ebook.data.Urm
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.data.api.Version
import kr.co.obdafen.ebook.data.model.ThumbnailInfo
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import udk.android.reader.pdf.annotation.Annotation

class TaskRunnable(val id: Int, val handle: Any?, val handle2: Any?) : Runnable {
    override fun run() {
        when (id) {
            // A ThumbnailInfo whose image is null throws here.
            0 -> { (handle as ImageView).setImageBitmap((handle2 as ThumbnailInfo).image!!) }
            1 -> {
                // A null callback sends the result to the fragment's AppReactor instead.
                val callback = handle as ((Int?) -> Unit)?
                val fragment = handle2 as BaseScreenFragment
                try {
                    val api = Api
                    val path = Api.Path.APP_CHECK.path
                    val params = mapOf(Pair("appTy", "android"))
                    // synchronous POST of the app check request
                    val result: BaseApi? = try {
                        // If the URL cannot be parsed, the whole expression is null and is treated
                        // like a failed request.
                        api.url(path).toHttpUrlOrNull()?.newBuilder()?.let { urlBuilder ->
                            val formBody = FormBody.Builder().apply {
                                params.forEach { (key, value) -> add(key, value) }
                            }.build()
                            // Any exception falls back to an empty value, including a null cookie
                            // rejected by the non-null String type.
                            val cookie: String = try {
                                CookieManager.getInstance().getCookie(path)
                            } catch (e: Exception) {
                                ""
                            }
                            val requestBuilder = Request.Builder()
                            requestBuilder.url(urlBuilder.build())
                            requestBuilder.header("Cookie", cookie)
                            requestBuilder.method("POST", formBody)
                            val request = requestBuilder.build()
                            // execute blocks the calling thread until the response arrives, and
                            // use closes the response afterwards.
                            api.client.newCall(request).execute().use { response ->
                            if (response.code in 200..299) {
                                response.body?.let { body ->
                                    (Gson().fromJson(body.string(), Version::class.java) as BaseApi).let {
                                        if (it.isError()) {
                                            it.sessionCheck()
                                            null
                                        } else {
                                            it
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                            }
                        }
                    } catch (e: Exception) {
                        // Network and parse failures become null instead of propagating.
                        null
                    }
                    val version = result as Version?
                    val buildNo: Int?
                    if (version != null) {
                        if (version.isError()) {
                            return
                        }
                        if (callback == null) {
                            val reactor = fragment.reactor as AppReactor
                            // Without a callback, the build number goes to the reactor as a
                            // VersionAction and nothing else happens.
                            reactor.action.accept(AppReactor.AppAction.VersionAction(version.buildNo))
                            return
                        }
                        buildNo = version.buildNo
                    } else {
                        if (callback == null) {
                            return
                        }
                        // A failed check with a callback reports 0; for example, a 500 response
                        // gives null, so the callback receives 0.
                        buildNo = 0
                    }
                    callback.invoke(buildNo)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Exceptions outside the inner catch, such as a failed cast of the fragment's
                    // reactor, report -2.
                    callback?.invoke(-2)
                }
            }
            // The worker receives the fragment and its weak reference; start returns without
            // waiting for the logout.
            2 -> Thread(BaseScreenFragmentLogout11((handle as BaseScreenFragment), handle2 as WeakReferenceDelegate<BaseScreenFragment>)).start()
            else -> (handle as Urm).pdfView?.annotationService?.removeAnnotation(handle2 as Annotation)
        }
    }
}
