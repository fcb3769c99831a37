package kr.co.obdafen.ebook

import io.reactivex.rxjava3.functions.Consumer
import kr.co.obdafen.ebook.reactorkit.Stub

/**
 * Consumer that passes each observed value to its block; tag 1 goes through Stub.
 */
class TaggedConsumer<T>(
    val tag: Int,
    val block: (T) -> Unit
) : Consumer<T> {
    override fun accept(value: T) {
        when (tag) {
            2 -> block(value)
            // Only tag 1 is routed through Stub.forward. Every other tag, including unknown ones,
            // calls block directly.
            1 -> Stub.forward(block, value)
            0 -> block(value)
            else -> block(value)
        }
    }
}
