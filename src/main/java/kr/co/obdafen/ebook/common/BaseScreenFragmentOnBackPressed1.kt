package kr.co.obdafen.ebook.common

internal class BaseScreenFragmentOnBackPressed1(val fragment: BaseScreenFragment) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The Boolean is ignored; nothing runs if the fragment is detached.
        fragment.activity?.runOnUiThread {
            try {
                // Drop this fragment's callback so the dispatcher falls through to the default back handling.
                fragment.backStackListener?.remove()
                // Must follow the removal, or this fragment's own callback would take the press
                // again.
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            } catch ( e: Exception) {}
        }
    }
}
