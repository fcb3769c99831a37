package kr.co.obdafen.ebook.common

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate

// Wraps a Kotlin function as an Rx consumer, mapper or predicate. The index only tells
// the call sites apart; every one of them forwards the value to the wrapped function.
class LambdaAdapter(val backIndex: Int, val backFun: (Any?) -> Any?) : Consumer<Any?>, Function<Any?, Any?>, Predicate<Any?> {

	override fun apply(p1: Any?): Any? {
		return backFun.invoke(p1)
	}

	override fun test(p1: Any?): Boolean {
		// Throws if the wrapped function returns null or anything other than a Boolean.
		return backFun.invoke(p1) as Boolean
	}

	/**
	 * The wrapped function's result is discarded here.
	 */
	override fun accept(p1: Any?) {
		backFun.invoke(p1)
	}

}
