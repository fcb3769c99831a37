package kr.co.obdafen.ebook.common

import app.functional.Sink

/**
 * Consumer whose kind, fixed at construction, picks how accepted values reach the callback; the
 * value is passed unchanged.
 */
class TmpInvokeConsumer(kind: Int, callback: Function1<Any?, Unit>) : Sink<Any?> {
    val callback: Function1<Any?, Unit>


    override fun accept(t: Any?) {
        // Kind 0 goes through the side list view's handler, every other kind calls the callback directly
        when (kind) {
            0 -> BaseEBookSideListViewInitView3.dispatch(callback, t)
            else -> callback(t)
        }
    }    val kind: Int


    init {
        this.kind = kind

        this.callback = callback
    }
}
