/*
 * For each tab index from 0 to lastIndex, restyles the side view's tab: the label shows only when
 * the tab is selected, side margins come from two visibility tables, and the background is white
 * or grey. It then shows or hides the matching side view.
 */
package kr.co.obdafen.ebook.common

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import kr.co.obdafen.ebook.R
import kotlin.math.roundToInt

class TabDividerUpdater(lastIndex: Int, tab: TabLayout.Tab?, sideView: BaseEBookSideView) : Runnable {
    val lastIndex: Int
    val sideView: BaseEBookSideView
    val tab: TabLayout.Tab?


    override fun run() {
        // A negative lastIndex skips all work, so a null tab is only dereferenced, and throws,
        // when there is at least one index.
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                val isSelected = i == tab!!.position
                // Each table row is indexed again by i below, so tab i reads only entry [i][i] of
                // each table.
                val vA = BaseEBookSideView.visibilityTableA[i]
                val vB = BaseEBookSideView.visibilityTableB[i]
                (sideView.tabLayout?.getChildAt(0) as LinearLayout)
                    .getChildAt(i).also { view ->
                        view as LinearLayout
                        view.findViewById<TextView>(R.id.base_ebook_side_view_tab_layout_text)
                            .visibility = if (isSelected) View.VISIBLE else View.GONE
                        (view.layoutParams as LinearLayout.LayoutParams).also { lp ->
                            lp.weight = 2.0f
                            lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                            // Half the divider dimension, rounded with ties upward: 5.0 gives 2.5
                            // and then 3.
                            val m = sideView.resources
                                .getDimension(R.dimen.base_ebook_side_view_tap_divider).div(2).roundToInt()
                            val sl = if (vA[i]) m else 0
                            val el = if (vB[i]) m else 0
                            lp.setMargins(sl, 0, el, 0)
                        }.also { view.layoutParams = it }
                        view.setBackgroundColor(if (isSelected) Color.WHITE else Color.parseColor("#EAEAEA"))
                    }
                sideView.tabLayout!!.requestLayout()
                sideView.setSideViewVisible(i, isSelected)
            }
        }
    }

    init {
        this.lastIndex = lastIndex
        this.tab = tab
        this.sideView = sideView
    }
}
