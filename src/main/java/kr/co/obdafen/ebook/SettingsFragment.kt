/*
 * Settings screen that shows the logged-in account, the mobile-data checkbox, the app version and
 * storage figures, and sends its buttons to an embedded web view, external intents or a logout
 * confirmation. bind wires the checkbox and the buttons to the reactor. hideContent and
 * showContent redraw the login block, and hideContent also starts a background version check whose
 * result reaches onActionId, which enables or disables the version button. While the link web view
 * is shown, it takes back presses: it steps back through its history, or else it clears itself and
 * hides.
 */
package kr.co.obdafen.ebook

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding4.widget.checkedChanges
import extensions.showMessage
import io.reactivex.rxjava3.kotlin.addTo
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.TaskRunnable
import kr.co.obdafen.ebook.common.WeakReferenceDelegate
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.data.model.UserInfo

class SettingsFragment : BaseScreenFragment() {

    companion object {
        /**
         * Used whenever the lowercased site name is null or not a key of idIcons.
         */
        val defaultIdIcon = R.drawable.fragment_settings_id_icon_ebs
        /**
         * Keys are lowercase because bindLoginInfo lowercases siteNm before lookup, so "Naver"
         * finds the "naver" icon.
         */
        val idIcons = hashMapOf(
            "apple" to R.drawable.fragment_settings_id_icon_apple,
            "naver" to R.drawable.fragment_settings_id_icon_naver,
            "kakao" to R.drawable.fragment_settings_id_icon_kakao,
            "facebook" to R.drawable.fragment_settings_id_icon_facebook,
            "google" to R.drawable.fragment_settings_id_icon_google
        )

        /**
         * Static, so it works on any inflated settings view. A null view does nothing, and
         * UserInfo is loaded fresh on each call.
         */
        fun bindLoginInfo(view: View?) {
            view?.let {
                val userInfo = UserInfo.load()
                val typeView = it.findViewById<ImageView>(R.id.fragment_settings_id_type)
                val idView = it.findViewById<TextView>(R.id.fragment_settings_id)
                val subView = it.findViewById<TextView>(R.id.fragment_settings_id_sub)
                val accountView = it.findViewById<TextView>(R.id.fragment_settings_id_account)
                val buttonView = it.findViewById<Button>(R.id.fragment_settings_loginout)

                // A missing UserInfo and a missing userNm both count as logged out. The account
                // text view is not touched in this branch.
                if (userInfo?.userNm == null) {
                    typeView.visibility = View.GONE
                    idView.visibility = View.GONE
                    subView.setText(R.string.fragment_label_settings_please_login)
                    buttonView.setBackgroundResource(R.drawable.selector_setting_login)
                    buttonView.setText(R.string.fragment_label_login)
                } else {
                    val key = userInfo.siteNm?.lowercase()
                    // For a null key, containsKey is false, so the default icon is used. Either
                    // branch yields a non-null resource id.
                    val iconRes = if (idIcons.containsKey(key)) idIcons[key]
                    else defaultIdIcon
                    typeView.setImageResource(iconRes!!)
                    idView.text = userInfo.userNm
                    idView.visibility = View.VISIBLE
                    subView.setText(R.string.fragment_label_settings_login_name)
                    // If decryption throws, the raw hash is shown instead, wrapped in parentheses.
                    val accountName = try {
                        DataUtils.decryptAes(userInfo.userHash)
                    } catch (e: Exception) {
                        userInfo.userHash
                    }
                    accountView.text = "($accountName)"
                    buttonView.setBackgroundResource(R.drawable.selector_setting_logout)
                    buttonView.setText(R.string.fragment_label_logout)
                }
            }
        }
    }

