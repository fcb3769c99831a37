/*
 * Accepts a URI unless its scheme equals "blank".
 */
package kr.co.obdafen.ebook.common

import android.net.Uri

object BaseEBookViewAddWebView3 :
    (Uri) -> Boolean by({ uri: Uri -> uri.let { it.scheme != "blank" }})
