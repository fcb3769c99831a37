/*
 * Calls searchQesitm on a weakly held view for editor events whose type is 3; events of any other
 * type are ignored.
 */
package kr.co.obdafen.ebook.common

import editor.Event

class BaseEBookViewBind20 :
    (Event) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(event: Event) {
        weakthis.getValue()?.also { view ->
            event.takeIf {
                it.type == 3
            }?.also {
                view.searchQesitm()
            }
        }
    }

}
