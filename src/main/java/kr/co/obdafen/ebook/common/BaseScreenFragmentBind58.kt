/*
 * Projects app state into a pair of its removeKey flag and its current ebook info.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

internal object BaseScreenFragmentBind58 : (AppReactor.AppState) -> Pair<Boolean,EbookInfo> {
    override fun invoke(it: AppReactor.AppState): Pair<Boolean,EbookInfo> {
        return Pair(it.removeKey, it.ebookInfo)
    }
}
