package kr.co.obdafen.ebook.reactorkit

import io.reactivex.rxjava3.disposables.CompositeDisposable

interface View<T : Reactor<*, *, *>> : AssociatedObjectStore {

    companion object {
        const val reactorKey: String = "reactor"

        /**
         * Every read of [disposables] builds a new CompositeDisposable to pass as the default.
         */
        private const val disposeBagKey: String = "disposeBag"
    }

    /**
     * Setting [View.reactor] stores it first and then calls [View.bind] with it.
     */
    var reactor: T
        /**
         * The reactor instance.
         */
        get() = associatedObject(reactorKey)
        set(value) {
            // Stored before bind() runs, so code inside bind can read [reactor] back through the
            // getter.
            setAssociatedObject(value, key = reactorKey)
            bind(value)
        }

    /**
     * A [CompositeDisposable] kept among the view's associated objects, for subscriptions that belong to this view.
     */
    val disposables: CompositeDisposable
        get() = associatedObject(disposeBagKey, CompositeDisposable())

    /**
     * Binds the reactor to the view. This method is called immediately after `reactor` is set.
     * You will set up bindings in this method.
     */
    fun bind(reactor: T)
}
