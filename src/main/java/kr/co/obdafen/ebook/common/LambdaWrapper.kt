/*
 * Adapts one target to three callback interfaces: apply and test call it as a function, while
 * onValueSelected stores the picked int as the target figure's first palette colour.
 */
package kr.co.obdafen.ebook.common

import app.functional.Mapper
import app.functional.Matcher2
import app.ui.picker.IntCallback

class LambdaWrapper(val type: Int, val target: Any) : Mapper<Any?, Any?>, Matcher2<Any?>, IntCallback {
    // every wrapped lambda simply forwards its argument to the held function
    override fun apply(o: Any?): Any? {
        return (target as (Any?) -> Any?).invoke(o)
    }

    override fun test(o: Any?): Boolean {
        // The function's result must be a non-null Boolean, or this cast throws.
        return (target as (Any?) -> Any?).invoke(o) as Boolean
    }

    override fun onValueSelected(i: Int) {
        with((target as BaseToolbarPopupViewFigure).figureInfo!!) {
            paletteColor[0] = i
        }
        (target as BaseToolbarPopupViewFigure).notifyFigureChanged()
    }
}
