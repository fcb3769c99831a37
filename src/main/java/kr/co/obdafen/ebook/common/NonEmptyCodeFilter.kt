/*
 * Predicate that passes an error info only when its code is non-empty.
 */
package kr.co.obdafen.ebook.common

internal class NonEmptyCodeFilter : (ErrorInfo) -> Boolean {
    override fun invoke(error:ErrorInfo):Boolean {
        return error.code != ""
    }
}
