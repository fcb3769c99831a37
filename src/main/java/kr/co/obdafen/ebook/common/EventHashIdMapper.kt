/*
 * Extracts the event hash code and event id from each reactor state.
 */
package kr.co.obdafen.ebook.common

internal object EventHashIdMapper : (EbookViewReactor.EbookViewState) -> Pair<Int, Int> {
  override fun invoke(it: EbookViewReactor.EbookViewState) = Pair(it.eventHashCode, it.eventId)
}