    override fun bind(reactor: AppReactor) {
        super.bind(reactor)

        // The checkbox callback only saves while weakthis still yields a value.
        val weakthis by WeakReferenceDelegate(this)
        // RxBinding's checkedChanges emits the current state on subscribe, so binding saves the
        // present setting once right away.
        view?.findViewById<CheckBox>(R.id.fragment_settings_use_data)?.let { checkBox ->
            checkBox.checkedChanges().subscribe(ForwardConsumer<Boolean>(0) { isChecked ->
                weakthis?.let { _ ->
                    UserInfo.load()?.let { userInfo ->
                        Mcm.appSetInfo?.let { appSetInfo ->
                            appSetInfo.apply {
                                // The checkbox meaning is inverted: checked means mobile data is
                                // allowed, so wifiOnly becomes false. Nothing is saved if there is
                                // no user or no appSetInfo.
                                wifiOnly = !isChecked
                                save(userInfo.userHash)
                            }
                        }
                    }
                }
            }).addTo(disposables)
        }
        // The eight ids bound here are exactly the ones onNavItemClick branches on.
        bindButton(R.id.fragment_settings_loginout, reactor)
        bindButton(R.id.fragment_settings_go_notice, reactor)
        bindButton(R.id.fragment_settings_go_test, reactor)
        bindButton(R.id.fragment_settings_go_answer, reactor)
        bindButton(R.id.fragment_settings_go_terms, reactor)
        bindButton(R.id.fragment_settings_go_privacy, reactor)
        bindButton(R.id.fragment_settings_version, reactor)
        bindButton(R.id.fragment_settings_cs, reactor)
    }

    fun handlesOwnBack() = isWebViewShown()

    /**
     * Acts only when a back-stack listener exists: it removes the listener first, then asks the
     * activity to go back.
     */
    override fun onRefresh() {
        backStackListener?.let {
            it.remove()
            requireActivity().onBackPressed()
        }
    }

    override fun refreshOnStart() {
        super.refreshOnStart()
        refreshUserState()
        checkLoginAsync(null)
    }

    override fun onNoticeCountLoaded(noticeCount: NoticeCount) {
        // Posts the handling to the UI thread with tag 1 and the loaded count.
        activity?.runOnUiThread(app.dispatch.DispatchRunnable(1, this, noticeCount))
    }

    override fun hideContent() {
        view?.let {
            bindLoginInfo(it)
        }
        // Only hideContent starts the version check. showContent just redraws the login block.
        checkAppVersion()
    }

    override fun showContent() {
        view?.let {
            bindLoginInfo(it)
        }
    }

    override fun onTitleViewReady(view: TextView) {
        view.setText(R.string.fragment_label_settings)
    }

    // The check runs without a callback, so the server's build number comes back as the state's
    // actionId (onActionId).
    override fun checkAppVersion() {
        // Each call starts a new thread. With no callback, the result comes back through
        // onActionId.
        Thread(TaskRunnable(1, null, this)).start()
    }

    override fun onActionId(id: Int) {
        view?.findViewById<Button>(R.id.fragment_settings_version)?.let {
            // Enabled only above 39. For example, 40 enables the button, while 39 or 0 disables
            // it.
            it.isEnabled = id > 39
        }
    }

