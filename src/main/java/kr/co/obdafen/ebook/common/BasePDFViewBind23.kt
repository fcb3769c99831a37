/*
 * Turns a nullable flag into true only when it is exactly true.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind23 : (Boolean?) -> Boolean {
    override fun invoke(p1: Boolean?): Boolean = p1 == true
}
