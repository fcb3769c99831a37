/*
 * Adapts one function to three functional interfaces: accept runs it and drops the result, apply
 * returns the result, and test returns it as a Boolean. The mode set at construction picks a
 * branch in each method. Most branches just invoke callback on the argument. Modes differ only in
 * the cast applied to the result, and in accept, where mode 19 routes through Stub.consume.
 * Because the same callback backs all three methods, one instance can be passed wherever a sink,
 * mapper or matcher is expected.
 */
package kr.co.obdafen.ebook.common

import app.functional.Mapper
import app.functional.Matcher2
import app.functional.Sink
import dialog.ConfirmDialogInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.reactorkit.Stub

/**
 * Wraps a function as a sink, mapper or matcher; [mode] selects the call site.
 */
class RxLambdaAdapter2 : Sink<Any>, Mapper<Any, Any>, Matcher2<Any> {

    /**
     * Every branch of every method uses this function. Its result must fit the cast for the chosen
     * mode, or apply and test throw.
     */
    val callback: (Any?) -> Any?
    val mode: Int
    /**
     * Nothing checks the range of mode. A value with no branch takes each method's else or
     * fallback path.
     */
    constructor(mode: Int, callback: (Any?) -> Any?) {
        this.mode = mode
        this.callback = callback
    }

    /**
     * The callback result is discarded on every path.
     */
    override fun accept(arg: Any?) {
        when (mode) {
            0 -> this.callback.invoke(arg)
            1 -> this.callback.invoke(arg)
            2 -> this.callback.invoke(arg)
            3 -> this.callback.invoke(arg)
            4 -> this.callback.invoke(arg)
            5 -> this.callback.invoke(arg)
            6 -> this.callback.invoke(arg)
            7 -> this.callback.invoke(arg)
            8 -> this.callback.invoke(arg)
            9 -> this.callback.invoke(arg)
            10 -> this.callback.invoke(arg)
            11 -> this.callback.invoke(arg)
            12 -> this.callback.invoke(arg)
            13 -> this.callback.invoke(arg)
            14 -> this.callback.invoke(arg)
            15 -> this.callback.invoke(arg)
            16 -> this.callback.invoke(arg)
            17 -> this.callback.invoke(arg)
            18 -> this.callback.invoke(arg)
            // This is the only branch that does not call callback itself; callback and arg go to
            // Stub.consume unchanged.
            19 -> Stub.consume(this.callback, arg)
            else -> this.callback.invoke(arg)
        }
    }

    /**
     * Listed modes return the result cast to their type, and a null result passes each of these
     * casts. Modes with empty branches (1, 3, 6, 10, 12, 13, 16, 18) and unlisted values reach the
     * final Boolean? cast. For example, mode 3 with a callback returning 5 throws.
     */
    override fun apply(arg: Any?): Any? {
        when (mode) {
            0 -> {
                // Mode 0 returns the result uncast.
                return this.callback.invoke(arg)
            }
            1 -> {}
            2 -> {
                return this.callback.invoke(arg) as EbookInfo?
            }
            3 -> {}
            4 -> {
                return this.callback.invoke(arg) as Int?
            }
            5 -> {
                return this.callback.invoke(arg) as EbookViewReactor.EbookViewAction.EventClickAction?
            }
            6 -> {
            }
            7 -> {
                return this.callback.invoke(arg) as Boolean?
            }
            8 -> {
                return this.callback.invoke(arg) as NetType?
            }
            9 -> {
                return this.callback.invoke(arg) as EbookInfo?
            }
            10 -> {}
            11 -> {
                return this.callback.invoke(arg) as Int?
            }
            12 -> {}
            13 -> {}
            14 -> {
                return this.callback.invoke(arg) as ConfirmDialogInfo?
            }
            15 -> {
                return this.callback.invoke(arg) as AppReactor.AppAction.TitleAction?
            }
            16 -> {}
            17 -> {
                return this.callback.invoke(arg) as Pair<*, *>?
            }
            18 -> {}
            else -> {}
        }
        return this.callback.invoke(arg) as Boolean?
    }

    /**
     * Every path ends in the same non-null Boolean cast, so modes 0 and 1 behave alike. A null
     * result throws.
     */
    override fun test(value: Any?): Boolean {
        when (mode) {
            0 -> {}
            1 -> {
                return this.callback.invoke(value) as Boolean
            }
            2 -> {}
            3 -> {
                return this.callback.invoke(value) as Boolean
            }
            4 -> {}
            5 -> {}
            6 -> {
                return this.callback.invoke(value) as Boolean
            }
            7 -> {}
            8 -> {}
            9 -> {}
            10 -> {
                return this.callback.invoke(value) as Boolean
            }
            11 -> {}
            12 -> {
                return this.callback.invoke(value) as Boolean
            }
            13 -> {
                return this.callback.invoke(value) as Boolean
            }
            14 -> {}
            15 -> {}
            16 -> {
                return this.callback.invoke(value) as Boolean
            }
            17 -> {}
            18 -> {
                return this.callback.invoke(value) as Boolean
            }
            19 -> {
                return this.callback.invoke(value) as Boolean
            }
            20 -> {
                return this.callback.invoke(value) as Boolean
            }
        }
        return this.callback.invoke(value) as Boolean
    }
}
