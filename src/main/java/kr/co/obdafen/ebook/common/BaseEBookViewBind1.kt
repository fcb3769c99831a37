/*
 * Takes the event hash code and the event id from the view state as a pair.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewState

object BaseEBookViewBind1 :
    (EbookViewState) -> Pair<Int, Int> by({ state: EbookViewState -> state.eventHashCode to state.eventId })
