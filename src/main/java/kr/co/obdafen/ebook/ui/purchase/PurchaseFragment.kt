/*
 * Shows the purchase web page built from the stored user and this device's id, and turns an ebook
 * chosen there into a confirm dialog followed by a background download. saveEbookInfo picks update
 * or download wording, then passes the ebook to Mcm.confirm wrapped in a TaskRunnable2. The
 * companion downloadEbookFile does the download: it merges the ebook with any cached copy, saves
 * the result only when it changed, and offers a reload or a jump to the library. Each start pushes
 * login info and an empty ebook into the reactor and syncs user data.
 */
package kr.co.obdafen.ebook.ui.purchase

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dialog.ConfirmDialogData
import kotlin.concurrent.thread
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.OffLineView
import kr.co.obdafen.ebook.common.TaskRunnable2
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.ui.MainActivity

class PurchaseFragment : BaseScreenFragment() {

    companion object {
        const val REQUEST_CODE = 0

        /**
         * The fragment must be attached here, because context!! throws otherwise.
         */
        fun downloadEbookFile(ebookInfo: EbookInfo, fragment: PurchaseFragment) {
            Mcm.loadStart(
                fragment.context!!.getString(
                    R.string.base_purchase_fragment_download_ready,
                    ebookInfo.cntntsNm
                )
            )

            // If a cached copy exists, it is updated with the incoming info and becomes the
            // download base; otherwise the incoming info is downloaded as it is.
            val cachedEbook = EbookInfo.loadFile(ebookInfo.cntntsNo, ebookInfo.cntntsType)
            var originalEbook = cachedEbook ?: ebookInfo
            cachedEbook?.update(ebookInfo)
            thread {
                val newEbook = Mcm.downloadEbook(originalEbook)
                // Nothing is saved on a null (failed) result or when the result equals the base by
                // equals.
                if (newEbook != null && newEbook != originalEbook) {
                    // Save only when something is new
                    newEbook.saveFile()
                }

                // If the fragment has lost its activity by now, this block and loadEnd do not run.
                fragment.activity?.runOnUiThread {
                    Mcm.loadEnd()
                    // A failed download ends the loading state without showing any dialog.
                    if (newEbook != null) {
                        AlertDialog.Builder(fragment.context)
                            .setTitle(fragment.resources.getString(R.string.alert))
                            .setMessage(fragment.resources.getString(R.string.base_purchase_fragment_download_done))
                            .setCancelable(false)
                            .setPositiveButton(
                                R.string.base_dialog_cancel,
                                PurchaseDialogListener(fragment)
                            )
                            .setNeutralButton(
                                R.string.base_purchase_fragment_download_done_ok,
                                PurchaseDialogListener(fragment)
                            )
                            .show()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        state: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_purchase, parent, false)
        offLineView = view.findViewById<OffLineView>(R.id.fragment_offline)
            ?.apply { setMessageTextId(R.string.title_purchase) }
        // Progress stays visible while the app is offline.
        setProgressVisible(!AppReactor.AppState.isOnline)
        return view
    }

    override fun onTitleViewReady(view: TextView) {
        view.setText(R.string.title_purchase)
    }

    override fun onTabSelected(selectedItemId: Int) {
        (requireActivity() as MainActivity).updateBadge(selectedItemId)
    }

    override fun bind(reactor: AppReactor) {
        super.bind(reactor)
    }


    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        // Whether the first PDF file already exists decides between update and download wording.
        val update = DataUtils.fileExists(ebookInfo.pathPdf1())
        var title = context!!.getString(
            if (update) R.string.base_purchase_fragment_update_title
            else R.string.base_purchase_fragment_download_title
        )
        var message = context!!.getString(
            if (update) R.string.base_purchase_fragment_update_message
            else R.string.base_purchase_fragment_download_message
        )
        Mcm.confirm(
            ConfirmDialogData(
                title,
                message,
                TaskRunnable2(3, this, ebookInfo)
            )
        )
    }

    override fun getInitialUrl(): String? {
        // A missing stored login becomes an empty UserInfo, which is also pushed to the reactor
        // before the URL is built.
        var loginInfo = UserInfo.load()
        if (loginInfo == null) {
            loginInfo = UserInfo()
            reactor.action.accept(
                AppReactor.AppAction.LoginInfoAction(
                    loginInfo
                )
            )
        }
        val url = Link.PURCHASE.linkUrlPurchase(loginInfo, Mcm.deviceInfo.deviceId)
        return url
    }

    override fun refreshOnStart() {
        super.refreshOnStart()

        reactor.action.accept(
            AppReactor.AppAction.LoginInfoAction(
                UserInfo.load() ?: UserInfo()
            )
        )
        // An empty EbookInfo is pushed here, whereas the plan screen loads a stored one.
        reactor.action.accept(AppReactor.AppAction.EbookViewAction(EbookInfo()))
        syncUserData()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        val loading = !visible
        // The loading state only reaches the host when it is a MainActivity; otherwise visibility
        // changes are ignored.
        if (activity is MainActivity) {
            (activity as MainActivity).setLoading(loading, true)
        }
    }

    override fun showContent() {
        super.showContent()
    }

    override fun hideContent() {
        super.hideContent()
    }

    override fun onNavItemClick(id: Int) {
        super.onNavItemClick(id)
    }

}
