/*
 * Holds the metadata of one purchased content item (book, test, their explanation sheets, plans or
 * notes) and keeps it in two places: an AES-encrypted JSON file at pathInfo, written by saveFile
 * and read by loadFile or loadPdf2Info, and a plain JSON string in DataStorage under
 * KEY_EBOOK_INFO plus "_" plus the type, written by saveData and read by loadData. Every file path
 * comes from StorageDir.fromContentsType(cntntsType) plus cntntsNo, so both fields must be set
 * before any path, load, save or remove call. saveAnnotation and saveBookmark change the local
 * timestamps and modified flags only in memory; they stay unsaved until saveFile or saveData runs.
 * The companion's isDownload, isDownloadSeq and isUpload compare local and server values to decide
 * the sync direction.
 */
package kr.co.obdafen.ebook.data.model

import androidx.core.view.m0

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.time.LocalDateTime

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.api.Pdf

/**
 * A mutable record that Gson serializes in full, so every var here becomes a key in both the
 * encrypted file and the DataStorage string.
 */
class EbookInfo : BaseInfo {

    /**
     * nm is the exact string stored in cntntsType and matched by explType, pathInfo2 and pathPdf2;
     * EBOOK and TEST are the only types that get an explanation-sheet counterpart.
     */
    enum class CntntsType(val nm: String, val koNm: String) {
        EBOOK("EBOOK", "교재"),
        EEXPL("EEXPL", "교재해설지"),
        TEST("TEST", "시험지"),
        TEXPL("TEXPL", "시험해설지"),
        PLAN("PLAN", "학습계획표"),
        NOTE("NOTE", "학습노트"),
    }

    /**
     * reset is true for START and AGAIN and false for CONTINUE and RESULT; code compares testCode
     * with code.
     */
    enum class TestCode(val code: String, val reset: Boolean) {
        START("START", true),
        AGAIN("AGAIN", true),
        CONTINUE("CONTINUE", false),
        RESULT("RESULT", false),
    }

    var purchsId = ""               // 주문번호
    /**
     * cntntsNo and cntntsType together pick every file path, so changing either one points the
     * object at different files.
     */
    var cntntsNo = ""               // 콘텐츠 ID      PK
    var cntntsNm = ""               // 콘텐츠 명
    var cntntsType = ""             // 콘텐츠 유형     PK
    var policyCode = ""             // 라이센스 정책
    var productId = ""              // 상품 ID
    var sbjectCode = ""             // 과목 코드
    var schulCode = ""              // 학계급 코드
    var testCode = ""               // 시험지 상태
    var asmtId = ""                 // 평가 ID

    // 권장 보기 크기 0.0 ~ 1.0
    var audioView = 0.5             // 듣기 보기 크기
    var explnaView = 0.5            // 해설지 보기 크기
    var lctreView = 0.5             // 전자강좌 보기 크기
    var qesitmView = 0.5            // 문제 보기 크기
    var omrView = 0.5               // OMR 보기 크기
    var noteView = 0.5              // 노트 보기 크기
    var noteListView = 0.5          // 노트목록 보기 크기

    // 서브보기 표시여부
    var audioHide = true            // 듣기
    var lctreHide = true            // 전자해설강의
    var explnaHide = true           // 해설지
    var qesitmHide = true           // 문제

    // 동기화
    var lmttUpdtDt = ""             // 라이센스 갱신 일시
    var pdfUpdtDt = ""              // PDF 갱신 일시
    /**
     * Declared nullable because Gson can write null into these fields when the stored JSON holds
     * null.
     */
    var annotSeq: String? = ""      // 주석 순번
    var annotUpdtDt = ""            // 주석 서버 갱신 일시
    var annotLocalUpdtDt: String? = ""    // 주석 로컬 갱신 일시
    var annotModified: Boolean? = false     // 주석 변경 여부
    var bookmarkSeq: String? = ""      // 북마크 순번
    var bookmarkUpdtDt = ""            // 북마크 서버 갱신 일시
    var bookmarkLocalUpdtDt: String? = ""    // 북마크 로컬 갱신 일시
    var bookmarkModified: Boolean? = false     // 북마크 변경 여부
    var fileUpdtDt = ""             // 전자강좌 / 듣기 파일 갱신 일시

