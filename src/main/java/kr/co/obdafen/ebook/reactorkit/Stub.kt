package kr.co.obdafen.ebook.reactorkit

/**
 * Calls a Kotlin lambda with one value; for callers that hand a lambda on instead of calling it.
 */
object Stub {
    /** Calls [block] with [value]. */
    @JvmStatic
    fun <T> forward(block: (T) -> Unit, value: T) {
        block(value)
    }

    /** Calls [callback] with [arg]; its result is dropped. */
    @JvmStatic
    fun consume(callback: (Any?) -> Any?, arg: Any?) {
        callback(arg)
    }
}
