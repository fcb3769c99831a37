package kr.co.obdafen.ebook.data

import android.webkit.CookieManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kr.co.obdafen.ebook.data.api.Version
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * Port 0 lets the system pick a free port and backlog 0 takes the default; the real port is
     * read back after start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun getSendsItsParametersAndTheSessionCookieAndReadsTheReply() {
        var query: String? = null
        var cookie: String? = null
        server.createContext("/ebook/version") { exchange ->
            query = exchange.requestURI.rawQuery
            cookie = exchange.requestHeaders.getFirst("Cookie")
            val body = """{"resultCode":"000","resultMessage":"","ver":"1.0.30","buildNo":40}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/ebook/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // The cookie is set in Android's CookieManager for the version URL; the test expects
        // Api.get to copy it into the request's Cookie header.
        CookieManager.getInstance().setCookie("$base/ebook/version", "srm=abc")

        val version = Api.get<Version>("$base/ebook/version", mapOf("appTy" to "android"))!!

        assertEquals("appTy=android", query)
        assertEquals("srm=abc", cookie)
        assertEquals(40, version.buildNo)
        assertFalse(version.isError())
        // isError is expected to follow resultCode: "000" reads as success and "100" as an error.
        version.resultCode = "100"
        assertTrue(version.isError())
        assertNull(Api.get<Version>("$base/ebook/missing", null))
    }
}
