/*
 * Screen fragment with no initial URL and no action bar that, on each start, pushes the stored
 * login and the stored PLAN-type ebook into the reactor. When an ebook is handed in, it is opened
 * off the main thread and passed to the ebook view, unless it is already the one shown.
 */
package kr.co.obdafen.ebook.ui.lrnplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.concurrent.thread
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo

class PlanmtrFragment : BaseScreenFragment() {
    override fun getInitialUrl(): String? {
        return null
    }

    override fun showsActionBar(): Boolean {
        return false
    }

    /**
     * Empty defaults stand in when nothing is stored, so both actions are always sent.
     */
    override fun refreshOnStart() {
        super.refreshOnStart()
        reactor.action.accept(
            AppReactor.AppAction.LoginInfoAction(
                UserInfo.load() ?: UserInfo()
            )
        )

        reactor.action.accept(
            AppReactor.AppAction.EbookViewAction(
                EbookInfo.loadData(EbookInfo.CntntsType.PLAN.nm) ?: EbookInfo()
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_planmtr, parent, false)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Progress is shown whenever the content is hidden.
        setProgressVisible(!visible)
    }

    override fun showContent() {
        super.showContent()
    }

    override fun hideContent() {
        super.hideContent()
    }

    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        // Returns early when isSameEbook reports the same book, so no reopen happens.
        if (isSameEbook(ebookInfo)) {
            // Nothing to reopen
            return
        }

        thread {
            val ebook = Mcm.openEbook(ebookInfo)
            // A failed open clears the progress and asks for a UI refresh instead of loading.
            if (ebook == null) {
                setProgressVisible(false)
                notifyUiRefresh()
            } else {
                ebookView?.loadEbook(ebook)
            }
        }
    }
}
