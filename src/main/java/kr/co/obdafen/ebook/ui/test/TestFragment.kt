package kr.co.obdafen.ebook.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import dialog.ConfirmDialogData
import kotlin.concurrent.thread
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.OffLineView
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo

/**
 * The 평가 탭 screen: the question bank's test page (Link.TEST) for the logged-in user, in the
 * screen's web view; offline it shows the offline view. A paper the page links is downloaded (once
 * the user agrees) and opens in the paper reader (TestmtrFragment).
 */
open class TestFragment : BaseScreenFragment() {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_test, container, false)
        offLineView = view.findViewById<OffLineView>(R.id.fragment_offline)?.apply { setMessageTextId(R.string.title_test) }
        setProgressVisible(!AppReactor.AppState.isOnline)
        return view
    }

    override fun onTitleViewReady(titleView: TextView) {
        titleView.setText(R.string.title_test)
    }

    override fun getInitialUrl(): String? = Link.TEST.linkUrl(UserInfo.load() ?: UserInfo())

    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        // A stored paper opens in the reader; another is offered for download first.
        if (DataUtils.fileExists(ebookInfo.pathPdf1())) {
            super.saveEbookInfo(ebookInfo)
            setMainChromeVisible(true)
            findNavController().navigate(R.id.action_navigation_test_to_testmtrFragment)
            return
        }
        Mcm.confirm(
            ConfirmDialogData(
                getString(R.string.base_purchase_fragment_download_title),
                getString(R.string.base_purchase_fragment_download_message)
            ) { downloadPaper(ebookInfo) }
        )
    }

    /** Downloads the paper off the UI thread, then opens it; a refusal is told by the server's error. */
    private fun downloadPaper(ebookInfo: EbookInfo) {
        Mcm.loadStart(getString(R.string.base_purchase_fragment_download_ready, ebookInfo.cntntsNm))
        thread {
            val paper = Mcm.downloadEbook(ebookInfo)?.also { it.saveFile() }
            activity?.runOnUiThread {
                Mcm.loadEnd()
                paper?.let(::saveEbookInfo)
            }
        }
    }
}
