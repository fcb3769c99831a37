/*
 * Forwards each loading-end flag, unchanged, to the weakly held fragment's visibility change
 * callback.
 */
package kr.co.obdafen.ebook.common

internal class LoadingEndHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (Boolean) -> Unit {
    override fun invoke(loadingEnd:Boolean) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            onVisibilityChanged(loadingEnd)
        }
    }
}
