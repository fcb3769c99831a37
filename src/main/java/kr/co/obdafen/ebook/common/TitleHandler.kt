package kr.co.obdafen.ebook.common

/**
 * Resolves the fragment and discards it; nothing else happens for each title.
 */
internal class TitleHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (String) -> Unit {
    override fun invoke(title:String) {
        // The title is not applied to the screen
        BaseScreenFragment.fromWeak(weakThis)
    }
}
