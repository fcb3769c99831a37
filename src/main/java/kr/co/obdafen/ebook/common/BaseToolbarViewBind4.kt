/*
 * Reads the sender hashCode and repeated event id from the state.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind4: (EbookViewReactor.EbookViewState) -> Pair<Int, Int> {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.eventHashCode to c.eventIdRepeated
}
