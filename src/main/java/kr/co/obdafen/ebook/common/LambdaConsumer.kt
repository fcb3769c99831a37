/*
 * Adapts a Kotlin lambda to RxJava 3's Consumer so one class can serve many subscriptions, with
 * the integer variant fixed at construction choosing how each emitted value is handled. Variants 0
 * and 1 hand both the lambda and the value to a handle method on one of two side-view types, and
 * every other number, listed or not, calls the lambda directly.
 */
package kr.co.obdafen.ebook.common

// variant selects the call site this adapter was created for
class LambdaConsumer(
    val variant: Int,
    val function: (Any?) -> Any?
): io.reactivex.rxjava3.functions.Consumer<Any?> {
    /**
     * The lambda's return value is dropped in every branch, so only its side effects matter; an
     * exception it throws propagates out of accept.
     */
    override fun accept(value: Any?) {
        when (variant) {
            0 -> {
                val t = value
                // This class does not invoke the lambda itself here; whether and how it runs is up
                // to the handle method.
                BaseEBookSideViewMemoInitView.handle(function, t)
            }
            1 -> {
                val t = value
                BaseEBookSideViewSearchInitView.handle(function, t)
            }
            2 -> {
                val t = value
                function(t)
            }
            3 -> {
                val t = value
                function(t)
            }
            4 -> {
                val t = value
                function(t)
            }
            5 -> {
                val t = value
                function(t)
            }
            6 -> {
                val t = value
                function(t)
            }
            7 -> {
                val t = value
                function(t)
            }
            8 -> {
                val t = value
                function(t)
            }
            9 -> {
                val t = value
                function(t)
            }
            10 -> {
                val t = value
                function(t)
            }
            11 -> {
                val t = value
                function(t)
            }
            12 -> {
                val t = value
                function(t)
            }
            13 -> {
                val t = value
                function(t)
            }
            14 -> {
                val t = value
                function(t)
            }
            15 -> {
                val t = value
                function(t)
            }
            16 -> {
                val t = value
                function(t)
            }
            17 -> {
                val t = value
                function(t)
            }
            18 -> {
                val t = value
                function(t)
            }
            19 -> {
                val t = value
                function(t)
            }
            20 -> {
                val t = value
                function(t)
            }
            else -> {
                val t = value
                // Variants 2 to 20 and any unknown number all behave exactly like this branch.
                function(t)
            }
        }
    }

}