    var fileSz = 0L                 // 콘탠츠 용량
    var lastPageNo = 0              // 읽은 페이지
    /**
     * Starts at SUB_VIEW_MIN_WIDTH (238); create falls back to the same value.
     */
    var mummWidth = SUB_VIEW_MIN_WIDTH

    var docId: String? = ""

    /**
     * With this no-argument constructor, Gson builds instances through it, so fields missing from
     * stored JSON keep the defaults above.
     */
    constructor() {
    }

    /**
     * Maps a main type to its explanation type, e.g. "EBOOK" to "EEXPL" and "TEST" to "TEXPL"; any
     * other type, such as "PLAN", comes back unchanged.
     */
    private fun explType(): String = when (cntntsType) {
        CntntsType.EBOOK.nm -> CntntsType.EEXPL.nm
        CntntsType.TEST.nm -> CntntsType.TEXPL.nm
        else -> cntntsType
    }

    /**
     * Copies every declared property one by one; a new field must be added here and in
     * update(EbookInfo), or copies and merges will drop it.
     */
    fun copy(): EbookInfo {
        val copy = EbookInfo()
        copy.purchsId = purchsId
        copy.cntntsNo = cntntsNo
        copy.cntntsNm = cntntsNm
        copy.cntntsType = cntntsType
        copy.policyCode = policyCode
        copy.productId = productId
        copy.sbjectCode = sbjectCode
        copy.schulCode = schulCode
        copy.testCode = testCode
        copy.asmtId = asmtId
        copy.audioView = audioView
        copy.explnaView = explnaView
        copy.lctreView = lctreView
        copy.qesitmView = qesitmView
        copy.omrView = omrView
        copy.noteView = noteView
        copy.noteListView = noteListView
        copy.audioHide = audioHide
        copy.lctreHide = lctreHide
        copy.explnaHide = explnaHide
        copy.qesitmHide = qesitmHide
        copy.lmttUpdtDt = lmttUpdtDt
        copy.annotSeq = annotSeq
        copy.annotUpdtDt = annotUpdtDt
        copy.annotLocalUpdtDt = annotLocalUpdtDt
        copy.annotModified = annotModified
        copy.bookmarkSeq = bookmarkSeq
        copy.bookmarkUpdtDt = bookmarkUpdtDt
        copy.bookmarkLocalUpdtDt = bookmarkLocalUpdtDt
        copy.bookmarkModified = bookmarkModified
        copy.pdfUpdtDt = pdfUpdtDt
        copy.fileSz = fileSz
        copy.fileUpdtDt = fileUpdtDt
        copy.lastPageNo = lastPageNo
        copy.mummWidth = mummWidth
        copy.docId = docId
        return copy
    }

    /**
     * Returns a copy whose cntntsType is the explanation type, so its path methods resolve into
     * the EEXPL or TEXPL directory; for other types it equals copy().
     */
    fun copyPdf2Info(): EbookInfo {
        val explInfo = copy()
        explInfo.cntntsType = explType()
        return explInfo
    }

    /**
     * Only checks that the file exists; it does not read or validate it.
     */
    fun isAnnotation(): Boolean {
        val f = File(pathAnnotation())
        return f.exists()
    }

    fun isBookmark(): Boolean {
        val f = File(pathBookmark())
        return f.exists()
    }

    /**
     * Loads the key record by number and type; the same pair also selects pathKey.
     */
    fun key(): KeyInfo? {
        return KeyInfo.load(cntntsNo, cntntsType)
    }

    /**
     * Returns null when the file is absent. With gzip true, the raw bytes go through m0.r; if that
     * throws, the raw file bytes are returned instead, so callers can get either form.
     */
    fun loadAnnotation(gzip: Boolean = true): ByteArray? {
        var data: ByteArray? = null
        if (gzip) {
            val f = File(pathAnnotation())
            if (f.exists()) {
                data = f.readBytes()
                try {
                    data = m0.r(data).toByteArray()
                } catch(e:Exception) {
                    // 변환 실패 시 원본 데이터 유지
                }
            }
        } else {
            val f = File(pathAnnotation())
            if (f.exists()) {
                data = f.readBytes()
            }
        }
        return data
    }

