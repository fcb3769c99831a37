/*
 * Reads the nullable sub ebook info from the ebook view state.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewState
import kr.co.obdafen.ebook.data.model.EbookInfo

object BaseEBookViewBind12 :
    (EbookViewState) -> EbookInfo? by({ state: EbookViewState -> state.subEbookInfo })
