/*
 * Lets null and any nonzero progress through; only 0 gives false.
 */
package kr.co.obdafen.ebook.common

val BindLambda33: (Int?) -> Boolean = {
    it == null || it != 0
}
