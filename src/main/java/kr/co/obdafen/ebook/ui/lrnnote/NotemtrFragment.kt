/*
 * A screen fragment for note material. On each start it pushes the stored login info and the
 * stored note-type ebook info into the reactor. When it is given ebook info that differs from the
 * current one, it opens that ebook on a background thread. A failed open hides progress and
 * requests a UI refresh. A successful open hands the ebook to the ebook view.
 */
package kr.co.obdafen.ebook.ui.lrnnote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor.AppAction
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo

class NotemtrFragment : BaseScreenFragment() {
    override fun getInitialUrl(): String? {
        return null
    }

    override fun showsActionBar(): Boolean {
        return false
    }

    override fun refreshOnStart() {
        super.refreshOnStart()
        // A missing stored user or ebook falls back to a default instance, so both actions are
        // always sent.
        val userInfo = UserInfo.load() ?: UserInfo()
        reactor.action.accept(AppAction.LoginInfoAction(userInfo))
        val ebookInfo = EbookInfo.loadData(EbookInfo.CntntsType.NOTE.nm) ?: EbookInfo()
        reactor.action.accept(AppAction.EbookViewAction(ebookInfo))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_notemtr, container, false)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Progress shows while the fragment is not visible and clears once it becomes visible.
        setProgressVisible(!visible)
    }

    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        if (isSameEbook(ebookInfo)) return
        // Open the ebook off the UI thread
        Thread {
            val ebook = Mcm.openEbook(ebookInfo)
            if (ebook == null) {
                setProgressVisible(false)
                notifyUiRefresh()
            } else {
                // If ebookView is null, the opened ebook is not loaded anywhere.
                this.ebookView?.loadEbook(ebook)
            }
        }.start()
    }

    override fun showContent() {
        super.showContent()
    }

    override fun hideContent() {
        super.hideContent()
    }
}
