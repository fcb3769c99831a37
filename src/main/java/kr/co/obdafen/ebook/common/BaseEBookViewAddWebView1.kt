/*
 * Accepts a title only when it is not null.
 */
package kr.co.obdafen.ebook.common

object BaseEBookViewAddWebView1 :
    (String?) -> Boolean by({ title: String? -> title.let { it != null }})
