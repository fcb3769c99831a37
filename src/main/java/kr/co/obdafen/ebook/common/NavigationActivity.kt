package kr.co.obdafen.ebook.common

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.DeepLink

/**
 * Base of the activities that host a screen fragment in the navigation_host container; it takes
 * the deep link the app is opened with.
 */
open class NavigationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A link the app is opened with (ebsebook://group/path?parameters, the manifest's filter)
        // becomes a DeepLink, kept until the main screen handles it after sign-in. Here the screen
        // has started and loaded the key the link is stored with.
        val uri = intent?.data
        if (intent?.action == Intent.ACTION_VIEW && uri != null) {
            val params = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
            DeepLink(uri.path, null, uri.host, params.toMutableMap()).handleDeepLink(this)
        }
    }
}
