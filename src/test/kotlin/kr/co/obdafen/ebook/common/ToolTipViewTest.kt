/*
 * Checks that a ToolTipView built on the Robolectric application context sends clicks on its go
 * and close views to the callbacks set through setPositiveButton and setOnClose.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.view.View
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToolTipViewTest {
    @Test
    fun theGuideTooltipsButtonsRunTheirActions() {
        val context: Context = RuntimeEnvironment.getApplication()
        val tip = ToolTipView(context)
        // Each callback adds its own tag, so the list shows both which callback ran and in what
        // order.
        val ran = ArrayList<String>()
        tip.setPositiveButton { ran.add("go") }
        tip.setOnClose { ran.add("close") }

        tip.findViewById<View>(R.id.tool_tip_view_go).performClick()
        tip.findViewById<View>(R.id.tool_tip_view_close).performClick()

        // An exact list match also shows each click ran only its own callback, and ran it once.
        assertEquals(listOf("go", "close"), ran)
    }
}
