/*
 * Maps reactor state to its (eventHashCode, eventId) pair, the key for events aimed at one popup.
 */
package kr.co.obdafen.ebook.common

import kotlin.jvm.internal.Lambda

internal object BaseToolbarPopupViewPenBind1 : Lambda<Pair<Int, Int>>(1), Function1<EbookViewReactor.EbookViewState, Pair<Int, Int>> {
    override fun invoke(state: EbookViewReactor.EbookViewState): Pair<Int, Int> {
        return state.eventHashCode to state.eventId
    }
}
