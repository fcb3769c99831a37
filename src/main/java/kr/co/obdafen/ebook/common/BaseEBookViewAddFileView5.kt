/*
 * Reloads the file list of a weakly held view when invoked.
 */
package kr.co.obdafen.ebook.common

class BaseEBookViewAddFileView5 :
    (Boolean) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(reload: Boolean) {
        weakthis.getValue()?.run {
            // reloadList always gets true, whatever flag was passed in; a missing view or file
            // list skips the call.
            file
        }?.reloadList(true)
    }

}
