/*
 * True when at least one of cntntsNo, cntntsType or cntntsNm is non-empty.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

val BindLambda20: (EbookInfo) -> Boolean = {
    it.cntntsNo != "" || it.cntntsType != "" || it.cntntsNm != ""
}
