/*
 * Login screen built on BaseScreenFragment: a saved user is sent to the reactor right away, and
 * otherwise a progress indicator is shown while the web view handles login. getInitialUrl loads
 * two keys into process-wide holders, reading them from encrypted preferences or, on first use,
 * from assets. checkAppVersion either keeps a blocking update dialog open or loads the login URL
 * into the web view. Once user info arrives, it is saved, handed to Mcm.login, and the screen is
 * replaced by MainActivity.
 */
package kr.co.obdafen.ebook

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding4.view.clicks
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.WeakReferenceDelegate
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.DeviceInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.ui.MainActivity
import util.AppUtils

/**
 * 로그인처리
 */
class LoginFragment : BaseScreenFragment() {
    /**
     * Set in onCreateView; onReady and bind read it, so they must run after the view exists or the
     * lateinit access throws.
     */
    lateinit var homeBtn: TextView
    /**
     * Held so that checkAppVersion shows at most one update dialog and can dismiss it later when
     * the version check passes.
     */
    var alertDialog: AlertDialog? = null

    override fun onTitleViewReady(view: TextView) {
    }

    override fun onReady() {
        webView?.let { webView ->
            // 뒤로 갈 수 있을 때만 홈 버튼 표시.
            homeBtn.visibility = if (webView.canGoBack()) View.VISIBLE else View.GONE
        }
    }

