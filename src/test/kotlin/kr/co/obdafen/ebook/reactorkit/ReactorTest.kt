/*
 * Feeds two identical click actions into an EventReactor and records every eventId its state
 * stream emits. The stream starts with -1, and each click emits the clicked id followed by -1
 * again, so currentState rests at -1 between clicks. A subscriber added afterwards receives only
 * the latest state, not the earlier ones.
 */
package kr.co.obdafen.ebook.reactorkit

import kr.co.obdafen.ebook.common.EventReactor
import org.junit.Assert.assertEquals
import org.junit.Test

class ReactorTest {
    @Test
    fun aClickActionIsMutatedAndReducedIntoStates() {
        val reactor = EventReactor()
        val seen = ArrayList<Int>()
        reactor.state.map { it.eventId }.subscribe { seen.add(it) }

        reactor.action.accept(EventReactor.Action2.ClickAction(3))
        reactor.action.accept(EventReactor.Action2.ClickAction(3))

        assertEquals(listOf(-1, 3, -1, 3, -1), seen)
        assertEquals(-1, reactor.currentState.eventId)
        // A later subscriber starts from the latest state.
        val late = ArrayList<Int>()
        reactor.state.map { it.eventId }.subscribe { late.add(it) }
        assertEquals(listOf(-1), late)
    }
}
