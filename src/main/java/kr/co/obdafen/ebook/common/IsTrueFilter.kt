/*
 * Predicate that passes only true; false and null both yield false.
 */
package kr.co.obdafen.ebook.common

internal class IsTrueFilter : (Boolean?) -> Boolean {
    override fun invoke(b:Boolean?):Boolean {
        return b == true
    }
}
