/*
 * Returns the Boolean half of a flag and ebook-info pair, ignoring the ebook info.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

internal object BaseScreenFragmentBind62 : (Pair<Boolean,EbookInfo>) -> Boolean {
    override fun invoke(it: Pair<Boolean,EbookInfo>): Boolean {
        return it.first
    }
}