    /**
     * Same flow as loadAnnotation, but reads pathBookmark.
     */
    fun loadBookmark(gzip: Boolean = true): ByteArray? {
        var data: ByteArray? = null
        if (gzip) {
            val f = File(pathBookmark())
            if (f.exists()) {
                data = f.readBytes()
                try {
                    data = m0.r(data).toByteArray()
                } catch(e:Exception) {
                    // 변환 실패 시 원본 데이터 유지
                }
            }
        } else {
            val f = File(pathBookmark())
            if (f.exists()) {
                data = f.readBytes()
            }
        }
        return data
    }

    /**
     * Reads the explanation counterpart's encrypted info file. It returns null when the type is
     * not EBOOK or TEST, the file cannot be read, decryption fails, or the JSON does not parse;
     * every failure is caught.
     */
    fun loadPdf2Info(): EbookInfo? {
        val path = pathInfo2() ?: return null

        val info = try {
            val data = File(path).readBytes()

            val key = Mcm.storageKey()
            val plainData = try {
                val secretKey = SecretKeySpec(key, "AES")
                // Must use the same transformation and Mcm.storageKey() as saveFile, or doFinal
                // throws and the result is null.
                val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
                cipher.init(Cipher.DECRYPT_MODE, secretKey)
                cipher.doFinal(data)
            } catch (e: java.lang.Exception) {
                null
            }
            if (plainData != null) {
                val json = String(plainData)
                Gson().fromJson(json, EbookInfo::class.java)
            } else {
                null
            }
        } catch (e: java.lang.Exception) {
            null
        } ?: return null

        // The elvis above has already returned on null, so this cast only narrows the nullable
        // type.
        return info as EbookInfo
    }

    /**
     * 교재 또는 시험지 주석 파일 경로
     */
    fun pathAnnotation(): String {
        // The directory comes from cntntsType; StorageDir builds the file name from cntntsNo.
        val storageDir = StorageDir.fromContentsType(cntntsType)
        return storageDir.xfdfPath(cntntsNo)
    }

    fun pathBookmark(): String {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        val folder = storageDir.metaDir()
        // For cntntsNo "A1" this gives "<metaDir>/A1.bookmark.json" inside the type's meta
        // directory.
        return "${folder}/${cntntsNo}.bookmark.json"
    }

    /**
     * 교재 또는 시험지 메타정보 파일 경로
     */
    fun pathInfo(): String {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        return storageDir.infoPath(cntntsNo)
    }

    /**
     * 교재의 해설지, 시험지의 해설지 메타정보 파일 경로
     */
    fun pathInfo2(): String? {
        // Uses the EEXPL or TEXPL directory directly instead of fromContentsType, and returns null
        // for every other type; removeFile and loadPdf2Info handle that null.
        val storageDir = when (cntntsType) {
            CntntsType.EBOOK.nm -> StorageDir.EEXPL.infoPath(cntntsNo)
            CntntsType.TEST.nm -> StorageDir.TEXPL.infoPath(cntntsNo)
            else -> null
        }
        return storageDir
    }


    /**
     * 교재 또는 시험지 pdf 를 읽기 위한 키 정보 파일 경로
     */
    fun pathKey(): String {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        return storageDir.keyPath(cntntsNo)
    }

    /**
     * 교재 또는 시험지 PDF 경로
     */
    fun pathPdf1(): String {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        return storageDir.pdfPath(cntntsNo)
    }

    /**
     * 교재의 해설지, 시험지의 해설지 PDF 경로
     */
    fun pathPdf2(): String? {
        // Same choice as pathInfo2, but for the PDF file; null unless the type is EBOOK or TEST.
        val storageDir = when (cntntsType) {
            CntntsType.EBOOK.nm -> StorageDir.EEXPL.pdfPath(cntntsNo)
            CntntsType.TEST.nm -> StorageDir.TEXPL.pdfPath(cntntsNo)
            else -> null
        }
        return storageDir
    }


    /**
     * 임시 PDF 경로
     */
    fun pathPdfTmp(): String {
        // Always uses the CACHE directory whatever the type, so two items with the same cntntsNo
        // and different types share this path.
        return StorageDir.CACHE.pdfPath(cntntsNo)
    }

