package kr.co.obdafen.ebook.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kr.co.obdafen.ebook.R

/**
 * Base of the activities that host a screen fragment in the navigation_host container.
 */
open class NavigationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
    }
}
