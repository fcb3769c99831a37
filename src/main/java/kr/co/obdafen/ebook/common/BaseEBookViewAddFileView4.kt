/*
 * Passes the reload flag through unchanged: true gives true and false gives false.
 */
package kr.co.obdafen.ebook.common

object BaseEBookViewAddFileView4 :
    (Boolean) -> Boolean by({ reload: Boolean -> reload.let { it != false } })
