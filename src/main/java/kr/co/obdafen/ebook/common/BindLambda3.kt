/*
 * True for any Uri whose scheme is not blank, and also true when the scheme is null.
 */
package kr.co.obdafen.ebook.common

import android.net.Uri

val BindLambda3: (Uri) -> Boolean = {
    it.scheme != "blank"
}
