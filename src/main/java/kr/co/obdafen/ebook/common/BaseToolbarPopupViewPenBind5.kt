/*
 * Passes toolbar updates marked 0 or marked with this popup's view id; another popup's id is
 * dropped.
 */
package kr.co.obdafen.ebook.common

import kotlin.jvm.internal.Lambda
import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal class BaseToolbarPopupViewPenBind5(private val pen: BaseToolbarPopupViewPen) : Lambda<Boolean>(1), Function1<Pair<Int, ToolbarInfo?>, Boolean> {
    override fun invoke(pair: Pair<Int, ToolbarInfo?>): Boolean {
        return pair.first == 0 || pair.first == pen.id
    }
}
