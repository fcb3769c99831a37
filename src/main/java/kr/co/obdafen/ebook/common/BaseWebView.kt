/*
 * A WebView that sets up its own settings, user agent, cookies and JavaScript bridge, then reports
 * what happens through Subject fields: `scheme` for the custom URL schemes it intercepts,
 * `titleSubject` and `pageChanged` for page loads, and `javascript` for ScreenAction messages from
 * the page. The client's onPageStarted sets `isAppPage` from the URL's host, and every bridge
 * method checks that flag before acting. `attech` with rebuild set raises `isClearHistory`, and
 * the next onPageFinished clears it. An error overlay is added as a child view and shown or hidden
 * through a posted call.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.LayoutInflater
import android.widget.Button
import com.google.gson.Gson
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.OptionPair
import kr.co.obdafen.ebook.data.StorageDir
import java.lang.ref.WeakReference
import observable.Subject
import util.getActivity

class BaseWebView : WebView {

    /**
     * Starts at the blank URI; initState resets it to that, and shouldOverrideUrlLoading sets it
     * to each intercepted ebookpopup or ebsebook URI.
     */
    val scheme = Subject(Uri.parse(BLANK_URL_STR))
    /**
     * Stays true until the next onPageFinished, which clears it and then clears the history, so
     * the loaded page is kept and the pages before it are dropped.
     */
    var isClearHistory = false
    /**
     * Carries each JsBridge call as a ScreenAction; the initial value has id 0, an empty action
     * and no data.
     */
    var javascript = Subject(ScreenAction(0, "", null))
    val titleSubject = Subject("")
    /**
     * False from onPageStarted until onPageFinished sets it true, whatever the result of the load.
     */
    val pageChanged = Subject(false)
    /** Whether the page shown comes from the app's own servers; only such a page may use the bridge. */
    @Volatile var isAppPage = false

    /**
     * Null until initErrorScreen runs at the end of initView.
     */
    private var errorScreen: View? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    /**
     * Always makes the view visible; with a null URL nothing is loaded and `isClearHistory` is
     * left as it was.
     */
    @JvmOverloads
    fun attech(local: String?, rebuild: Boolean = false) {
        visibility = View.VISIBLE
        if (local == null) return
        isClearHistory = rebuild
        loadUrl(local)
    }

    /**
     * Only hides the view; onVisibilityChanged then pauses it.
     */
    fun deattech() {
        visibility = View.INVISIBLE
    }

    fun initState() {
        scheme.set(Uri.parse(BLANK_URL_STR))
    }

    /**
     * Runs from both constructors, so each instance gets the same settings, bridge and clients.
     */
    fun initView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        with(settings) {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
            setSupportZoom(true)
            allowContentAccess = true
            allowFileAccess = true
            setSupportMultipleWindows(true)
            safeBrowsingEnabled = false
        }
        // Remote debugging of page content follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // 사용자 에이전트 뒤에 앱 이름, 화면 크기, 화면 방향, 플랫폼 정보를 붙인다
        with(settings) {
            val baseUserAgent = userAgentString
            val platform = OptionPair.platform.first
            // OptionPair.empty is shared, so it is filled with the app label only while its first
            // value is blank, and later views reuse that label.
            if (OptionPair.empty.first == "") {
                val label = context.applicationInfo.loadLabel(context.packageManager).toString()
                OptionPair.empty = OptionPair(label, "")
            }
            // Screen sizes of large or above take the first fontSize value and smaller ones the
            // second.
            val screenSize = if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) OptionPair.fontSize.first else OptionPair.fontSize.second
            val orientation = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) OptionPair.orientation.first else OptionPair.orientation.second
            userAgentString = "$baseUserAgent ${OptionPair.empty.first} $screenSize $orientation $platform"
        }
        // The bridge keeps only a WeakReference to this view, so the page's JavaScript object does
        // not keep the view alive.
        addJavascriptInterface(JsBridge(context = context, webview = WeakReference(this)), "messageHandlers")
        clearCache(true)
        // Any exception in this block is ignored; if getInstance throws, mixedContentMode is not
        // set either.
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            cookieManager.setAcceptThirdPartyCookies(this, true)
        } catch (_: Exception) {
        }
        initErrorScreen()
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Writes cookies to storage after each page load.
                CookieManager.getInstance().flush()
                if (view != null) {
                    if (isClearHistory) {
                        isClearHistory = false
                        view.clearHistory()
                    }
                    view.evaluateJavascript("document.body.innerText", SessionCheckCallback())

                    val title = view.title?.trim()
                    if (title != null && title.isNotEmpty()) {
                        // A page whose title marks an error shows the overlay, and its title is
                        // not published; a blank or missing title publishes nothing.
                        if (title == ERROR_URL_TITLE || title.contains(EROOR_SERVICE_TITLE)){
                            showErrorScreen(true)
                        } else {
                            titleSubject.set(title)
                        }
                    }
                } else {
                    titleSubject.set("")
                }
                pageChanged.set(true)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A null URL is parsed as an empty string; the host must equal one of APP_HOSTS,
                // so a different subdomain does not count.
                isAppPage = Uri.parse(url ?: "").host in APP_HOSTS
                pageChanged.set(false)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                error.toString()

                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Always returns true: custom schemes are published and not loaded, download paths go
            // to an outside activity, and all other URLs are loaded by this view itself.
            override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                when (uri.scheme) {
                    "ebookpopup" -> {
                        scheme.set(uri)
                        return true
                    }
                    "ebsebook" -> {
                        scheme.set(uri)
                        return true
                    }
                    else -> {
                        val path = uri.path
                        if (path != null && (path.contains("/common/download") || path.contains("/bkAnsMngFLdown.ebs") || path.contains("/bkErrChrgMngFLdown.ebs"))) {
                            try { // 다운로드 URL
                                val tIntent = Intent(Intent.ACTION_VIEW, uri)
                                // Nothing is started when getActivity gives null, and a failure to
                                // start is ignored.
                                context.getActivity()?.startActivity(tIntent)
                            } catch (e: Exception) {
                            }
                            return true
                        }

                        // For these sign-in pages "; wv" and the Android version are removed from
                        // the user agent; the settings keep the change for every later page in
                        // this view.
                        if (url.isNotEmpty() && (url.contains("www.facebook.com") || url.contains("accounts.google.com") || url.contains("accounts.google.co.kr"))) {
                            val userAgent = webview.settings?.userAgentString?.replace("; wv", "")?.replace("Android ${Build.VERSION.RELEASE};", "")
                            if (userAgent != null) {
                                webview.settings?.userAgentString = userAgent
                            }
                        }
                        webview.loadUrl(url)
                    }
                }
                return true
            }
        }
        webChromeClient = LayoutHolder(activity = context.getActivity())
    }

    class JsBridge(context: Context, val webview: WeakReference<BaseWebView>) {
        @JavascriptInterface
        fun getInstalledEbook(): String {
            // Gives "[]" when the page is not an app page or the view is gone; for books with
            // numbers 12 and 34 the result is "[12, 34]", without quotes.
            if (webview.get()?.isAppPage != true) return "[]"
            var result = "["
            val items = FileStorage.listEbooks(StorageDir.EBOOK)
            items.forEach {
                // The length is above 1 only after the first number, so a separator goes between
                // items and never before the first.
                if (result.length > 1) result += ", "
                result += it.cntntsNo
            }
            result += "]"
            return result
        }

        @JavascriptInterface
        fun setScreenUI(jsonStr: String) {
            if (webview.get()?.isAppPage != true) return
            // Malformed JSON and any other exception are dropped, and no action is sent; the id
            // falls back to 0 when the view is gone.
            try {
                @Suppress("UNCHECKED_CAST")
                val message = Gson().fromJson(jsonStr, Map::class.java) as Map<String, Any>
                webview.get()?.javascript!!.set(ScreenAction(webview.get()?.id ?: 0, ScreenAction.SET_SCREEN_UI.actionName, message))
            } catch (ex: Exception) {
            }
        }

        @JavascriptInterface
        fun popup(jsonStr: String) {
            if (webview.get()?.isAppPage != true) return
            try {
                @Suppress("UNCHECKED_CAST")
                val message = Gson().fromJson(jsonStr, Map::class.java) as Map<String, Any>
                webview.get()?.javascript!!.set(ScreenAction(webview.get()?.id ?: 0, "popup", message))
            } catch (ex: Exception) {
            }
        }

        @JavascriptInterface
        fun popup_close(jsonStr: String) {
            if (webview.get()?.isAppPage != true) return
            webview.get()?.javascript!!.set(ScreenAction(webview.get()?.id ?: 0, "popup_close", null))
        }

        @JavascriptInterface
        fun popup_hidden(jsonStr: String) {
            if (webview.get()?.isAppPage != true) return
            webview.get()?.javascript!!.set(ScreenAction(webview.get()?.id ?: 0, "popup_hidden", null))
        }
    }

    private fun initErrorScreen(){
        // The overlay starts hidden and takes every touch, so the page under it cannot be used
        // while it shows; -1 gives it the parent's full width and height.
        errorScreen = View.inflate(context, R.layout.base_webview_error, null).apply {
            visibility = View.GONE
            setOnTouchListener { _, _ -> true }
            addView(this, ViewGroup.LayoutParams(-1,-1))

            findViewById<Button>(R.id.base_webview_error_reload).setOnClickListener {
                onErrorReloadClick(it)
            }
        }
    }

    /**
     * Hides the overlay before reloading; a reload that again ends on an error title shows it
     * again in onPageFinished.
     */
    fun onErrorReloadClick(view: View){
            showErrorScreen(false)
            reload()
    }

    private fun showErrorScreen(show: Boolean){
        // Posting runs the change on the view's UI thread after the current callback, since
        // onPageFinished may call this while the page is still being handled.
        this.post { applyErrorScreenVisibility(show, this) }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reacts only when this view's own visibility changes, not a parent's; any state other
        // than VISIBLE pauses the view.
        if (changedView == this) {
            if (visibility == View.VISIBLE) {
                onResume()
                onResume()
            } else {
                onPause()
                onPause()
            }
        }
    }

    companion object{
        /**
         * The scheme value before any URL has been intercepted.
         */
        private const val BLANK_URL_STR: String = "blank://"

        private const val ERROR_URL_TITLE: String = "웹페이지를 사용할 수 없음"
        private const val EROOR_SERVICE_TITLE: String = "Service Unavailable"
        /** The hosts of the app's own web pages (popups are loaded from the same servers). */
        private val APP_HOSTS = listOf(ServerUrls.ebookServer, ServerUrls.ebkServer, ServerUrls.app, ServerUrls.test)
            .map { Uri.parse(it.baseUrl()).host }

        /**
         * Does nothing before the overlay exists, and writes the visibility only when it differs
         * from the current one.
         */
        fun applyErrorScreenVisibility(show: Boolean, view: BaseWebView){
            val visibility = if(show) {
                View.VISIBLE
            } else {
                View.GONE
            }

            view.errorScreen?.apply {
                if (this.visibility != visibility){
                    this.visibility = visibility
                }
            }
        }
    }
}
