/*
 * True only for true; both false and null filter the request out.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind19: (Boolean?) -> Boolean {
    override fun invoke(b: Boolean?): Boolean = b == true
}
