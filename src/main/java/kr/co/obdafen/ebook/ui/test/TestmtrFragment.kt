package kr.co.obdafen.ebook.ui.test

import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.ui.library.TchmtrFragment

/** The 평가 교재 screen: the stored test paper chosen on the test tab, in the textbook reader. */
open class TestmtrFragment : TchmtrFragment() {
    override val cntntsType = EbookInfo.CntntsType.TEST.nm
}
