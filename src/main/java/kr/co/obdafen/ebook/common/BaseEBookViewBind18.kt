/*
 * On each event it calls updateToolbarPosition on a weakly held view; the event itself is not
 * read.
 */
package kr.co.obdafen.ebook.common

import event.Event

class BaseEBookViewBind18 :
    (Event) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(event: Event) {
        weakthis.getValue()?.updateToolbarPosition()
    }
}
