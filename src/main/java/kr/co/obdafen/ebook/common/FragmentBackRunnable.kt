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