    /**
     * 교재 또는 시험지 플래너 정보 파일 경로
     */
    fun pathPlannerInfo(): String {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        return storageDir.plannerInfoPath(cntntsNo)
    }

    /**
     * 교재 또는 시험지 썸네일 이미지 파일 경로
     */
    fun pathThumbnail(page: Int): String? {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        // The third argument "page" and the page number pick the per-page thumbnail inside the
        // type's directory.
        return storageDir.thumbnailPath(page, cntntsNo, "page")
    }

    /**
     * 교재 또는 시험지 커버 이미지 파일 경로
     */
    fun pathThumbnailCover(): String? {
        val storageDir = StorageDir.fromContentsType(cntntsType)
        // Uses page 1 with "cover", so the cover has its own name apart from the page thumbnails.
        return storageDir.thumbnailPath(1, cntntsNo, "cover")
    }

    /**
     * Clears the stored slot only when it holds this same cntntsNo, so removing one item does not
     * wipe the record of another item of the same type.
     */
    fun removeData() {
        val curInfo = loadData(cntntsType)
        if (curInfo?.cntntsNo == cntntsNo) {
            DataStorage.remove(DataStorage.KEY_EBOOK_INFO + "_" + cntntsType)
        }
    }

    /**
     * Deletes the key, both PDFs, both info files, the annotation, the bookmark and the cover,
     * then the DataStorage record; for types other than EBOOK or TEST the counterpart paths are
     * null and become "".
     */
    fun removeFile() {
        key()?.remove()
        val path1 = pathPdf1()
        FileStorage.deleteFile(path1)
        val path2 = pathPdf2()
        FileStorage.deleteFile(path2 ?: "")

        // 교재 삭제시 pathinfo2 삭제
        val info2Path = pathInfo2()
        FileStorage.deleteFile(info2Path ?: "")

        FileStorage.deleteFile(pathInfo())

        FileStorage.deleteFile(pathAnnotation())

        FileStorage.deleteFile(pathBookmark())

        val pathThumb = pathThumbnailCover()
        if (pathThumb != null) {
            FileStorage.deleteFile(pathThumb)
        }

        removeData()
    }

    /**
     * Returns false without writing when the name is unchanged; otherwise the new name is set in
     * memory before saveFile, and it stays set even if saving fails.
     */
    fun renameFile(newName: String): Boolean {
        if (cntntsNm == newName) return false

        cntntsNm = newName
        return saveFile()
    }

    /**
     * Always returns true; the timestamp and flag changed here reach disk only through a later
     * saveFile or saveData.
     */
    fun saveAnnotation(data: ByteArray): Boolean {
        val dt = DataUtils.formatDateTime(LocalDateTime.now())
        annotLocalUpdtDt = dt
        annotModified = true

        FileStorage.writeGzipFile(pathAnnotation(), data)
        return true
    }

    /**
     * Bookmark version of saveAnnotation, with the same in-memory rule for its timestamp and flag.
     */
    fun saveBookmark(data: ByteArray): Boolean {
        val dt = DataUtils.formatDateTime(LocalDateTime.now())
        bookmarkLocalUpdtDt = dt
        bookmarkModified = true

        FileStorage.writeGzipFile(pathBookmark(), data)
        return true
    }

    /**
     * There is one slot per content type, so saving another item of the same type replaces the
     * earlier record; returns false only when serializing or storing throws.
     */
    override fun saveData(): Boolean {
        val key = "${DataStorage.KEY_EBOOK_INFO}_${cntntsType}"
        try {
            val jstring = Gson().toJson(this, EbookInfo::class.java)
            DataStorage.setInfo(jstring, key)
            return true
        } catch (e: java.lang.Exception) {
        }
        return false
    }

