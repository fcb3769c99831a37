/*
 * Shows each message as a toast through the weakly held fragment's context, but only while the
 * fragment has a web view or a file view.
 */
package kr.co.obdafen.ebook.common

import extensions.showToast

internal class ToastHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (String) -> Unit {
    override fun invoke(message:String) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            // Both branches act the same. With neither view present, or with no context, the
            // message is dropped.
            when {
                webView != null -> {
                    this.context?.apply {
                        this.showToast(message)
                    }
                }
                fileView != null -> {
                    this.context?.apply {
                        this.showToast(message)
                    }
                }
            }
        }
    }
}
