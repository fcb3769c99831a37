package kr.co.obdafen.ebook.data

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.webkit.CookieManager
import java.io.File
import java.time.LocalDate
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.DeviceInfo
import kr.co.obdafen.ebook.data.model.UserInfo

/**
 * The app's controller: device checks, session cookies and the keys of the local files.
 */
object Mcm {
    /** AES key of the info files in DataStorage (SHA-256 of the device key asset). */
    var deviceKey: ByteArray? = null

    /** AES key of the app's own files (book info, keys, settings): the device key. */
    fun storageKey(): ByteArray = deviceKey!!

    /** Whether a user is logged in (the screens keep it up to date). */
    var isLogin = false

    /** The logged-in user, from [login] to [logout]. */
    var userInfo: UserInfo? = null

    /** This device; its id is kept in DataStorage, so it stays the same across starts. */
    val deviceInfo: DeviceInfo by lazy {
        DataStorage.load<DeviceInfo>(DataStorage.KEY_DEVICE_INFO)
            ?: DeviceInfo().also { DataStorage.save(it, DataStorage.KEY_DEVICE_INFO) }
    }

    /** The planner day picked last (null: today). */
    var lastPlannerDate: LocalDate? = null

    private val SU_PATHS = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/su/bin/su", "/system/app/Superuser.apk"
    )

    /** Phones keep the portrait layout; tablets (smallest width 600dp and up) turn freely. */
    fun checkPhone(activity: Activity) {
        if (activity.resources.configuration.smallestScreenWidthDp < 600) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /** Clears the web session cookies. */
    fun removeCookies(context: Context) {
        CookieManager.getInstance().run {
            removeAllCookies(null)
            flush()
        }
    }

    /**
     * A rooted device (an su binary or a superuser app present) may not run the app: it is told so
     * and the app closes. Returns whether the device is rooted.
     */
    fun checkDeviceRooted(activity: Activity): Boolean {
        if (SU_PATHS.none { File(it).exists() }) return false
        AlertDialog.Builder(activity)
            .setMessage(R.string.base_error_device_rooted)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> activity.finishAffinity() }
            .show()
        return true
    }
}
