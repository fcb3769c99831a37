package kr.co.obdafen.ebook.common

class FragmentBackRunnable(private val fragment: BaseScreenFragment, private val kind: Int): Runnable {

    override fun run() {
        // 0 uses BackPressedAction; others use the attached activity's back press.
        when (kind) {
            0 ->
                BackPressedAction.perform(fragment)
            else ->
                fragment.activity?.run { onBackPressed() }
        }
    }
}

/** The back press a screen hands on to the activity once it has nothing of its own to close. */
object BackPressedAction {
    fun perform(fragment: BaseScreenFragment) = BaseScreenFragmentOnBackPressed1(fragment).invoke(true)
}
