/*
 * Entry screen that sets up storage and reader-library flags, listens for connectivity changes
 * while it exists, clears cookies when the login page has no "srm" cookie, and opens the splash
 * screen unless it was reached through logout. The splash result callback ends the activity when
 * no storage folder exists afterwards.
 */
package kr.co.obdafen.ebook

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.result.contract.ActivityResultContracts
import kr.co.obdafen.ebook.common.NavigationActivity
import kr.co.obdafen.ebook.common.NetworkReceiver
import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import udk.android.reader.env.LibConfiguration

class LoginActivity : NavigationActivity() {
    private val networkReceiver = NetworkReceiver()
    // The storage notice (splash): closed with no storage folder chosen (deny), the app ends.
    private val splash = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (!DataStorage.isRootDirExist()) finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        DataStorage.init(this)
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the two calls must stay paired;
        // unregistering a receiver that was never registered throws.
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        Mcm.checkPhone(this)

        LibConfiguration.USE_PAGE_TRANSFORM = true
        LibConfiguration.USE_NOVIEW_LIBRARY = true

        val loginInfoUrl = Link.LOGIN.getUrl()
        // A null result (no cookies) and any exception both become "", which then leads to the
        // cookie removal below.
        val cookie = try {
            CookieManager.getInstance().getCookie(loginInfoUrl) ?: ""
        } catch (_: Exception) {
            ""
        }

        // srm 쿠키가 없으면 쿠키 삭제
        if (cookie.contains("srm") != true) {
            Mcm.removeCookies(this)
        }

        // 로그아웃으로 호출된 경우가 아니면 스플래시 화면 시작.
        if (intent?.getBooleanExtra("extra_from_logout", false) != true) {
            val intent = Intent(this, SplashActivity::class.java)
            splash.launch(intent)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on first creation.
        Mcm.checkDeviceRooted(this)
    }

    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
