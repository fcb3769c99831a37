/*
 * Reads the sender hashCode and plain event id from the state.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind7: (EbookViewReactor.EbookViewState) -> Pair<Int, Int> {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.eventHashCode to c.eventId
}
