/*
 * Loads ebook info for the guide book number as EBOOK content and saves it to the fragment; if the
 * load returns null, nothing is saved.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo

internal class BaseScreenFragmentShowToolTipView1(val fragment: BaseScreenFragment) : (() -> Unit) {
    override fun invoke() {
        EbookInfo.loadFile(
            Mcm.GUIDEBOOK_NO,
            EbookInfo.CntntsType.EBOOK.nm
        )?.let {
            fragment.saveEbookInfo(it)
        }
    }
}
