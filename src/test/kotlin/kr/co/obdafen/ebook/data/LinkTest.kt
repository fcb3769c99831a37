/*
 * Checks that Link.NOTICE.linkUrl puts the user hash in the userHash query value, URL-encoded,
 * behind a TTT marker and encrypted so the plain hash never shows, and that DataUtils.decryptAes
 * gives back the original hash.
 */
package kr.co.obdafen.ebook.data

import java.net.URLDecoder
import kr.co.obdafen.ebook.common.ServerUrls
import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.AppUtils

@RunWith(RobolectricTestRunner::class)
class LinkTest {
    @Test
    fun pageLinksCarryTheUserHashEncryptedWithTheTransportKey() {
        // A 16-byte key, the AES-128 key length, is set before the URL is built.
        AppUtils.ckeyBuffer = "0123456789abcdef".toByteArray()
        val user = UserInfo().apply { userHash = "hash-1" }

        val url = Link.NOTICE.linkUrl(user)

        val prefix = ServerUrls.ebookServer.baseUrl() + "/ebook/notice?userHash="
        assertTrue(url, url.startsWith(prefix))
        // The query value is URL-encoded, so it is decoded before the marker and ciphertext are
        // checked.
        val sent = URLDecoder.decode(url.removePrefix(prefix), "utf-8")
        assertTrue(sent.startsWith("TTT") && !sent.contains("hash-1"))
        assertEquals("hash-1", DataUtils.decryptAes(sent.removePrefix("TTT")))
    }
}
