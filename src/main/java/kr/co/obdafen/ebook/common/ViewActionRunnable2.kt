/*
 * Runs one view update chosen by action. Each branch casts target to the class it needs, so every
 * action value must come with a matching view.
 */
package kr.co.obdafen.ebook.common

import android.view.KeyEvent

class ViewActionRunnable2(private val target: KeyEvent.Callback, private val action: Int): Runnable {

    override fun run() {
        // Values 0 to 3 pick the first four branches, and any other value refreshes a
        // CalendarView.
        when (action) {
            0 ->
                (target as BaseEBookView).run {
                    // Layout params are updated before the toolbar position, then the toolbar
                    // state is set to 0.
                    updateLayoutParams()
                    updateToolbarPosition()
                    toolbarView?.updateState(0)
                }
            1 ->
                BaseFileView.applyListStyle(target as BaseFileView)
            2 ->
                (target as MemoDialog).run {
                    binding.inputEdit.requestFocus()
                }
            3 ->
                BasePDFView.ensureDoublePage(target as BasePDFView)
            else ->
                (target as CalendarView).refresh()
        }
    }
}