    override fun handleBackPress(): Boolean {
        // Returns true whenever the link view is shown, so the super handler never sees that
        // press.
        if (isWebViewShown()) {
            if (isWebViewShown()) {
                webView?.let { webView ->
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        webView.clearCache(true)
                        webView.clearHistory()
                        webView.attech("about:blank", true)
                        webView.visibility = View.GONE
                        setBackButtonVisible(false)
                        refreshUserState()
                    }
                }
            }
            return true
        }
        return super.handleBackPress()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The settings title button is made INVISIBLE, which keeps its layout space, unlike GONE.
        // The close button is shown.
        val rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        rootView.let {
            val titleSetting = it.findViewById<ImageButton>(R.id.fragment_title_view_setting)
            titleSetting.visibility = View.INVISIBLE
            val titleExit = it.findViewById<ImageButton>(R.id.fragment_title_view_close)
            titleExit.visibility = View.VISIBLE

            bindLoginInfo(it)
            Mcm.appSetInfo?.let { appSetInfo ->
                val checkBox = it.findViewById<CheckBox>(R.id.fragment_settings_use_data)
                // The checkbox shows the inverse of wifiOnly. If appSetInfo is null, it keeps the
                // layout's default.
                checkBox.isChecked = !(appSetInfo.wifiOnly)
            }
            val appVersion = resources.getString(R.string.fragment_label_settings_app_version_value, "1.0.29")
            val appVersionView = it.findViewById<TextView>(R.id.fragment_label_settings_app_version_value)
            appVersionView.text = appVersion

            // The figures come from StatFs on the data directory. Total is blockCount × blockSize.
            val stat = StatFs(Environment.getDataDirectory().path)
            val totalVolume = DataUtils.formatFileSize(stat.blockCountLong * stat.blockSizeLong)
            // Despite its name, this holds total minus available bytes. For example, 64 GB total
            // with 20 GB available shows 44 GB as the first format argument.
            val freeVolume = DataUtils.formatFileSize(stat.blockCountLong * stat.blockSizeLong - FileStorage.getAvailableStorageBytes())
            val volume = resources.getString(R.string.fragment_label_settings_app_volume_value, freeVolume, totalVolume)
            val volumeView = it.findViewById<TextView>(R.id.fragment_settings_volume_value)
            volumeView.text = volume
        }
        return rootView
    }

    override fun onNavItemClick(id: Int) {
        // UserInfo is loaded once per click. Answer, notice and test need a user and a connection,
        // while privacy and terms need only a connection.
        val userInfo = UserInfo.load()
        when (id) {
            R.id.fragment_settings_go_answer -> {
                if (userInfo != null && isOnlineOrNotify()) {
                    openLink(Link.ANSWER)
                    // Recorded under the user's hash right after openLink, whether or not a URL
                    // was actually resolved.
                    Mcm.appSetInfo?.enterAnswer(userInfo.userHash)
                }
            }
            R.id.fragment_settings_go_notice -> {
                if (userInfo != null && isOnlineOrNotify()) {
                    openLink(Link.NOTICE)
                    Mcm.appSetInfo?.enterNotice(userInfo.userHash)
                }
            }
            R.id.fragment_settings_go_privacy -> {
                if (isOnlineOrNotify()) {
                    openLink(Link.PRIVACY)
                }
            }
            R.id.fragment_settings_go_terms -> {
                if (isOnlineOrNotify()) {
                    openLink(Link.STIPULATION)
                }
            }
            R.id.fragment_settings_go_test -> {
                if (userInfo != null && isOnlineOrNotify()) {
                    openLink(Link.CORRECT)
                    Mcm.appSetInfo?.enterCorrect(userInfo.userHash)
                }
            }
            R.id.fragment_settings_cs -> {
                // Any exception, such as having no app to handle the view intent, is swallowed
                // without feedback.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.broadcaster.example/customer")
                    startActivity(intent)
                } catch (e: Exception) {}
            }
            R.id.fragment_settings_loginout -> {
                // Only the positive button has a listener: code 0 sends the logout action through
                // the reactor. The neutral button just dismisses the dialog.
                AlertDialog.Builder(context).apply {
                    setTitle("로그아웃")
                    setMessage("로그아웃하시겠습니까?")
                    setPositiveButton(R.string.base_dialog_ok, DialogClickListener(0, this@SettingsFragment))
                    setNeutralButton(R.string.base_dialog_cancel, null)
                }.show()
            }
            R.id.fragment_settings_version -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The intent uses the market scheme with this app's package name. context!!
                    // throws if the fragment is detached.
                    intent.data = Uri.parse("market://details?id=${context!!.applicationContext.packageName}")
                    startActivity(intent)
                } catch (e: Exception) {}
            }
        }
    }

    fun isOnlineOrNotify(): Boolean {
        // When offline, it shows a message and returns false, so the caller skips opening the
        // link.
        return if (AppReactor.AppState.isOnline) true else {context!!.showMessage(getString(R.string.base_error_setting_go_webview_on_offline))
            false
        }
    }

    // The link web view counts as shown only while it is visible and the popup web view is not.
    fun isWebViewShown(): Boolean {
        return popupWebView?.visibility != View.VISIBLE && webView?.visibility == View.VISIBLE
    }

    fun openLink(link: Link) {
        // The back button is shown even when linkUrl returns null and no page is loaded.
        setBackButtonVisible(true)
        webView?.also { webView ->
            link.linkUrl(Mcm.userInfo)?.let {
                webView.attech(it, true)
                // The view is made visible only when it is not already counted as shown. If the
                // popup is visible, this also sets it visible.
                if (!isWebViewShown()) {
                    webView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun setImageVisibility(id: Int, visibility: Int) {
        view?.findViewById<ImageView>(id)?.let {
            // Any positive value shows the image, and zero or less hides it with GONE. So passing
            // View.VISIBLE (0) hides the image, while View.GONE (8) shows it.
            it.visibility = if (visibility > 0) View.VISIBLE else View.GONE
        }
    }
}
