package kr.co.obdafen.ebook.data

import android.os.Environment
import android.util.Size
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import app.drm.DrmDownloader
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyPairGenerator
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import server.EbookServer
import udk.android.reader.env.LibConfiguration
import udk.android.reader.view.pdf.PDFView

/** The book jobs of Mcm against a DRM/API server on this machine (ServerUrls' default). */
@RunWith(RobolectricTestRunner::class)
class McmBooksTest {
    /**
     * The port is fixed at 8080 because Mcm's requests are expected there; if the port is busy,
     * HttpServer.create throws and every test fails in construction.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
    /**
     * A 1024-bit RSA pair per test instance: its public half is served by the key endpoint and its
     * private half decrypts the seed in each open request.
     */
    private val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    /**
     * Decrypted bodies of the allocateYOpen requests, in arrival order.
     */
    private val openRequests = ArrayList<String>()

    @Before
    fun setUp() {
        LibConfiguration.USE_NOVIEW_LIBRARY = true
        LibConfiguration.USE_PAGE_TRANSFORM = true
        val root = Files.createTempDirectory("books").toFile()
        FileStorage.appContext = RuntimeEnvironment.getApplication()
        FileStorage.storageDirPath = root.path
        listOf(StorageDir.EBOOK, StorageDir.NOTE, StorageDir.CACHE).forEach {
            File(it.metaDir()).mkdirs()
            File(it.pdfDir()).mkdirs()
        }
        // The key bytes are it * 3 for it from 0 to 31, that is 0, 3, 6 up to 93.
        Mcm.deviceKey = ByteArray(32) { (it * 3).toByte() }
        Mcm.userInfo = UserInfo().apply { userHash = "u1"; userNo = "7" }
        Mcm.appSetInfo = null
        // The cached public key is static; clearing it makes each test fetch the key from this
        // server instead of reusing one from an earlier test.
        DrmDownloader.cachedPublicKey = null
        // Reports 1000 total, 1000 free and 1000 available blocks for the data directory, so
        // free-space checks read known values.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000)

        // pblky carries the X.509 encoding of the public key as uppercase hex.
        reply("/api/drmAuthorityGetPk.do") { """{"resultCode":"000","pblky":"${hex(rsa.public.encoded)}"}""" }
        server.createContext("/pdfDrm/ezPDFDrmAuthority/allocateYOpen.do") { ex ->
            val form = URLDecoder.decode(String(ex.requestBody.readBytes()), "UTF-8")
            val fields = form.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            // skx holds the seed, RSA-encrypted with PKCS#1 v1.5 padding; dx holds the request
            // data, AES-encrypted under a key made from that seed.
            val seed = Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
                init(Cipher.DECRYPT_MODE, rsa.private)
                doFinal(unhex(fields["skx"]!!))
            }
            openRequests.add(String(aes(seed, Cipher.DECRYPT_MODE, unhex(fields["dx"]!!))))
            // The licence check stays in force: like the stand-in, this server grants no open key.
            send(ex, """{"resultCode":"200","resultMessage":"열람 권한이 없습니다."}""".toByteArray(), "text/plain")
        }
        server.start()
    }

    @After
    fun tearDown() {
        // Wrapped so that a test that already stopped the server cannot make teardown fail.
        runCatching { server.stop(0) }
        // userInfo is static and would otherwise carry into the next test.
        Mcm.userInfo = null
    }

    /**
     * Built from the same fields on every call, so a later book() points at the same files as an
     * earlier one, as the download test relies on.
     */
    private fun book(): EbookInfo = EbookInfo.create(
        mapOf("cntntsNo" to "B1", "cntntsNm" to "국어", "cntntsType" to "EBOOK", "purchsId" to "P9", "productId" to "G1")
    )

    @Test
    fun aBoughtBookAsksTheDrmServerForItsKeyAndStaysShutWhenRefused() {
        val info = book()
        // The PDF is encrypted with user password k123 and written where the book's first PDF
        // belongs, and the info is saved, so Mcm has a local file but no key for it.
        File(info.pathPdf1()).writeBytes(protectedPdf("k123"))
        info.saveFile()

        assertNull(Mcm.openEbook(info))
        assertNull(info.key())
        // single() also fails unless exactly one open request arrived.
        assertTrue(openRequests.single().contains("cntntsNo=B1"))

        // Without any answer (no server) and no stored key it stays shut too.
        server.stop(0)
        // With the server stopped the request cannot connect, and the result is still null.
        assertNull(Mcm.openEbook(info))
    }

    @Test
    fun aBoughtBookIsFetchedThroughTheDrmServerButNotKeptWithoutItsKey() {
        val pdf = protectedPdf("k123")
        // The pdf reply supplies the CDN path and update stamp, while the PDF bytes themselves
        // come from encPdfFileDownload.do.
        reply("/ebook/pdf") { """{"resultCode":"000","cdnUrl":"cdn/b1.pdf","updtDt":"20240301000000","explnaHide":false}""" }
        server.createContext("/api/encPdfFileDownload.do") { ex -> send(ex, pdf, "application/pdf") }
        var completed = false
        reply("/api/complateUserDownload.do") { completed = true; """{"resultCode":"000"}""" }

        // downloadEbook returns null, yet the downloaded bytes are still written unchanged to the
        // book's path; key() stays null and complateUserDownload.do is never called.
        assertNull(Mcm.downloadEbook(book()))

        assertTrue(File(book().pathPdf1()).readBytes().contentEquals(pdf))
        assertNull(book().key())
        assertFalse(completed)
    }

    @Test
    fun aWifiOnlyUserDoesNotDownloadOverMobileData() {
        Mcm.appSetInfo = kr.co.obdafen.ebook.data.model.AppSettingInfo().apply { wifiOnly = true }
        kr.co.obdafen.ebook.common.AppReactor.AppState.isWifi = false
        var asked = false
        // asked stays false only if Mcm checks the setting before any request to /ebook/pdf.
        reply("/ebook/pdf") { asked = true; """{"resultCode":"000"}""" }

        assertNull(Mcm.downloadEbook(book()))
        assertFalse(asked)
    }

    @Test
    fun changedAnnotationsGoUpToTheCloudAndTheServersStampIsKept() {
        val info = book()
        info.saveAnnotation("<xfdf/>".toByteArray())
        val uploaded = ByteArrayOutputStream()
        // The check reply carries seq 3, and the upload reply returns seq 4 with a newer stamp,
        // which is what syncAnnot is expected to keep.
        reply("/ebook/annot/check") { """{"resultCode":"000","updtDt":"20240101000000","seq":"3"}""" }
        // HttpServer picks the longest matching context path, so /ebook/annot/check still reaches
        // its own handler while plain /ebook/annot gets this one.
        server.createContext("/ebook/annot") { ex ->
            uploaded.write(ex.requestBody.readBytes())
            send(ex, """{"resultCode":"000","updtDt":"20240102000000","seq":"4"}""".toByteArray(), "application/json")
        }

        val synced = Mcm.syncAnnot(info)!!

        assertEquals("4", synced.annotSeq)
        assertEquals("20240102000000", synced.annotUpdtDt)
        assertEquals(false, synced.annotModified)
        // The upload is multipart with a part named annotation; ISO_8859_1 decoding lets the
        // search run over any bytes.
        assertTrue(String(uploaded.toByteArray(), Charsets.ISO_8859_1).contains("name=\"annotation\""))
    }

    @Test
    fun aNewerCloudCopyReplacesUnchangedBookmarks() {
        val info = book()
        // The local stamp is older than the server's 20240105000000 and no local bookmark change
        // exists, so the cloud copy is expected to be downloaded.
        info.bookmarkUpdtDt = "20240101000000"
        reply("/ebook/bookmark/check") { """{"resultCode":"000","updtDt":"20240105000000","seq":"9"}""" }
        // The body is plain text despite the gzip content type, and the test expects the file to
        // hold it exactly as sent.
        server.createContext("/ebook/bookmark") { ex -> send(ex, "cloud".toByteArray(), "application/gzip-compressed") }

        val synced = Mcm.syncBookmark(info)!!

        assertEquals("9", synced.bookmarkSeq)
        assertEquals("cloud", File(info.pathBookmark()).readText())
    }

    @Test
    fun annotationsSyncedUpToTheStandInServerComeBackOnAnotherDevice() {
        // Frees port 8080 for EbookServer, which serves this test in place of the hand-written
        // contexts.
        server.stop(0)
        val standIn = EbookServer(8080, "", 0)
        try {
            val info = book()
            info.saveAnnotation("<xfdf><annots><line/></annots></xfdf>".toByteArray())
            // The first upload to an empty EbookServer is expected to get seq 1.
            assertEquals("1", Mcm.syncAnnot(info)!!.annotSeq)

            // Deleting the local file and building a fresh EbookInfo leaves no local annotations,
            // so the next sync must download them, still at seq 1.
            File(info.pathAnnotation()).delete()
            val fresh = Mcm.syncAnnot(book())!!
            assertEquals("1", fresh.annotSeq)
            assertTrue(String(fresh.loadAnnotation()!!).contains("<line/>"))
        } finally {
            standIn.stop()
        }
    }

    @Test
    fun aStudyNoteIsItsCoverFollowedByItsPages() {
        // With 3 as the first argument the saved PDF is expected to have 4 pages, one cover
        // followed by three pages.
        assertTrue(Mcm.createNote(3, 0, 1, "영어 노트"))

        val notes = FileStorage.listEbooks(StorageDir.NOTE)
        assertEquals(listOf("영어 노트"), notes.map { it.cntntsNm })
        PDDocument.load(File(notes[0].pathPdf1())).use { assertEquals(4, it.numberOfPages) }
    }

    @Test
    fun aPageThumbnailIsDrawnToFitItsBox() {
        val file = File(FileStorage.storageDirPath, "plain.pdf")
        // A one-page Letter PDF is written straight into the storage folder, outside any book's
        // own path.
        file.writeBytes(PDDocument().use { doc -> doc.addPage(PDPage()); ByteArrayOutputStream().also { doc.save(it) }.toByteArray() })
        val view = PDFView(RuntimeEnvironment.getApplication())
        view.pdf.open(RuntimeEnvironment.getApplication(), file.path, null, null)

        // Letter is 792 points tall, its longer side, and the expected height of about 80 means
        // that side is scaled to the box's 80.
        val thumbnail = Mcm.thumbnailPage(view, book(), 1, Size(60, 80))!!

        assertEquals(80.0, thumbnail.image!!.height.toDouble(), 1.0)
        // The file has a single page, so asking for page 2 gives null.
        assertNull(Mcm.thumbnailPage(view, book(), 2, Size(60, 80)))
    }

    private fun reply(path: String, body: () -> String) {
        // The body lambda runs only when a request arrives, so flags set inside it show whether
        // Mcm called that path.
        server.createContext(path) { ex -> send(ex, body().toByteArray(), "application/json") }
    }

    private fun send(ex: HttpExchange, body: ByteArray, type: String) {
        // The request body is read to its end before replying, so the client's upload is fully
        // consumed.
        ex.requestBody.readBytes()
        ex.responseHeaders.add("Content-Type", type)
        // The exact body length is declared, so the client can read the reply to its end.
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun protectedPdf(password: String): ByteArray = PDDocument().use { doc ->
        doc.addPage(PDPage())
        // The owner password is "owner" and the user password is the argument, with a 128-bit key
        // and default permissions.
        doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()).apply { encryptionKeyLength = 128 })
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    /**
     * Mirrors the request encryption: the AES key is the 32-byte SHA-256 digest of the seed, used
     * in ECB mode with PKCS5 padding.
     */
    private fun aes(seed: ByteArray, mode: Int, data: ByteArray): ByteArray = Cipher.getInstance("AES/ECB/PKCS5Padding").run {
        init(mode, SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "AES"))
        doFinal(data)
    }

    /**
     * Two uppercase digits per byte; %02X on a Byte prints its unsigned value, so -1 gives FF.
     */
    private fun hex(data: ByteArray) = data.joinToString("") { "%02X".format(it) }
    /**
     * Reads two digits per byte: toInt(16) gives 0 to 255, toByte wraps 255 to -1, and an
     * odd-length string drops its last digit.
     */
    private fun unhex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
