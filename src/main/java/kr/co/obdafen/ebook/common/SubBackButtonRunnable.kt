/*
 * Stores whether a side view's sub back button should show, found by the action's id.
 */
package kr.co.obdafen.ebook.common

class SubBackButtonRunnable(private val view: BaseEBookView, private val javascript: ScreenAction, private val hide: Boolean): Runnable {
    override fun run() {
        val visible = !hide
        val sideViewIndex = BaseEBookView.SIDE_VIEW_INDEX.fromValue(javascript.actionId)
        // If the action id has no side view entry, the run ends with nothing changed.
        val sideViewData = view.sideViews[sideViewIndex] ?: return
        sideViewData.subBackVisible = visible
        // Only the selected side view updates the on-screen button right away.
        if (view.selectedSideViewIndex == sideViewIndex) {
            view.setSubBackBtnVisible(visible)
        }
    }
}
