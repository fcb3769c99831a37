/*
 * Each test starts from shared app state reset to offline, starts LoginActivity and takes the
 * LoginFragment from its navigation host. Helpers then imitate outside events: a chosen storage
 * folder, a scheme URL reported by the web page, and a system connectivity broadcast. Work lands
 * on the main looper, so the helpers idle it, and waitFor keeps idling and sleeping until a result
 * from background work shows up. The tests cover the splash launch, the login page loading once
 * online, a version reply from a local server blocking login, a reported login opening
 * MainActivity, denying the storage notice, and a purchase link.
 */
package kr.co.obdafen.ebook

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.NetStatus
import kr.co.obdafen.ebook.common.NetworkSubjects
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.ui.MainActivity
import kr.co.obdafen.ebook.ui.purchase.PurchaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun offline() {
        AndroidKeyStoreStandIn.install()
        LaunchApp.installDocumentsProvider()
        // These fields are static and outlive a test, so each test resets them to offline; nothing
        // goes online until goOnline sends its broadcast.
        NetworkSubjects.netStatus.onNext(NetStatus.checking)
        AppReactor.AppState.isOnline = false
    }

    private fun start(intent: Intent? = null): Pair<LoginActivity, LoginFragment> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.navigation_host) as LoginFragment
    }

    // The storage folder chosen on the storage notice.
    private fun chooseStorage() {
        // A fresh temporary directory is exposed as a document tree, and the URI of that tree's
        // root document is stored as the app's root folder.
        val tree = stubs.LocalDocumentsProvider.treeUri(java.nio.file.Files.createTempDirectory("root").toFile())
        kr.co.obdafen.ebook.data.DataStorage.setRootDir(
            android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, android.provider.DocumentsContract.getTreeDocumentId(tree)).toString()
        )
    }

    // The sign-in page reports the login.
    private fun signIn(fragment: LoginFragment) {
        // Setting the web view's scheme to an ebsebook login URL carries the user fields; the
        // login test later expects userId kim and userHash u1 to be saved.
        fragment.webView!!.scheme.set(Uri.parse("ebsebook://open/login?userHash=u1&userNo=7&userId=kim&userNm=Kim"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The system's connectivity broadcast, as a device sends it when the network comes up.
    private fun goOnline(context: Context) {
        // A connected Wi-Fi NetworkInfo, attached to the broadcast as EXTRA_NETWORK_INFO.
        val info = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds of 50 ms, about five seconds; on running out it returns quietly and
        // leaves the failure to the assertion that follows.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun theLauncherOpensTheStorageNoticeAndLoadsTheLoginPageOnceOnline() {
        val (activity, fragment) = start()
        // Starting the login activity launches SplashActivity first.
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // No app version answer (no server): the login page is loaded.
        goOnline(activity)
        val webView = shadowOf(fragment.webView!!)
        waitFor { webView.lastLoadedUrl != null }
        // The loaded URL must be the login link followed by a ?di= query.
        assertTrue(webView.lastLoadedUrl!!.startsWith(Link.LOGIN.getUrl() + "?di="))
    }

    @Test
    fun aNewerAppVersionOnTheServerBlocksTheLoginWithTheUpdatePrompt() {
        // Bound to the fixed port 8080 rather than 0, because the test relies on the app's version
        // request reaching this address; create throws if the port is taken.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/ebook/version") { exchange ->
            val body = """{"resultCode":"000","resultMessage":"","ver":"1.0.30","buildNo":40}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val (activity, fragment) = start()
            goOnline(activity)
            waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            assertEquals(activity.getString(R.string.base_error_app_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            // While the prompt is showing, no page is loaded.
            assertNull(shadowOf(fragment.webView!!).lastLoadedUrl)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aLoginReportedByThePageSavesTheUserAndOpensTheMainScreen() {
        val (activity, fragment) = start()
        // Consumes the splash start, so the next call returns the activity started after sign-in.
        shadowOf(activity).nextStartedActivity // the splash
        // A storage folder is chosen before sign-in, ahead of the reported login.
        chooseStorage()
        signIn(fragment)

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals("kim", Mcm.userInfo?.userId)
        assertNotNull(Mcm.deviceKey)
        assertEquals("u1", UserInfo.load()?.userHash)
    }

    @Test
    fun denyingTheStorageNoticeEndsTheApp() {
        val (activity, _) = start()
        val notice = shadowOf(activity).nextStartedActivityForResult
        // Robolectric does not launch the requested activity itself, so the splash is built from
        // the intent the login activity asked for.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, notice.intent).setup().get()

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_notice_dialog_deny).performClick()
        // Hands the splash's result code and intent back to the login activity as its activity
        // result.
        shadowOf(activity).receiveResult(notice.intent, shadowOf(splash).resultCode, shadowOf(splash).resultIntent)

        assertTrue(splash.isFinishing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPurchaseLinkTheAppIsOpenedWithShowsThePurchaseTabAfterSignIn() {
        // A returning user: signed out, the storage folder chosen.
        AppReactor.AppState.isLoggedIn = false
        // DataStorage is initialised with a throwaway activity before the root folder is set.
        kr.co.obdafen.ebook.data.DataStorage.init(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        chooseStorage()
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ebsebook://main/purchase"))
        // Resolves which of the app's activities handles the purchase link and makes the intent
        // explicit to that component.
        link.component = app.packageManager.resolveActivity(link, 0)!!.activityInfo.let { android.content.ComponentName(it.packageName, it.name) }
        val (activity, fragment) = start(link)

        signIn(fragment)
        var next: Intent
        // Skips the started intents until the one for MainActivity.
        do next = shadowOf(activity).nextStartedActivity while (next.component!!.className != MainActivity::class.java.name)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // MainActivity is set up with the link-carrying intent and the looper is idled, so the tab
        // chosen from the link is active before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(BaseScreenFragment.activeInstance is PurchaseFragment)
    }
}
