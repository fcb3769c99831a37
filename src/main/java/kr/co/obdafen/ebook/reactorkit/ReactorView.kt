package kr.co.obdafen.ebook.reactorkit

import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A view with a [Reactor]: [createReactor] stores the reactor and calls [bind], where the view
 * subscribes to it, keeping the subscriptions in [disposables]; [destroyReactor] ends them.
 */
interface ReactorView<T : Reactor<*, *, *>> : AssociatedObjectStore {

    /** The reactor, once created (null before, as in ReactorKit's View). */
    val reactor: T
        get() = associatedObject(reactorKey)

    /** Subscriptions that belong to this view. */
    val disposables: CompositeDisposable
        get() = associatedObject(disposeBagKey, CompositeDisposable())

    /** Binds the reactor to the view; called right after the reactor is stored. */
    fun bind(reactor: T)

    /** Stores [reactor] and binds it. */
    fun createReactor(reactor: T) {
        setAssociatedObject(reactor, reactorKey)
        bind(reactor)
    }

    /** Ends the view's subscriptions and drops its reactor. */
    fun destroyReactor() {
        disposables.dispose()
        setAssociatedObject(null, disposeBagKey)
        setAssociatedObject(null, reactorKey)
    }

    private companion object {
        const val reactorKey = "reactor"
        const val disposeBagKey = "disposeBag"
    }
}
