/*
 * Main screen that hosts five bottom-navigation tabs over a NavHostFragment and provides shared
 * screen chrome: tooltip, loading view, tab badge and tab switching. onCreate inflates the layout,
 * checks that its required children exist, builds the binding and then places a custom
 * icon/title/badge view inside each navigation item. The tab ids, images and titles are parallel
 * collections walked by one shared index. Document picking stores the caller's callback in
 * documentCallback and then starts a system PDF intent through a launcher whose results go to a
 * CallbackAdapter built with this activity. The network receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package kr.co.obdafen.ebook.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.viewbinding.ViewBindings

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import document.SelectedFile

import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.CallbackAdapter
import kr.co.obdafen.ebook.common.DownloadView
import kr.co.obdafen.ebook.common.FragmentActionRunnable
import kr.co.obdafen.ebook.common.LoadingView
import kr.co.obdafen.ebook.common.NetworkReceiver
import kr.co.obdafen.ebook.common.ToolTipView
import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.DeepLink
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.ui.library.LibraryFragment
import kr.co.obdafen.ebook.ui.lrnnote.LrnnoteFragment
import kr.co.obdafen.ebook.ui.lrnplan.LrnplanFragment
import kr.co.obdafen.ebook.ui.purchase.PurchaseFragment
import kr.co.obdafen.ebook.ui.test.TestFragment

import ui.binding.FrameNavBinding

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FrameNavBinding
    /**
     * Set in onResume only after the rooted-device check passes, and cleared in onPause.
     */
    private var isResumed = false
    /**
     * Each createDocument or openDocument call replaces the callback stored here before it
     * launches its intent.
     */
    var documentCallback: ((SelectedFile) -> Unit)? = null
    var toolTipView: ToolTipView? = null
    var bottomNavigationView: BottomNavigationView? = null
    var downloadView: DownloadView? = null
    private var loadingView: LoadingView? = null
    /**
     * Filled in onCreate with one badge per tab, in tab order, so index 1 belongs to the second
     * tab.
     */
    private val badges: ArrayList<TextView> = arrayListOf()
    /**
     * A linked set keeps insertion order, and that order must match the images, the titles and the
     * menu's item positions.
     */
    private val topLevelDestinationIds = linkedSetOf(
        R.id.navigation_library,
        R.id.navigation_purchase,
        R.id.navigation_lrnnote,
        R.id.navigation_lrnplan,
        R.id.navigation_test
    )
    /**
     * Indexed by the same counter as topLevelDestinationIds, so entry i belongs to tab i.
     */
    private val navigationItemImages = arrayListOf(
        R.drawable.selector_navigation_library,
        R.drawable.selector_navigation_purchase,
        R.drawable.selector_navigation_lrnnote,
        R.drawable.selector_navigation_lrnplan,
        R.drawable.selector_navigation_test
    )
    private val navigationItemTitles = arrayListOf(
        R.string.title_libary,
        R.string.title_purchase,
        R.string.title_lrnnote,
        R.string.title_lrnplan,
        R.string.title_test
    )
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private val networkReceiver = NetworkReceiver()
    /**
     * Created in a property initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    private val documentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        CallbackAdapter(this)
    )

    /**
     * Shows at most one tooltip: it returns early when there is no frame container or a tooltip is
     * already showing. Closing it removes the view and clears the field, so a later call can show
     * a new one.
     */
    fun showToolTipView(callback: () -> Unit) {
        val frameContainer = binding.frameContainer ?: return
        if (toolTipView != null) return
        toolTipView = ToolTipView(this).also {
            it.setPositiveButton(callback)
            it.setOnClose {
                val parent = binding.frameContainer ?: return@setOnClose
                val view = toolTipView ?: return@setOnClose
                parent.removeView(view)
                toolTipView = null
            }
            frameContainer.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Recorded only once the tooltip has actually been added.
            DataStorage.guideLevel = 2
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialised first, before the phone check and the layout setup in the rest of this
        // method.
        DataStorage.init(this)
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        Mcm.checkPhone(this)

        // Inflated without a parent, then checked by hand and passed to setContentView.
        val rootView = layoutInflater.inflate(R.layout.activity_main2, null, false)
        val layout = rootView as FrameLayout
        // Every required child of activity_main2 must be present; the first missing one is reported.
        var missingId = R.id.fragment_download_view
        // Stays null unless the three earlier children were all found. The single null check
        // therefore covers every required id. Example: if the loading view is missing, missingId
        // holds fragment_loading_view and the exception names it.
        var navView: BottomNavigationView? = null
        if (ViewBindings.findChildViewById<DownloadView>(rootView, R.id.fragment_download_view) != null) {
            missingId = R.id.fragment_loading_view
            if (ViewBindings.findChildViewById<LoadingView>(rootView, R.id.fragment_loading_view) != null) {
                missingId = R.id.nav_host_fragment_activity_main2
                if (ViewBindings.findChildViewById<FragmentContainerView>(rootView, R.id.nav_host_fragment_activity_main2) != null) {
                    missingId = R.id.nav_view
                    navView = ViewBindings.findChildViewById(rootView, R.id.nav_view)
                }
            }
        }
        if (navView == null) {
            // getResourceName gives the full "package:type/entry" name, which makes the error
            // message readable.
            val resourceName = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        binding = FrameNavBinding(layout, navView)
        setContentView(layout)

        bottomNavigationView = binding.bottomNavigation
        // This cast throws ClassCastException if the container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main2) as NavHostFragment
        val navController = navHostFragment.navController
        bottomNavigationView?.let {
            val appBarConfiguration = AppBarConfiguration(topLevelDestinationIds as Set<Int>)
            // Tapping a tab navigates to the menu item's destination, and the checked item follows
            // navigation changes.
            NavigationUI.setupWithNavController(it, navController)

            // The first child of the navigation bar is its menu view.
            val bottomNavigationMenuView =
                it.getChildAt(0) as BottomNavigationMenuView
            // One counter indexes the menu item views, the images and the titles. With fewer than
            // five menu items, getChildAt returns null and the cast throws.
            var navigationCount = 0
            topLevelDestinationIds.forEach { topItem ->
                val bottomNavigationViewItem: BottomNavigationItemView =
                    bottomNavigationMenuView.getChildAt(navigationCount) as BottomNavigationItemView

                // Inflated with the navigation view as parent only for its layout params; it is
                // attached to the item view below instead.
                val customView = LayoutInflater.from(this).inflate(
                    R.layout.bottom_navigation_view_item,
                    it,
                    false
                )

                val badge = customView.findViewById<TextView>(R.id.bottom_navigation_view_item_badge)
                badges.add(badge)
                val img = customView.findViewById<ImageView>(R.id.bottom_navigation_view_item_img)
                img.setImageResource(navigationItemImages.get(navigationCount))
                val title = customView.findViewById<TextView>(R.id.bottom_navigation_view_item_title)
                title.setText(navigationItemTitles.get(navigationCount))
                // Copies the selection state once, at creation time.
                customView.isSelected = bottomNavigationViewItem.isSelected
                bottomNavigationViewItem.addView(customView)
                ++navigationCount
            }
        }

        // Both views were already checked to exist above, so these lookups find them after
        // setContentView.
        downloadView = findViewById(R.id.fragment_download_view)
        loadingView = findViewById(R.id.fragment_loading_view)

    }

    override fun onDestroy() {
        // Clears the login flag and unregisters the receiver before the superclass tears down.
        AppReactor.AppState.isLoggedIn = false
        unregisterReceiver(networkReceiver)

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        isResumed = false
    }

    override fun onResume() {
        super.onResume()

        // On a rooted device it returns early, so isResumed stays false and no stored deep link is
        // handled.
        if (Mcm.checkDeviceRooted(this)) return

        isResumed = true

        // A stored deep link is handled only when load returns one.
        DeepLink.DeepLinkStorage.load()?.handleDeepLink(this)
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main2)

        // Pops the back stack directly; the method then returns the superclass result, not the
        // result of the pop.
        navController.popBackStack()
        return super.onSupportNavigateUp()
    }

    /**
     * Stores the callback and then asks the system to create a PDF, suggesting cntntsNm as its
     * file name. Any exception while building or launching the intent is swallowed, and the
     * callback stays stored.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun createDocument(item: EbookInfo, callback: (SelectedFile) -> Unit) {
        documentCallback = callback
        try {
            val documentIntent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                type = "application/pdf"
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                putExtra(Intent.EXTRA_TITLE, item.cntntsNm)
            }

            documentLauncher.launch(documentIntent)
        } catch (ex: Exception) {
        }
    }

    /**
     * Same flow as createDocument, but it opens an existing PDF and suggests no title.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun openDocument(callback: (SelectedFile) -> Unit) {
        documentCallback = callback
        try {
            val documentIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "application/pdf"
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }

            documentLauncher.launch(documentIntent)
        } catch (ex: Exception) {
        }
    }

    /**
     * Only touches the second tab's badge and does nothing until onCreate has built at least two
     * badges. A count of 3 shows "3"; zero or a negative count hides the badge.
     */
    fun updateBadge(count: Int) {
        if (badges.size > 1) {
            badges.get(1).let {
                it.text = count.toString()
                it.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Checks the menu item and then clicks its item view, so the navigation listener runs as if
     * the user had tapped it. An index outside 0 to 4 throws.
     */
    fun selectTab(index: Int) {
        binding.bottomNavigation.apply {
            val item = menu.getItem(index)
            item.isChecked = true
            val menuView = getChildAt(0) as BottomNavigationMenuView
            val navItem = menuView.getChildAt(index) as BottomNavigationItemView
            navItem.performClick()
        }
    }

    /** Shows or hides the bottom tab bar; the reading screens hide it. */
    fun setChromeVisible(visible: Boolean, animated: Boolean) {
        bottomNavigationView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The shown main tab's settings button shows its badge form while there are notices. */
    fun showNoticeBadge(show: Boolean) {
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main2)?.childFragmentManager
            ?.primaryNavigationFragment as? BaseScreenFragment)?.takeIf { it.isMainTab() }
            ?.let { FragmentActionRunnable(it, show, 1).run() }
    }

    fun setLoading(loading: Boolean, image: Boolean) {
        loadingView?.let {
            val visibility = if (loading) View.VISIBLE else View.GONE
            // Acts only when the visibility actually changes. For example, calling it with
            // loading=true while the view is already visible leaves the message image unchanged.
            if (it.visibility != visibility) {
                it.setMessageImage(image)
                it.visibility = if (loading) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        const val NO_VALUE = 0

        /**
         * True only for these five fragment classes, including their subclasses because of the
         * "is" checks.
         */
        fun isTopLevelFragment(fragment: BaseScreenFragment): Boolean {
            return fragment is LibraryFragment ||
                    fragment is PurchaseFragment ||
                    fragment is LrnnoteFragment ||
                    fragment is LrnplanFragment ||
                    fragment is TestFragment
        }
    }



}
