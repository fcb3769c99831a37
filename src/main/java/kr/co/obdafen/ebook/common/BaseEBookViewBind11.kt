/*
 * Writes a subtitle into the tvSubTitle text of a weakly held view, and does nothing if that view
 * is gone.
 */
package kr.co.obdafen.ebook.common

class BaseEBookViewBind11 :
    (String) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(subTitle: String) {
        weakthis.getValue()?.run {
            tvSubTitle.run { text = subTitle }
        }
    }
}