    override fun showContent() {
        UserInfo.load()?.let { user ->
            val reactor = this.reactor
            reactor.action.accept(AppReactor.AppAction.LoginInfoAction(user))
        } ?: run {
            super.setProgressVisible(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // layout 설정.
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        homeBtn = view.findViewById(R.id.fragment_title_view_login_home)

        // 세팅 버튼 감춤 처리.
        view.findViewById<ImageButton>(R.id.fragment_title_view_setting).visibility = View.INVISIBLE

        // offline view 지정
        offLineView = view.findViewById(R.id.fragment_offline)

        offLineView?.let {
            // 메시지 설정, 서재 이동 버튼 감춤
            it.setMessageTextId(R.string.fragment_label_login)
            it.findViewById<Button>(R.id.offline_view_go_lib).visibility = View.GONE
        }

        return view
    }

    override fun bind(reactor: AppReactor) {
        super.bind(reactor)
        // A weak reference, so the click subscription does not keep the fragment alive; once it is
        // collected, taps do nothing.
        val weakthis: LoginFragment? by WeakReferenceDelegate(this)

        // 홈 버튼 클릭
        val disposable = homeBtn.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                weakthis?.let { origin ->
                    origin.webView?.let {
                        // The null return is ignored; the call is made only so that the keys are
                        // loaded before the page reloads.
                        origin.getInitialUrl()
                        origin.webView?.attech(null, true)
                    }
                }
            }
        disposables.add(disposable)
    }

    override fun getInitialUrl(): String? {
        // 이미 읽은 키가 있으면 건너뜀.
        if (AppUtils.ckeyBuffer?.isEmpty() != false) {
            val encryptedPref = createEncryptedPreferences()
            val encryptedCKey = encryptedPref.getString("CKey", "")
            if (!encryptedCKey.isNullOrEmpty()) {
                AppUtils.ckeyBuffer = encryptedCKey.toByteArray()
            } else {
                // Assets에서 읽어오기
                val assetKey = readAssetKey("ckey")
                // On first use the asset value is copied into encrypted preferences, so later
                // launches read the preferences instead of the asset.
                encryptedPref.edit {
                    putString("CKey", assetKey)
                }
                AppUtils.ckeyBuffer = assetKey.toByteArray()
            }
        }

        // 이미 읽은 키가 있으면 건너뜀.
        if (Mcm.deviceKey?.isNotEmpty() != true) {
            val encryptedPref = createEncryptedPreferences()
            val encryptedDKey = encryptedPref.getString("DKey", "")
            if (!encryptedDKey.isNullOrEmpty()) {
                // The device key holds the SHA-256 hash of the stored string's UTF-8 bytes, not
                // the string itself.
                Mcm.deviceKey = DataUtils.sha256(encryptedDKey.toByteArray())
            } else {
                // Assets에서 읽어오기
                val assetKey = readAssetKey("dkey")
                encryptedPref.edit {
                    putString("DKey", assetKey)
                }
                Mcm.deviceKey = DataUtils.sha256(assetKey.toByteArray())
            }
        }
        return null
    }

    override fun navigateToSettings() {
        val intent = Intent(context, MainActivity::class.java)
        activity?.startActivity(intent)
        activity?.finish()
    }

    /**
     * Reads the asset as UTF-8 text, treats that text as hex, decodes it to bytes, reads those
     * bytes as UTF-8 and trims the result; with no context it returns "".
     */
    fun readAssetKey(resourceName: String): String {
        val key = context?.assets?.open(resourceName)
        val assetKey = key?.use { it.readBytes() }?.toString(Charsets.UTF_8)
        return assetKey?.let { DataUtils.hexToBytes(it).toString(Charsets.UTF_8) }?.trim() ?: ""
    }

    fun createEncryptedPreferences(): EncryptedSharedPreferences {
        // Throws if the fragment is detached from its context.
        val masterKey = MasterKey.Builder(context!!)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // The same file name and schemes are used on every call, so both key reads and writes
        // reach the same store.
        return EncryptedSharedPreferences.create(
            context!!,
            "SecretSharedPref",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        ) as EncryptedSharedPreferences
    }

    /// 로그인성공
    override fun onUserInfoLoaded(userInfo: UserInfo) {
        // The user is saved and logged in before switching screens; finishing the activity removes
        // the login screen from the back stack.
        userInfo.save()

        Mcm.login(userInfo, context!!)

        val intent = Intent(context, MainActivity::class.java)
        activity?.startActivity(intent)
        activity?.finish()
    }

    override fun refreshOnStart() {
        super.refreshOnStart()
        // 유저 정보 리셋.
        val reactor = this.reactor
        // An empty UserInfo is dispatched to clear any user held by the reactor.
        reactor.action.accept(AppReactor.AppAction.LoginInfoAction(UserInfo()))
    }

    override fun checkAppVersion() {
        // The callback may arrive off the main thread, so dialog and web view work is posted to
        // the UI thread.
        fetchAppVersion { code ->
            activity?.runOnUiThread {
                // 서버 버전 코드가 39보다 크면 업데이트 안내
                if (code > 0 && code > 39) {
                    if (alertDialog == null) {
                        val builder = AlertDialog.Builder(context)
                        with(builder) {
                            setTitle(getString(R.string.alert))
                            setMessage(getString(R.string.base_error_app_version))
                            setPositiveButton(android.R.string.ok) { _, _ ->
                            }
                            setCancelable(false)
                        }
                        alertDialog = builder.create()
                        alertDialog!!.show()
                        val positive = alertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
                        // The button is taken after show(), because AlertDialog buttons exist only
                        // once the dialog is shown. Replacing its listener means tapping OK opens
                        // the store without closing the dialog, which also cannot be cancelled.
                        positive.setOnClickListener {
                            try {
                                val marketLaunch = Intent(Intent.ACTION_VIEW)
                                marketLaunch.data =
                                    Uri.parse("market://details?id=${context!!.applicationContext.packageName}")
                                startActivity(marketLaunch)
                            } catch (_: Exception) {
                            }
                        }
                    }
                } else {
                    // Clearing the field lets a later failed check show the dialog again.
                    alertDialog?.let {
                        it.dismiss()
                        alertDialog = null
                    }
                    webView?.let {
                        // The login URL is built from a new DeviceInfo on each successful check.
                        val loginUrl = Link.LOGIN.linkLogin(DeviceInfo())
                        it.attech(loginUrl)
                    }
                }
            }
        }
    }
}
