/*
 * Predicate that passes a string only when it is not empty.
 */
package kr.co.obdafen.ebook.common

internal class StringNonEmptyFilter : (String) -> Boolean {
    override fun invoke(text: String):Boolean {
        return text != ""
    }
}
