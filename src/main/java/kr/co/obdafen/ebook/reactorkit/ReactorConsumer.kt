/*
 * Wraps a Kotlin function as an RxJava Consumer: accept calls it with each item and ignores its
 * result, for any kind.
 */
package kr.co.obdafen.ebook.reactorkit

import io.reactivex.rxjava3.functions.Consumer

/**
 * Adapts a Kotlin function to RxJava's Consumer.
 */
class ReactorConsumer(private val kind: Int, private val function: (Any) -> Any) : Consumer<Any> {
    override fun accept(p0: Any) {
        when(kind) {
            0 -> function(p0)
            else -> function.invoke(p0)
        }
    }
}
