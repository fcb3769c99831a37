package kr.co.obdafen.ebook.common

/**
 * The servers the app talks to. Every base address comes from the setting `ebook.server`
 * (a system property), which points at this machine unless set otherwise.
 */
object ServerUrls {
    class Server(val url: String) {
        fun baseUrl(): String = url
    }

    private val base: String = System.getProperty("ebook.server", "http://localhost:8080")

    /** The JSON API host. */
    val cloudfront = Server(base)
    /** The test-paper host. */
    val test = Server(base)
    /** The DRM host. */
    val drm = Server(base)
    /** The app host: logout, notice count, explanation PDFs, planner. */
    val app = Server(base)
    /** The e-book web pages. */
    val ebookServer = Server(base)
    /** The question-bank web pages. */
    val ebkServer = Server(base)
    /**
     * The popup web pages: pages link them as ebookpopup://host/path, and UrlHandler swaps that
     * scheme for this one (the server's), so its base is the scheme alone.
     */
    val popup = Server(base.substringBefore(':'))
}
