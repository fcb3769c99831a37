/*
 * Wraps one Kotlin lambda so it can be passed to RxJava 3 either as a Predicate or as a Function,
 * with the variant number deciding how its result is cast. test and apply both run the same lambda
 * on the incoming value. test always demands a non-null Boolean, while apply casts to a nullable
 * type picked per variant. The numbers listed under test never appear under apply, though any
 * number still reaches the else branch of the other method.
 */
package kr.co.obdafen.ebook.common

import alert.AlertData
import kr.co.obdafen.ebook.data.model.UserInfo
import udk.android.reader.pdf.OutlineNode

// variant selects the call site this adapter was created for
class LambdaFunctionPredicate(
    val variant: Int,
    val function: (Any?) -> Any?
) : io.reactivex.rxjava3.functions.Predicate<Any?>, io.reactivex.rxjava3.functions.Function<Any?, Any?> {
    override fun test(value: Any?): Boolean {
        return when (variant) {
            0 -> {
                val t = value
                // A null or non-Boolean result makes this cast throw, and inside an RxJava
                // operator that becomes an error signal rather than a false test.
                function(t) as Boolean
            }
            3 -> {
                val t = value
                function(t) as Boolean
            }
            5 -> {
                val t = value
                function(t) as Boolean
            }
            11 -> {
                val t = value
                function(t) as Boolean
            }
            14 -> {
                val t = value
                function(t) as Boolean
            }
            21 -> {
                val t = value
                function(t) as Boolean
            }
            24 -> {
                val t = value
                function(t) as Boolean
            }
            26 -> {
                val t = value
                function(t) as Boolean
            }
            28 -> {
                val t = value
                function(t) as Boolean
            }
            else -> {
                val t = value
                function(t) as Boolean
            }
        }
    }
    /**
     * Casts here are nullable, so null passes the cast, but RxJava 3 does not accept null from a
     * Function, so a null result still ends the stream with an error.
     */
    override fun apply(value: Any?): Any? {
        return  when (variant) {
            1 -> {
                val t = value
                function(t) as ArrayList<*>?
            }
            2 -> {
                val t = value
                function(t) as OutlineNode?
            }
            4 -> {
                val t = value
                function(t) as EbookViewReactor.EbookViewAction.EventClickAction?
            }
            6 -> {
                val t = value
                function(t) as EbookViewReactor.EbookViewAction.EventClickAction?
            }
            7 -> {
                val t = value
                // Generic casts only check the raw class, so a Pair<String, String> passes as
                // Pair<Int, Boolean> and fails later, where an element is read as Int.
                function(t) as Pair<Int, Boolean>?
            }
            8 -> {
                val t = value
                function(t) as FileListReactor2.Action2.eventClick?
            }
            9 -> {
                val t = value
                function(t) as Int?
            }
            10 -> {
                val t = value
                function(t) as Int?
            }
            12 -> {
                val t = value
                function(t) as Boolean?
            }
            13 -> {
                val t = value
                function(t) as Boolean?
            }
            15 -> {
                val t = value
                function(t) as AppReactor.AppAction.JavascriptAction?
            }
            16 -> {
                val t = value
                function(t) as UserInfo?
            }
            17 -> {
                val t = value
                function(t) as AppReactor.AppAction.NetTypeAction?
            }
            18 -> {
                val t = value
                function(t) as Int?
            }
            19 -> {
                val t = value
                function(t) as Int?
            }
            20 -> {
                val t = value
                function(t) as ScreenAction?
            }
            22 -> {
                val t = value
                function(t) as AlertData?
            }
            23 -> {
                val t = value
                function(t) as Pair<Int, Boolean>?
            }
            25 -> {
                val t = value
                function(t) as Pair<String, Boolean>?
            }
            else -> {
                val t = value
                // Unknown variants, including the numbers listed only under test, expect a Pair
                // here.
                function(t) as Pair<Int, Boolean>?
            }
        }
    }
}
