/*
 * Treats two error infos as equal when their codes match, ignoring every other field.
 */
package kr.co.obdafen.ebook.common

internal class ErrorCodeComparator : (ErrorInfo, ErrorInfo) -> Boolean {
    override fun invoke(old:ErrorInfo, new:ErrorInfo):Boolean {
        return old.code == new.code
    }
}
