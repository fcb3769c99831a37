/*
 * Wraps one Kotlin lambda so it can be passed as a Mapper, a Matcher2 or a Combiner. Each method
 * casts the same callback to the shape it needs, and kind picks the expected return type of the
 * one-argument apply.
 */
package kr.co.obdafen.ebook.common

import app.functional.Combiner
import app.functional.Mapper
import app.functional.Matcher2
import kotlin.jvm.internal.Lambda

/**
 * Kotlin 람다를 함수형 인터페이스로 감싸는 어댑터
 * - kind 값에 따라 apply 결과의 타입이 정해짐
 */
class RxLambdaAdapter(lambda: Lambda<*>, val kind: Int) : Mapper<Any, Any>, Matcher2<Any>, Combiner<Any, Any, Any> {
	val callback: Function<*> = lambda

	@Suppress("UNCHECKED_CAST")
	override fun apply(t: Any): Any {
		// kind 1 expects an Int result; every other kind expects a Pair.
		when (kind) {
			1-> {
				return (callback as (Any?) -> Int).invoke(t)
			}
			else -> {
				return (callback as (Any?) -> Pair<*, *>).invoke(t)
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	override fun test(t: Any): Boolean {
		when (kind) {
			0, 2, 3 -> {
				return (callback as (Any?) -> Boolean).invoke(t)
			}
			else -> {
				return (callback as (Any?) -> Boolean).invoke(t)
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	override fun apply(t: Any, u: Any): Any {
		return (callback as (Any?, Any?) -> Any).invoke(t, u)
	}
}
