/*
 * Adapts a Kotlin function to a Sink, discarding the function's result.
 */
package kr.co.obdafen.ebook.ui.lrnnote

import app.functional.Sink

class FunctionConsumer(private val function: (Any) -> Any) : Sink<Any> {
    override fun accept(t: Any) {
        function.invoke(t)
    }
}
