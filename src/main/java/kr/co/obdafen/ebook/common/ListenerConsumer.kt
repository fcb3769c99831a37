/*
 * Adapts a one-argument function into a Sink that hands each accepted value straight to the
 * callback.
 */
package kr.co.obdafen.ebook.common

import app.functional.Sink

class ListenerConsumer(kind: Int, callback: Function1<Any?, Unit>) : Sink<Any?> {
    val callback: Function1<Any?, Unit>
    val kind: Int


    override fun accept(t: Any?) {
        callback(t)
    }

    init {
        this.kind = kind

        this.callback = callback
    }
}
