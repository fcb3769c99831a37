/*
 * Sends each back press to the fragment's handleBackPress first; if it returns false, the callback
 * removes backStackListener, hands the press to the activity's dispatcher and ignores any
 * exception.
 */
package kr.co.obdafen.ebook.common

import androidx.activity.OnBackPressedCallback

class BackPressCallback(private val fragment: BaseScreenFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (!fragment.handleBackPress()) {
            try {
                fragment.backStackListener?.remove()
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            } catch (e: Exception) {
            }
        }
    }
}
