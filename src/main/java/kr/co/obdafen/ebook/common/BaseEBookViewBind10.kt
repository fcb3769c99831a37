/*
 * Reads the nullable subTitle from the ebook view state.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewState

object BaseEBookViewBind10 :
    (EbookViewState) -> String? by({ state: EbookViewState -> state.subTitle })
