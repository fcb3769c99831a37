/*
 * Rejects only zero: for example 0 gives false, while 5 and null give true.
 */
package kr.co.obdafen.ebook.common

val BindLambda23: (Int?) -> Boolean = { it == null || it != 0 }
