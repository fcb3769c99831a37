/*
 * Accepts an ebook info when at least one of cntntsNo, cntntsType or cntntsNm is not empty.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

object BaseEBookViewBind13 :
    (EbookInfo) -> Boolean by({ info: EbookInfo ->
        (info.cntntsNo != ""
                || info.cntntsType != ""
                || info.cntntsNm != "")
    })