    /**
     * Serializes the whole object, encrypts it with AES/PKCS7 using Mcm.storageKey(), and
     * overwrites pathInfo. It returns false only when encryption fails; exceptions from opening or
     * writing the file are not caught here.
     */
    fun saveFile(): Boolean {
        var saved = true
        val path = pathInfo()

        // save plain data
        val json = Gson().toJson(this, EbookInfo::class.java)
        val plainData = json.toByteArray()

        // file encryption
        val key = Mcm.storageKey()
        val encData = try {
            val secretKey = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            cipher.doFinal(plainData)
        } catch (e: java.lang.Exception) {
            null
        } ?: return false

        // file save
        val target = File(path)
        FileOutputStream(target).use {
            it.write(encData)
        }

        return saved
    }

    /**
     * Prints only the number, name and policy code, not the whole object.
     */
    override fun toString(): String {
        return "UserInfo cntntsNo=$cntntsNo, cntntsNm=$cntntsNm, policyCode=$policyCode"
    }

    /**
     * Takes only the four hide flags and the license timestamp from the server Pdf; all other
     * fields stay as they are.
     */
    fun update(rhs: Pdf) {
        if (audioHide != rhs.audioHide) audioHide = rhs.audioHide
        if (lctreHide != rhs.lctreHide) lctreHide = rhs.lctreHide
        if (explnaHide != rhs.explnaHide) explnaHide = rhs.explnaHide
        if (qesitmHide != rhs.qesitmHide) qesitmHide = rhs.qesitmHide

        if (lmttUpdtDt != rhs.lmttUpdtDt) lmttUpdtDt = rhs.lmttUpdtDt
    }

    /**
     * Merges view settings and sync state but keeps purchsId, cntntsNo, cntntsType, productId,
     * docId, pdfUpdtDt, fileUpdtDt and fileSz, so the object still names the same content.
     */
    fun update(rhs: EbookInfo) {
        cntntsNm = rhs.cntntsNm
        policyCode = rhs.policyCode
        sbjectCode = rhs.sbjectCode
        schulCode = rhs.schulCode
        testCode = rhs.testCode
        asmtId = rhs.asmtId
        audioView = rhs.audioView
        explnaView = rhs.explnaView
        lctreView = rhs.lctreView
        qesitmView = rhs.qesitmView
        omrView = rhs.omrView
        noteView = rhs.noteView
        noteListView = rhs.noteListView
        audioHide = rhs.audioHide
        lctreHide = rhs.lctreHide
        explnaHide = rhs.explnaHide
        qesitmHide = rhs.qesitmHide
        mummWidth = rhs.mummWidth
        lastPageNo = rhs.lastPageNo
        lmttUpdtDt = rhs.lmttUpdtDt
        annotSeq = rhs.annotSeq
        annotUpdtDt = rhs.annotUpdtDt
        annotLocalUpdtDt = rhs.annotLocalUpdtDt
        annotModified = rhs.annotModified
        bookmarkSeq = rhs.bookmarkSeq
        bookmarkUpdtDt = rhs.bookmarkUpdtDt
        bookmarkLocalUpdtDt = rhs.bookmarkLocalUpdtDt
        bookmarkModified = rhs.bookmarkModified
    }

