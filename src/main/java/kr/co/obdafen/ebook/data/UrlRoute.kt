package kr.co.obdafen.ebook.data

/**
 * The app addresses the web pages send the app to (scheme ebsebook:), by host and path:
 * ebsebook://open/ebook?... a book to download, ebsebook://open/login?... a completed login,
 * ebsebook://open/logout a logout.
 */
enum class UrlRoute(val host: String, val path: String) {
    EBOOK("open", "/ebook"),
    LOGIN("open", "/login"),
    LOGOUT("open", "/logout"),
}
