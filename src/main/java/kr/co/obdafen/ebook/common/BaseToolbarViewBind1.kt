/*
 * Reads the sender hashCode and selected event id from the state.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind1: (EbookViewReactor.EbookViewState) -> Pair<Int, Int> {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.eventHashCode to c.eventIdSelected
}
