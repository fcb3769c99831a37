package kr.co.obdafen.ebook.data

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.webkit.CookieManager
import dialog.AlertData
import dialog.ConfirmDialogData
import documents.SelectedFile
import java.io.File
import java.time.LocalDate
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import android.util.Size
import app.drm.DrmDownloader
import com.google.gson.Gson
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.obdafen.ebook.data.api.Annot
import kr.co.obdafen.ebook.data.api.Bookmark
import kr.co.obdafen.ebook.data.api.Pdf
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.KeyInfo
import kr.co.obdafen.ebook.data.model.NoteInfo
import kr.co.obdafen.ebook.data.model.ThumbnailInfo
import udk.android.reader.pdf.PDF
import udk.android.reader.view.pdf.PDFView
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.data.model.AppSettingInfo
import kr.co.obdafen.ebook.data.model.DeviceInfo
import kr.co.obdafen.ebook.data.model.PlannerInfo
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

    // ---- books: download, open, sync, notes, thumbnails ----

    /** The user's and the book's ids for the book APIs; null when no user is logged in. */
    private fun contentParams(ebookInfo: EbookInfo): Map<String, String>? {
        val user = userInfo ?: return null
        return mapOf(
            "userHash" to DataUtils.encryptForTransport(user.userHash),
            "cntntsNo" to ebookInfo.cntntsNo,
            "cntntsType" to ebookInfo.cntntsType,
            "deviceId" to DataUtils.encryptForTransport(deviceInfo.deviceId)
        )
    }

    /** An answer that is an error is reported (session end, no permission ...) and gives null. */
    private fun <T : BaseApi> checked(answer: T?): T? {
        if (answer == null) return null
        if (answer.isError()) {
            answer.sessionCheck()
            return null
        }
        return answer
    }

    /** Moves a downloaded file to its place. */
    private fun moveFile(file: File, toPath: String): Boolean {
        val moved = FileStorage.copyFile(file.path, toPath)
        file.delete()
        return moved
    }

    /**
     * The key that opens the book's PDF, from the DRM server, which registers the opening. The
     * request is sealed like the download's (DrmDownloader.buildKeyPair); the answer is the key
     * encrypted with the same seed, in hex. Null without an answer; a refusal (licence ended, other
     * device ...) is reported and removes the stored key, so the book no longer opens.
     */
    private fun requestOpenKey(ebookInfo: EbookInfo): String? {
        val user = userInfo ?: return null
        val params = mapOf(
            "userHash" to user.userHash,
            "cntntsNo" to ebookInfo.cntntsNo,
            "cntntsType" to ebookInfo.cntntsType,
            "userNo" to user.userNo,
            "productId" to ebookInfo.productId,
            "policyCode" to ebookInfo.policyCode,
            "purchsId" to ebookInfo.purchsId,
            "deviceId" to deviceInfo.deviceId,
            "docId" to (ebookInfo.docId ?: ""),
            "keys2" to deviceInfo.deviceId
        )
        val (query, seed) = DrmDownloader.buildKeyPair(DrmDownloader.encodeParams(params)) ?: return null
        val answer = Api.postBytes(Api.Path.DRM_EBOOK_OPEN.path, query)?.toString(Charsets.UTF_8)?.trim() ?: return null
        if (answer.startsWith("{")) {
            val result = try { Gson().fromJson(answer, BaseApi::class.java) } catch (e: Exception) { null } ?: return null
            if (result.isError()) {
                result.sessionCheck()
                ebookInfo.key()?.remove()
            }
            return null
        }
        return try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(DataUtils.sha256(seed), "AES"))
            String(cipher.doFinal(DataUtils.hexToBytes(answer)), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /** A book not bought through the store (no purchase): no cloud sync, no explanation download. */
    fun isOfflineBook(ebookInfo: EbookInfo): Boolean = ebookInfo.purchsId.isEmpty()

    /**
     * Downloads a bought book: the server gives its file's address (refusing a book the user may
     * not read), the DRM server the encrypted PDF, and the book's open key is fetched and stored.
     * Downloads wait for Wi-Fi when the user's settings say so. Returns the book's new info (to
     * be saved), null when anything fails.
     */
    fun downloadEbook(ebookInfo: EbookInfo): EbookInfo? {
        val user = userInfo ?: return null
        if (appSetInfo?.canDownload() == false) return null
        val params = contentParams(ebookInfo) ?: return null
        val check = if (ebookInfo.cntntsType == EbookInfo.CntntsType.TEST.nm) Api.Path.EBOOK_CHECK_TEST else Api.Path.EBOOK_CHECK
        val pdf = checked(Api.get<Pdf>(check.path, params)) ?: return null

        val file = DrmDownloader.downloadDrmFile(user, ebookInfo, deviceInfo, pdf)
        if (file == null) {
            Api.post<BaseApi>(Api.Path.DRM_EBOOK_DOWNLOAD_CANCEL.path, params)
            return null
        }
        val result = ebookInfo.copy()
        result.update(pdf)
        result.pdfUpdtDt = pdf.updtDt
        if (!moveFile(file, result.pathPdf1())) return null
        result.fileSz = File(result.pathPdf1()).length()

        val key = requestOpenKey(result) ?: return null
        if (!KeyInfo.create(result, key).save()) return null
        Api.post<BaseApi>(Api.Path.DRM_EBOOK_DOWNLOAD_COMPLATE.path, params)
        return result
    }

    /**
     * Makes a book ready for the reader: a bought book gets its open key renewed from the DRM
     * server when one answers (else the stored key serves offline); then the PDF is opened with
     * the stored key as its password, and its DRM id kept. Null when it does not open.
     */
    fun openEbook(ebookInfo: EbookInfo): EbookInfo? {
        val context = FileStorage.appContext ?: return null
        if (!File(ebookInfo.pathPdf1()).exists()) return null
        val drm = ebookInfo.cntntsType == EbookInfo.CntntsType.EBOOK.nm || ebookInfo.cntntsType == EbookInfo.CntntsType.TEST.nm
        if (drm && !isOfflineBook(ebookInfo)) {
            requestOpenKey(ebookInfo)?.let { KeyInfo.create(ebookInfo, it).save() }
            if (ebookInfo.key() == null) return null
        }
        if (!Document.open(context, ebookInfo)) return null
        val docId = Document.drmInfo("docid")
        Document.close()
        if (docId != null && docId != ebookInfo.docId) {
            ebookInfo.docId = docId
            ebookInfo.saveFile()
        }
        return ebookInfo
    }

    /**
     * Brings a file of the book (annotations or bookmarks) in line with the cloud: a local change
     * is uploaded; otherwise a newer copy on the server is downloaded. The server's (updtDt, seq)
     * afterwards; null on failure.
     */
    private inline fun <reified T : BaseApi> syncFile(
        ebookInfo: EbookInfo, type: Api.FileType, check: Api.Path, upload: Api.Path, download: Api.Path,
        path: String, knownUpdtDt: String, modified: Boolean, stamp: (T) -> Pair<String, String>
    ): Pair<String, String>? {
        val params = contentParams(ebookInfo) ?: return null
        val server = checked(Api.get<T>(check.path, params))?.let(stamp) ?: return null
        if (!modified) {
            if (!EbookInfo.isDownload(knownUpdtDt, server.first)) return server
            val file = Api.download<T>(download.path, params) ?: return null
            return if (moveFile(file, path)) server else null
        }
        val data = File(path).takeIf { it.exists() }?.readBytes() ?: return server
        return checked(Api.upload<T>(upload.path, params, type.key, File(path).name, type.mime, data))?.let(stamp)
    }

    /** Syncs the book's annotations with the cloud; the book's info with the new sync state, null on failure. */
    fun syncAnnot(ebookInfo: EbookInfo): EbookInfo? {
        val (updtDt, seq) = syncFile<Annot>(
            ebookInfo, Api.FileType.ANNOT, Api.Path.ANNOT_CHECK, Api.Path.ANNOT_UPLOAD, Api.Path.ANNOT_DOWNLOAD,
            ebookInfo.pathAnnotation(), ebookInfo.annotUpdtDt, ebookInfo.annotModified == true
        ) { it.updtDt to it.seq } ?: return null
        return ebookInfo.copy().apply {
            annotUpdtDt = updtDt
            annotSeq = seq
            annotModified = false
        }
    }

    /** Syncs the book's bookmarks with the cloud; the book's info with the new sync state, null on failure. */
    fun syncBookmark(ebookInfo: EbookInfo): EbookInfo? {
        val (updtDt, seq) = syncFile<Bookmark>(
            ebookInfo, Api.FileType.BOOKMARK, Api.Path.BOOKMARK_CHECK, Api.Path.BOOKMARK_UPLOAD, Api.Path.BOOKMARK_DOWNLOAD,
            ebookInfo.pathBookmark(), ebookInfo.bookmarkUpdtDt, ebookInfo.bookmarkModified == true
        ) { it.updtDt to it.seq } ?: return null
        return ebookInfo.copy().apply {
            bookmarkUpdtDt = updtDt
            bookmarkSeq = seq
            bookmarkModified = false
        }
    }

    /**
     * Downloads the sub PDF a reader opens (an explanation, EEXPL or TEXPL, whose PDF path is its
     * book's pathPdf2(), or a book or paper a side page links to) into its PDF path; the server's
     * answer (its view flags and licence date), null on failure.
     */
    fun downloaExplPdf(ebookInfo: EbookInfo): Pdf? {
        val params = contentParams(ebookInfo) ?: return null
        val pdf = checked(Api.get<Pdf>(Api.Path.EBOOK_EXPL_DOWNLOAD.path, params)) ?: return null
        val file = Api.download<BaseApi>(pdf.cdnUrl, null) ?: return null
        if (!moveFile(file, ebookInfo.pathPdf1())) return null
        return pdf
    }

    /**
     * Makes a study note: the chosen cover followed by [size] pages of the chosen paper (both
     * bundled PDFs), titled [subject]. False when it cannot be made.
     */
    fun createNote(size: Int, cover: Int, paper: Int, subject: String): Boolean {
        val context = FileStorage.appContext ?: return false
        val note = NoteInfo.create(cover, paper)
        val ebook = note.ebookInfo(subject)
        return try {
            context.assets.open(note.nameCover()).use { DataUtils.writeStreamToFile(note.pathCover(), it) }
            context.assets.open(note.namePaper()).use { DataUtils.writeStreamToFile(note.pathPaper(), it) }
            val paths = arrayOf(note.pathCover()) + Array(size) { note.pathPaper() }
            Document.mergeFile(context, paths, ebook.pathPdf1(), subject) && ebook.saveFile()
        } catch (e: Exception) {
            false
        }
    }

    /** A page of the open book drawn to fit [size] (by its longer side); null when it cannot be drawn. */
    fun thumbnailPage(pdfView: PDFView?, ebookInfo: EbookInfo, page: Int, size: Size): ThumbnailInfo? {
        val pdf = pdfView?.pdf ?: return null
        if (!pdf.isValidPage(page)) return null
        val width = pdf.getPageWidth100(page)
        val height = pdf.getPageHeight100(page)
        val scale = if (width > height) size.width / width else size.height / height
        return pdf.getRenderedBitmap(page, scale, PDF.RenderPurpose.BASIC)?.let { ThumbnailInfo(it) }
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

    /**
     * Makes the planner of [date]'s year: the planner template PDF (asset [PlannerInfo.SOURCE_PATH])
     * becomes that year's PLAN book, with no day marked. False when the template can't be copied.
     */
    fun createPlanner(date: LocalDate): Boolean {
        val context = FileStorage.appContext ?: return false
        val planner = PlannerInfo.create(DataUtils.formatYear(date))
        val ebook = planner.ebookInfo(date)
        try {
            context.assets.open(PlannerInfo.SOURCE_PATH).use { input ->
                File(ebook.pathPdf1()).outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            return false
        }
        planner.save()
        ebook.saveFile()
        return true
    }

    /**
     * Replaces a year's planner by a picked planner PDF (one made by [exportPlanner]): its marks,
     * notes and bookmarks are read from the PDF's user data. False when the file is no planner.
     */
    fun importPlanner(file: SelectedFile): Boolean {
        val tmpPath = StorageDir.CACHE.pdfPath(PlannerInfo.SOURCE_PATH.substringBeforeLast('.'))
        try {
            val input = file.context.contentResolver.openInputStream(file.uri) ?: return false
            input.use { i -> File(tmpPath).outputStream().use { i.copyTo(it) } }
        } catch (e: Exception) {
            return false
        }
        if (!Document.open(file.context, tmpPath)) return false
        val planner = Document.getUser<PlannerInfo>(Document.KEY_PLANNER)
        val annotation = Document.getUserStr(Document.KEY_ANNOTATION)
        val bookmark = Document.getUserStr(Document.KEY_BOOKMARK)
        Document.close()
        if (planner == null || planner.yyyy.isEmpty()) return false

        val ebook = planner.ebookInfo(planner.localDateDayOfYear(1))
        if (!FileStorage.copyFile(tmpPath, ebook.pathPdf1())) return false
        if (!annotation.isNullOrEmpty()) ebook.saveAnnotation(annotation.toByteArray())
        if (!bookmark.isNullOrEmpty()) ebook.saveBookmark(bookmark.toByteArray())
        planner.save()
        ebook.saveFile()
        return true
    }

    /**
     * Writes the planner book [ebook] to a picked document: its PDF, with the planner's marks,
     * notes and bookmarks as the PDF's user data (read back by [importPlanner]).
     */
    fun exportPlanner(ebook: EbookInfo, file: SelectedFile): Boolean {
        val planner = PlannerInfo.load(ebook.cntntsNo) ?: return false
        val tmpPath = ebook.pathPdfTmp()
        if (!FileStorage.copyFile(ebook.pathPdf1(), tmpPath)) return false
        if (!Document.open(file.context, tmpPath)) return false
        val written = Document.putUser(planner, Document.KEY_PLANNER) &&
            (ebook.loadAnnotation()?.let { Document.putUserStr(String(it), Document.KEY_ANNOTATION) } ?: true) &&
            (ebook.loadBookmark()?.let { Document.putUserStr(String(it), Document.KEY_BOOKMARK) } ?: true)
        Document.close()
        if (!written) return false
        return try {
            val output = file.context.contentResolver.openOutputStream(file.uri) ?: return false
            output.use { o -> File(tmpPath).inputStream().use { it.copyTo(o) } }
            true
        } catch (e: Exception) {
            false
        }
    }
}
