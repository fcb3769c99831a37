/*
 * Turns a click action carrying an event id into state changes for a Reactor. mutate maps each
 * ClickAction to two ClickMutations: first the clicked id, then -1. reduce builds a fresh State
 * from each mutation's id and ignores the previous state. Applied in that order, eventId is set to
 * the clicked id and then back to -1, so a repeated click on the same id again moves it away from
 * -1. States, mutations and actions all compare equal by eventId alone.
 */
package kr.co.obdafen.ebook.common

import io.reactivex.rxjava3.core.Observable
import kr.co.obdafen.ebook.reactorkit.Reactor

class EventReactor : Reactor<EventReactor.Action2, EventReactor.Mutation, EventReactor.State> {
    /**
     * Holds the id from the last reduced mutation; -1 is the value both the default and the reset
     * mutation use.
     */
    class State(
        val eventId: Int = -1,
    ) {
        override fun equals(other: Any?): Boolean {
            // Equal when it is the same instance, or another State with the same eventId; hashCode
            // hashes only eventId to match.
            return when (this === other) {
                true -> true
                false -> when (other is State) {
                    true -> when (eventId) {
                        other.eventId -> true
                        else -> false
                    }

                    false -> false
                }
            }
        }

        override fun hashCode(): Int {
            return Integer.hashCode(eventId)
        }

        override fun toString(): String {
            return "State(eventId=$eventId)"
        }
    }

    sealed class Mutation {
        /**
         * eventId is a var and feeds hashCode, so changing it after the mutation is placed in a
         * hash set or map breaks lookups there.
         */
        class ClickMutation(
            var eventId: Int,
        ) : Mutation() {
            override fun equals(other: Any?): Boolean {
                return when (this === other) {
                    true -> true
                    false -> when (other is ClickMutation) {
                        true -> when (eventId) {
                            other.eventId -> true
                            else -> false
                        }

                        false -> false
                    }
                }
            }

            override fun hashCode(): Int {
                return Integer.hashCode(eventId)
            }

            override fun toString(): String {
                return "eventClick(eventId=$eventId)"
            }
        }
    }

    sealed class Action2 {
        class ClickAction(
            var eventId: Int,
        ) : Action2() {

            override fun equals(other: Any?): Boolean {
                return when (this === other) {
                    true -> true
                    false -> when (other is ClickAction) {
                        true -> when (eventId) {
                            other.eventId -> true
                            else -> false
                        }

                        false -> false
                    }
                }
            }

            override fun hashCode(): Int {
                return Integer.hashCode(eventId)
            }

            override fun toString(): String {
                return "eventClick(eventId=$eventId)"
            }
        }
    }

    override var initialState: State = State(-1)

    override fun mutate(action: Action2): Observable<Mutation> {
        // concat subscribes to its sources one after another, and Observable.empty only completes;
        // for example, ClickAction(7) yields ClickMutation(7) and then ClickMutation(-1).
        return when (action) {
            is Action2.ClickAction -> {
                // eventClick
                val mutation = Observable.concat<Mutation>(
                    Observable.just(
                        Mutation.ClickMutation(
                            eventId = action.eventId
                        )
                    ),
                    Observable.just(
                        Mutation.ClickMutation(
                            eventId = -1
                        )
                    ),
                    Observable.empty()
                )

                mutation
            }
        }
    }

    override fun reduce(state: State, mutation: Mutation): State {
        // For ClickAction(7), the two mutations give states 7 and then -1.
        return when (mutation) {
            is Mutation.ClickMutation -> {
                val next = State(
                    eventId = mutation.eventId
                )

                next
            }
        }
    }
}
