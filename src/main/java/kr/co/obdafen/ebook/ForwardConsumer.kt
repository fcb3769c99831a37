package kr.co.obdafen.ebook

import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumer that forwards the observed value to its block.
 */
class ForwardConsumer<T : Any>(
    val tag: Int,
    val block: (T) -> Unit
) : Consumer<T> {
    override fun accept(value: T) {
        // Every tag calls block directly, so the tag does not change behaviour.
        when (tag) {
            0 -> block(value)
            else -> block(value)
        }
    }
}
