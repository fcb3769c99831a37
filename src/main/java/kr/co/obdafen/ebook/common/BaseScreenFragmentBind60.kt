/*
 * Removes the key of the paired ebook info, if it has one, and only while the weakly held fragment
 * is still alive; the Boolean half is ignored.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

internal class BaseScreenFragmentBind60(val weakThis: WeakHolder<BaseScreenFragment>) : (Pair<Boolean,EbookInfo>) -> Unit {
    override fun invoke(value: Pair<Boolean,EbookInfo>) {
        val current by weakThis
        if (current != null) {
            val ebookInfo = value.second
            ebookInfo.key()?.let { key ->
                key.remove()
            }
        }
    }
}
