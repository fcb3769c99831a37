/*
 * Builds an event-id handler over a weakly held fragment. It maps the back and title-bar view ids
 * to fragment calls and sends every other id to onNavItemClick. Nothing runs once the weak
 * reference has been cleared.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference
import android.view.View
import kr.co.obdafen.ebook.R

val BindLambda24 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { eventId: Int ->
        weakthis?.let { self ->
            when (eventId) {
                R.id.base_ebook_view_back, R.id.fragment_title_view_back -> {
                    // Follows the same path as BackPressCallback: if the fragment does not consume
                    // the press, the listener is removed and the activity's dispatcher takes the
                    // press.
                    if (!self.handleBackPress()) {
                        try {
                            self.backStackListener?.remove()
                            self.requireActivity().onBackPressedDispatcher.onBackPressed()
                        } catch (e: Exception) {}
                    }
                }
                R.id.fragment_title_view_close -> {
                    self.onRefresh()
                }
                R.id.fragment_title_view_edit -> {
                    // Edit and edit-done swap the visibility of the two buttons, and a null button
                    // is skipped.
                    self.editButton?.let { it.visibility = View.INVISIBLE }
                    self.editDoneButton?.let { it.visibility = View.VISIBLE }
                    self.onHidden()
                }
                R.id.fragment_title_view_edit_done -> {
                    self.editButton?.let { it.visibility = View.VISIBLE }
                    self.editDoneButton?.let { it.visibility = View.INVISIBLE }
                    self.onReset()
                }
                R.id.fragment_title_view_setting -> {
                    self.navigateToSettings()
                }
                else -> {
                    // Any id not matched above goes to onNavItemClick.
                    self.onNavItemClick(eventId)
                }
            }
        }
    }
}
