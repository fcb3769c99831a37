/*
 * Treats a nullable Boolean as true only when it is exactly true.
 */
package kr.co.obdafen.ebook.common

internal object BaseScreenFragmentBind8 : (Boolean?) -> Boolean {
    override fun invoke(it: Boolean?): Boolean {
        return it == true
    }
}
