package kr.co.obdafen.ebook.data

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.webkit.CookieManager
import dialog.AlertData
import dialog.ConfirmDialogData
import java.io.File
import java.time.LocalDate
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.data.model.AppSettingInfo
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

    /** The logged-in user's settings. */
    var appSetInfo: AppSettingInfo? = null

    /** Content number of the guide book (BaseScreenFragmentShowToolTipView1 opens it); none is known, so no stored book matches. */
    const val GUIDEBOOK_NO = ""

    /**
     * Starts the user's session: the app's folders (books under the files folder, the per-user
     * files under the cache folder) and the user's settings, made on the first login.
     */
    fun login(userInfo: UserInfo, context: Context) {
        FileStorage.appContext = context.applicationContext
        FileStorage.storageDirPath = context.filesDir.path
        FileStorage.tempDirPath = context.cacheDir.path
        listOf(StorageDir.EBOOK, StorageDir.TEST, StorageDir.PLAN, StorageDir.NOTE, StorageDir.EEXPL, StorageDir.TEXPL, StorageDir.CACHE).forEach {
            FileStorage.makeDirectory(it.rootDir())
            FileStorage.makeDirectory(it.metaDir())
            FileStorage.makeDirectory(it.pdfDir())
        }
        FileStorage.makeDirectory(FileStorage.tempDirPath + "/" + userInfo.userHash)

        this.userInfo = userInfo
        isLogin = true
        appSetInfo = AppSettingInfo.load(userInfo.userHash) ?: AppSettingInfo().also { it.save(userInfo.userHash) }
    }

    /**
     * Ends the session: the server is told (in the background), the stored user and the web
     * session cookies are dropped, so the next start shows the login page.
     */
    fun logout() {
        userInfo?.let { user ->
            val params = mapOf("userHash" to DataUtils.encryptForTransport(user.userHash))
            Thread { Api.post<BaseApi>(Api.Path.LOGOUT.path, params) }.start()
        }
        DataStorage.remove(DataStorage.KEY_USER_INFO)
        userInfo = null
        appSetInfo = null
        isLogin = false
        CookieManager.getInstance().run {
            removeAllCookies(null)
            flush()
        }
    }

    /**
     * Asks the server whether the session is alive; its result code as a number (0 when alive),
     * -1 without an answer. An expired session logs the user out (see BaseApi.sessionCheck).
     */
    fun checkLogin(): Int {
        val user = userInfo ?: return -1
        val result = Api.get<BaseApi>(Api.Path.SESSION.path, mapOf("userHash" to DataUtils.encryptForTransport(user.userHash)))
            ?: return -1
        result.sessionCheck()
        return result.resultCode.toIntOrNull() ?: -1
    }

    /** The user, when the server confirms the session; null otherwise. */
    fun loadUserInfo(userInfo: UserInfo): UserInfo? {
        val result = Api.get<BaseApi>(Api.Path.SESSION.path, mapOf("userHash" to DataUtils.encryptForTransport(userInfo.userHash)))
            ?: return null
        if (result.isError()) {
            result.sessionCheck()
            return null
        }
        return userInfo
    }

    /** How many notices, answer sheets and errata are new since the user last looked. */
    fun loadNoticeCount(userInfo: UserInfo): NoticeCount? {
        val settings = AppSettingInfo.load(userInfo.userHash) ?: AppSettingInfo()
        val result = Api.get<NoticeCount>(
            Api.Path.NOTICE_COUNT.path,
            mapOf(
                "userHash" to DataUtils.encryptForTransport(userInfo.userHash),
                "noticeTmstmp" to settings.noticeTmstmp,
                "answerTmstmp" to settings.answerTmstmp,
                "correctTmstmp" to settings.correctTmstmp
            )
        ) ?: return null
        if (result.isError()) {
            result.sessionCheck()
            return null
        }
        return result
    }

    /** Shows an alert on the current screen. */
    fun alert(alert: AlertData) {
        BaseScreenFragment.activeInstance?.reactor?.action?.accept(AppReactor.AppAction.alert(alert))
    }

    /** Asks the user to confirm, on the current screen. */
    fun confirm(confirm: ConfirmDialogData) {
        BaseScreenFragment.activeInstance?.reactor?.action?.accept(AppReactor.AppAction.confirm(confirm))
    }

    /** Shows the loading screen; the message is shown briefly. */
    fun loadStart(message: String) {
        BaseScreenFragment.activeInstance?.reactor?.action?.run {
            if (message.isNotEmpty()) accept(AppReactor.AppAction.toast(message))
            accept(AppReactor.AppAction.loading(false))
        }
    }

    /** Hides the loading screen. */
    fun loadEnd() {
        BaseScreenFragment.activeInstance?.reactor?.action?.accept(AppReactor.AppAction.loading(true))
    }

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
