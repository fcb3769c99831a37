package kr.co.obdafen.ebook.common

import android.content.Intent
import kr.co.obdafen.ebook.LoginActivity
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.ui.MainActivity

internal class BaseScreenFragmentLogout11(val fragment: BaseScreenFragment, val weakThis: WeakReferenceDelegate<BaseScreenFragment>) : (() -> Unit) {
    override fun invoke() {
        // Logout comes first, so it still happens if the navigation below throws.
        Mcm.logout()
        try {
            // MainActivity is closed for a flagged login screen; elsewhere the fragment, if alive,
            // goes to settings. A screen closed while its alert was up (settings, after a page's
            // logout link) has no activity left: the screen shown now gives it.
            val host = fragment.activity ?: BaseScreenFragment.activeInstance?.activity
            if (host is MainActivity) {
                host.finish()
                val it = Intent(host, LoginActivity::class.java)
                it.putExtra("extra_from_logout", true)
                host.startActivity(it)
            } else {
                val current by weakThis
                current?.let { thisRef ->
                    thisRef.navigateToSettings()
                }
            }
        } catch ( e: Exception ) {

        }
    }
}
