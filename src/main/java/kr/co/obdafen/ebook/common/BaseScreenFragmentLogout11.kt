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
            // goes to settings.
            if( fragment.activity is MainActivity) {
                fragment.activity?.finish()
                val it = Intent(fragment.context, LoginActivity::class.java)
                it.putExtra("extra_from_logout", true)
                fragment.startActivity(it)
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
