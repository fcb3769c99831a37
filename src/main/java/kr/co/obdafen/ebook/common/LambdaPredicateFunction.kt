/*
 * Uses the same adapter shape as the Function-and-Predicate wrapper in this package, but with its
 * own variant numbering: one lambda runs on each value and its result is cast according to the
 * variant. apply returns the result under a nullable type chosen per variant, and test requires a
 * non-null Boolean. The variants listed in the two methods are disjoint, and any unlisted number
 * falls to that method's else branch.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.api.NoticeCount

// variant selects the call site this adapter was created for
class LambdaPredicateFunction(
    val variant: Int,
    val function: (Any?) -> Any?
) : io.reactivex.rxjava3.functions.Function<Any?, Any?>, io.reactivex.rxjava3.functions.Predicate<Any?> {
    /**
     * The result is passed on unchanged. The cast only checks it, and for Pair or other generic
     * types it checks the class alone, not the element types.
     */
    override fun apply(value: Any?): Any? {
        return when (variant) {
            0 -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
            7 -> {
                val t = value
                function(t) as String?
            }
            10 -> {
                val t = value
                // Unlike the other Pair variants, this one is typed Boolean first and Int second;
                // because the cast ignores element types, a pair in the other order would pass
                // here and fail only where it is read.
                function(t) as Pair<Boolean, Int>?
            }
            12 -> {
                val t = value
                function(t) as Int?
            }
            15 -> {
                val t = value
                function(t) as Int?
            }
            16 -> {
                val t = value
                function(t) as NoticeCount?
            }
            17 -> {
                val t = value
                function(t) as String?
            }
            20 -> {
                val t = value
                function(t) as AppReactor.AppAction.EventClickAction?
            }
            21 -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
            22 -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
            23 -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
            24 -> {
                val t = value
                function(t) as EbookViewReactor.EbookViewAction.EventClickRepeatAction?
            }
            25 -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
            26 -> {
                val t = value
                // Here a nullable Boolean is returned as a mapped value, not used as a filter
                // decision.
                function(t) as Boolean?
            }
            else -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
        }
    }
    override fun test(value: Any?): Boolean {
        return when (variant) {
            1 -> {
                val t = value
                // A null or non-Boolean result throws at this cast, and RxJava reports that as an
                // error instead of treating it as false.
                function(t) as Boolean
            }
            2 -> {
                val t = value
                function(t) as Boolean
            }
            3 -> {
                val t = value
                function(t) as Boolean
            }
            4 -> {
                val t = value
                function(t) as Boolean
            }
            5 -> {
                val t = value
                function(t) as Boolean
            }
            6 -> {
                val t = value
                function(t) as Boolean
            }
            8 -> {
                val t = value
                function(t) as Boolean
            }
            9 -> {
                val t = value
                function(t) as Boolean
            }
            11 -> {
                val t = value
                function(t) as Boolean
            }
            13 -> {
                val t = value
                function(t) as Boolean
            }
            14 -> {
                val t = value
                function(t) as Boolean
            }
            18 -> {
                val t = value
                function(t) as Boolean
            }
            19 -> {
                val t = value
                function(t) as Boolean
            }
            else -> {
                val t = value
                function(t) as Boolean
            }
        }
    }
}
