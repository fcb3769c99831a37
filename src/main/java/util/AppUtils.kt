package util

/**
 * App-wide values the login screen sets up.
 */
object AppUtils {
    /** The transport key (from the `ckey` asset): encryptForTransport and decryptAes use it. */
    @JvmStatic
    var ckeyBuffer: ByteArray? = null
}
