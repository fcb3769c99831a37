/*
 * Forwards download progress to the main activity's download view by posting a UiTask, so the
 * update runs on that view's UI thread.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.UiTask
import kr.co.obdafen.ebook.ui.MainActivity

internal class ProgressListener(private val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (Int) -> Unit {

    override fun invoke(progress:Int) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            (this.activity as? MainActivity)?.apply {
                downloadView?.post(UiTask(progress, 1, this))
            }
        }
    }
}
