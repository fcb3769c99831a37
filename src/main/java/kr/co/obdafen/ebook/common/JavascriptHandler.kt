/*
 * Reacts to screen actions on the weakly held fragment, where only SET_SCREEN_UI can close the
 * popup web view.
 */
package kr.co.obdafen.ebook.common

internal class JavascriptHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (ScreenAction) -> Unit {
    override fun invoke(javascript:ScreenAction) {
        BaseScreenFragment.fromWeak(weakThis)?.apply {
            // Any other action name is ignored.
            if(javascript.actionName == ScreenAction.SET_SCREEN_UI.actionName) {
                javascript.params?:return
                // Null params or a missing windowClose key leave the popup as it is. Only a true
                // value hides it.
                if (!javascript.params.containsKey("windowClose")) return
                if(javascript.params["windowClose"] as Boolean)
                    hidePopupWebView()
            }
        }
    }
}
