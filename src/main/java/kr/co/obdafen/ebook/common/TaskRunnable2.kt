/*
 * Runnable that picks one of four UI or network tasks by its integer tag, casting target and extra
 * to the types that task expects. Tag 0 syncs the PDF page field and prev/next buttons to the
 * current page. Tag 1 fetches the user's badge count and passes it to the app reactor. Tag 2
 * removes an annotation. Any other tag starts an ebook download.
 */
package kr.co.obdafen.ebook.common

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.webkit.CookieManager
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.Api
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Urm
import kr.co.obdafen.ebook.data.api.Badge
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.data.api.Pdf
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView
import kr.co.obdafen.ebook.ui.purchase.PurchaseFragment
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import com.google.gson.Gson
import udk.android.reader.pdf.annotation.Annotation

class TaskRunnable2(
    val tag:Int,
    val target:Any?,
    val extra:Any?
):Runnable {
    override fun run() {

        // Each branch casts target and extra without checking, so a wrong pairing of tag and
        // arguments throws ClassCastException.
        when(tag)
        {
            0->{
                run {
                    val self = target as BasePDFView
                    val eventPage = extra as Ref.IntRef

                    // The total is shown as "/N", e.g. "/120", beside the editable current page.
                    self.findViewById<EditText>(R.id.base_pdf_view_page)!!.setText(self.pdfView!!.page.toString())
                    self.findViewById<TextView>(R.id.base_pdf_view_totalpage)!!.text = "/" + self.pdfView!!.pdf.pageCount

                    val page = eventPage.element

                    val prev: View = self.findViewById(R.id.base_pdf_view_prev)
                    val next: View = self.findViewById(R.id.base_pdf_view_next)

                    if(self.pdfView.let { it != null && it.pdf.multiplConfigurationService.isTwoPageMode })
                    {
                        val pageCount = self.pdfView?.pdf?.pageCount ?: 1
                        if(self.pdfView.let { it != null && it.pdf.multiplConfigurationService.isCoverSeparated })
                        {
                            prev.isEnabled = page != 1
                            // In two-page mode the last spread decides: with 7 pages next is off
                            // only on page 7; with 8 pages it is off on pages 7 and 8.
                            if(if(pageCount % 2 == 1) pageCount == page else pageCount-1 <= page)
                            {
                                next.isEnabled = false
                                // Returning here skips the final line that turns next back on.
                                return
                            }
                        }
                        else
                        {
                            // Without a separate cover, pages 1 and 2 form the first spread, so
                            // prev stays off on both.
                            prev.isEnabled = page > 2
                            if(if(pageCount % 2 == 1) pageCount == page else pageCount-1 <= page)
                            {
                                next.isEnabled = false
                                return
                            }
                        }
                    }
                    else
                    {
                        // Single-page mode: prev is off on page 1 and next on the last page.
                        prev.isEnabled = page != 1
                        val dd = self.pdfView
                        if(dd!=null && page == dd.pdf.pageCount)
                        {
                            next.isEnabled = false
                            return
                        }
                    }
                    next.isEnabled = true
                }
            }
            1->{
                run {
                    // The OkHttp call below uses execute(), which blocks the calling thread until
                    // the response arrives.
                    val badgeInfo = target as UserInfo
                    val self = extra as BaseScreenFragment
                    try {
                        val apiPath = Api.Path.BADGE.path
                        // The user hash is encrypted before being sent as a query parameter.
                        val params = mapOf("userHash" to DataUtils.instance.encryptForTransport(badgeInfo.userHash))
                        var result: BaseApi? = null
                        try {
                            val urlBuilder = Api.url(apiPath).toHttpUrlOrNull()?.newBuilder()
                            if (urlBuilder != null) {
                                for ((key, value) in params)
                                    urlBuilder.addQueryParameter(key, value)
                                // the cookie is looked up by the API path, not by the full URL
                                val cookie: String = try {
                                    // If cookie lookup throws, an empty Cookie header is sent
                                    // instead.
                                    CookieManager.getInstance().getCookie(apiPath)
                                } catch (e: Exception) {
                                    ""
                                }
                                val request = Request.Builder().url(urlBuilder.build()).header("Cookie", cookie).build()
                                Api.client.newCall(request).execute().use { response ->
                                if (response.code in 200..299) {
                                    val body = response.body
                                    if (body != null) {
                                        // The body is always parsed as a Badge, whatever its
                                        // content.
                                        val json: BaseApi = Gson().fromJson(body.string(), Badge::class.java)
                                        if (json.isError()) {
                                            // Error results still go through the session check
                                            // before being dropped.
                                            json.sessionCheck()
                                            // an error result is only kept for a Pdf response with code 200
                                            if (json is Pdf && json.resultCode == "200")
                                                result = json
                                        } else {
                                            result = json
                                        }
                                    }
                                }
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // Network, parse and cast failures all end with result null or are caught
                        // below, so the badge count is only updated on a clean response.
                        val badge = result as Badge?
                        if (badge != null && !badge.isError()) {
                            // The count goes to the fragment's AppReactor as a BadgeAction.
                            val reactor = (self as ReactorView<*>).reactor as AppReactor
                            reactor.action.accept(AppReactor.AppAction.BadgeAction(badge.cnt))
                        }
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
            2->{

                run {
                    val self = target as Urm
                    val annot = extra as Annotation
                    // If the PDF view or its annotation service is null, nothing is removed.
                    self.pdfView?.annotationService?.removeAnnotation(annot)
                }
            }
            else->{

                run {
                    val self = target as PurchaseFragment
                    val ebookInfo = extra as EbookInfo
                    // Every tag other than 0, 1 and 2 lands here.
                    PurchaseFragment.downloadEbookFile(ebookInfo, self)
                }
            }
        }

    }
}
