/*
 * Handles SET_SCREEN_UI actions that carry a backHide parameter. It posts a SubBackButtonRunnable
 * to the weakly held view, with that parameter as the hide flag.
 */
package kr.co.obdafen.ebook.common

class BaseEBookViewAddWebView6 :
    (ScreenAction) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(javascript: ScreenAction) {
        weakthis.getValue()?.takeIf {
            // Null params, or params without the key, make the check false.
            javascript.actionName == ScreenAction.SET_SCREEN_UI.actionName && javascript.params?.containsKey("backHide") ?: false
        }?.let {
            // The backHide value must be a Boolean, or the cast throws.
            it.post(SubBackButtonRunnable(view = it, javascript = javascript, hide = javascript.params?.get("backHide") as Boolean))
        }
    }
}