    companion object {

        /**
         * Default for mummWidth, used by the field initializer and by create.
         */
        val SUB_VIEW_MIN_WIDTH = 238

        /**
         * Builds an instance from string values; a null map or a missing key gives the default.
         * Example: audioView "0.3" becomes 0.3, and an absent audioView stays 0.5. Hide flags
         * become true only for "true" in any letter case, so "yes" gives false.
         */
        fun create(map: Map<String, String>?): EbookInfo {
            val result = EbookInfo()

            result.purchsId = (map?.get("purchsId")).toString()
            result.cntntsNo = map?.get("cntntsNo") ?: ""
            result.cntntsNm = map?.get("cntntsNm") ?: ""
            result.cntntsType = map?.get("cntntsType") ?: ""
            result.policyCode = map?.get("policyCode") ?: ""
            result.productId = map?.get("productId") ?: ""
            result.sbjectCode = map?.get("sbjectCode") ?: ""
            result.schulCode = map?.get("schulCode") ?: ""
            result.testCode = map?.get("testCode") ?: ""
            result.asmtId = map?.get("asmtId") ?: ""

            result.audioView = (map?.get("audioView"))?.toDouble() ?: 0.5
            result.explnaView = (map?.get("explnaView"))?.toDouble() ?: 0.5
            result.lctreView = (map?.get("lctreView"))?.toDouble() ?: 0.5
            result.qesitmView = (map?.get("qesitmView"))?.toDouble() ?: 0.5
            result.omrView = (map?.get("omrView"))?.toDouble() ?: 0.5
            result.noteView = (map?.get("noteView"))?.toDouble() ?: 0.5
            result.noteListView = (map?.get("noteListView"))?.toDouble() ?: 0.5

            result.audioHide = (map?.get("audioHide"))?.toBoolean() ?: true
            result.lctreHide = (map?.get("lctreHide"))?.toBoolean() ?: true
            result.explnaHide = (map?.get("explnaHide"))?.toBoolean() ?: true
            result.qesitmHide = (map?.get("qesitmHide"))?.toBoolean() ?: true

            result.mummWidth = (map?.get("mummWidth"))?.toInt() ?: SUB_VIEW_MIN_WIDTH

            return result
        }

        /**
         * Returns false when the server time is empty or does not parse, and true when the local
         * time is empty or does not parse. Otherwise it is true only when local is strictly
         * earlier than server.
         */
        fun isDownload(local: String?, server: String?): Boolean {
            if (server == "" || server == null) return false

            val serverDt = DataUtils.parseDateTime(server) ?: return false
            return if (local == "" || local == null) true
            else DataUtils.parseDateTime(local)?.let { it < serverDt } ?: true
        }

        /**
         * Compares sequence numbers as integers. Old "3" and new "5" give true, old "" and new "1"
         * give true, and new "" gives false.
         */
        fun isDownloadSeq(oldSeq: String, newSeq: String): Boolean {
            if (newSeq == "") return false

            val serverSeq = newSeq.toInt()
            return if (oldSeq == "") true
            else serverSeq > oldSeq.toInt()
        }

        /**
         * Mirror of isDownload: true only when local is strictly later than server. Equal times
         * give false from both, so neither a download nor an upload happens.
         */
        fun isUpload(local: String?, server: String?): Boolean {
            if (server == "" || server == null) return false

            val serverDt = DataUtils.parseDateTime(server) ?: return false
            return if (local == "" || local == null) true
            else DataUtils.parseDateTime(local)?.let { it > serverDt } ?: true
        }

        /**
         * Reads the single record stored for this type; any exception from the lookup or the parse
         * gives null.
         */
        fun loadData(cntntsType: String): EbookInfo? {
            val key = "${DataStorage.KEY_EBOOK_INFO}_${cntntsType}"
            val info = try {
                val jstring = DataStorage.getInfo(key)
                Gson().fromJson(jstring, EbookInfo::class.java)
            } catch (e: java.lang.Exception) {
                null
            }
            return info
        }

        /**
         * Static form of the instance loader for when only the number and type are known; a
         * missing file makes readBytes throw, which is caught and returned as null.
         */
        fun loadFile(cntntsNo: String, cntntsType: String): EbookInfo? {
            val path = pathInfo(cntntsNo, cntntsType)

            val info = try {
                val data = File(path).readBytes()

                val key = Mcm.storageKey()
                val plainData = try {
                    val secretKey = SecretKeySpec(key, "AES")
                    val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
                    cipher.init(Cipher.DECRYPT_MODE, secretKey)
                    cipher.doFinal(data)
                } catch (e: java.lang.Exception) {
                    null
                }
                if (plainData != null) {
                    val json = String(plainData)
                    Gson().fromJson(json, EbookInfo::class.java)
                } else {
                    null
                }
            } catch (e: java.lang.Exception) {
                null
            } ?: return null

            return info as EbookInfo
        }

        /**
         * 교재 또는 시험지 메타정보 파일 경로
         */
        fun pathInfo(cntntsNo: String, cntntsType: String): String {
            val storageDir = StorageDir.fromContentsType(cntntsType)
            return storageDir.infoPath(cntntsNo)
        }

        /**
         * 교재 또는 시험지 플래너 정보 파일 경로
         */
        fun pathPlannerInfo(cntntsNo: String, cntntsType: String): String {
            val storageDir = StorageDir.fromContentsType(cntntsType)
            return storageDir.plannerInfoPath(cntntsNo)
        }
    }
}
