package kr.co.obdafen.ebook.reactorkit

import android.os.Handler
import android.os.Looper
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import observer.ValueObserver

/**
 * A unidirectional store in the ReactorKit manner: views send actions to [action]; each action is
 * turned by [mutate] into mutations, which [reduce] folds one by one into a new state. [state]
 * emits every state (the latest one first to a new subscriber) and [currentState] holds the latest.
 */
interface Reactor<Action, Mutation, State> : AssociatedObjectStore {
    /** The state before any action. */
    var initialState: State

    /** Actions from the view. Reading it starts the state stream, so no action is lost. */
    val action: PublishRelay<Action>
        get() {
            state
            return associatedObject(actionKey, PublishRelay<Action>())
        }

    /** The latest state. */
    val currentState: State
        get() = associatedObject<State?>(currentStateKey) ?: initialState

    /** The stream of states, started once and shared by every subscriber. */
    val state: Observable<State>
        get() = synchronized(this) {
            associatedObject<Observable<State>?>(stateKey) ?: createStateStream().also {
                setAssociatedObject(it, stateKey)
            }
        }

    /** Turns an action into the mutations it makes. */
    fun mutate(action: Action): Observable<out Mutation>

    /** The state a mutation makes of the given state. */
    fun reduce(state: State, mutation: Mutation): State

    private fun createStateStream(): Observable<State> {
        val relay = associatedObject(actionKey, PublishRelay<Action>())
        // Actions come from the UI thread and from workers (downloads, server calls, thumbnails);
        // a worker's is handed to the UI thread, so the states and the views they change are
        // handled there only, one at a time (inline where there is no UI thread).
        val main = Looper.getMainLooper()?.let { Handler(it) }
        val actions = Observable.create<Action> { source ->
            val emitter = source.serialize()
            relay.i(object : ValueObserver<Action> {
                override fun onSubscribe(disposable: Disposable) = emitter.setDisposable(disposable)
                override fun onNext(value: Action) {
                    if (main == null || Looper.myLooper() == main.looper) emitter.onNext(value) else main.post { emitter.onNext(value) }
                }
            })
        }
        // The stream is kept among this reactor's associated objects, so it holds the reactor
        // weakly; a failing mutate drops that action's mutations and keeps the stream alive.
        val reactor = WeakReference(this)
        val states = actions
            .flatMap { action ->
                reactor.get()?.mutate(action)?.onErrorResumeNext { Observable.empty() } ?: Observable.empty()
            }
            .scan(initialState) { state, mutation -> reactor.get()?.reduce(state, mutation) ?: state }
            .doOnNext { reactor.get()?.setAssociatedObject(it, currentStateKey) }
            .replay(1)
        associatedObject(disposeBagKey, CompositeDisposable()).add(states.connect())
        return states
    }

    private companion object {
        const val actionKey = "action"
        const val stateKey = "state"
        const val currentStateKey = "currentState"
        const val disposeBagKey = "reactorDisposeBag"
    }
}
