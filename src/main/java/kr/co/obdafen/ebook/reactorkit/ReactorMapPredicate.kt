package kr.co.obdafen.ebook.reactorkit

import io.reactivex.rxjava3.functions.Function as RxFunction
import io.reactivex.rxjava3.functions.Predicate

/**
 * Adapts a Kotlin function to RxJava's Function and Predicate.
 */
class ReactorMapPredicate(private val function: (Any) -> Any) : RxFunction<Any, Any>, Predicate<Any> {
    override fun apply(p0: Any): Any {
        return function(p0)
    }

    /**
     * Casts the function's result, so a function that does not return a Boolean throws
     * ClassCastException here.
     */
    override fun test(p0: Any): Boolean {
        return function.invoke(p0) as Boolean
    }
}
