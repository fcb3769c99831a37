/*
 * Keeps only events whose hash equals this popup's hashCode and whose id is nonzero; (hash, 0) is
 * dropped.
 */
package kr.co.obdafen.ebook.common

import kotlin.jvm.internal.Lambda

internal class BaseToolbarPopupViewPenBind2(private val pen: BaseToolbarPopupViewPen) : Lambda<Boolean>(1), Function1<Pair<Int, Int>, Boolean> {
    override fun invoke(pair: Pair<Int, Int>): Boolean {
        return pair.first == pen.hashCode() && pair.second != 0
    }
}
