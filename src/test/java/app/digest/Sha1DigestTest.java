/*
 * Hashes two ASCII strings with Sha1Digest and compares the hex of each 20-byte result with a
 * fixed expected digest.
 */
package app.digest;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Sha1DigestTest {

    /**
     * update takes the byte count before the array; doFinal writes the digest into the 20-byte out
     * array.
     */
    private static String sha1(String text) {
        byte[] input = text.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[20];
        Sha1Digest digest = new Sha1Digest();
        digest.update(input.length, input);
        digest.doFinal(out);
        // %040x pads to 40 hex digits, so digests that begin with zero bytes keep their full
        // width.
        return String.format("%040x", new BigInteger(1, out));
    }

    @Test
    public void hashesTheFips180Vectors() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"));
        // 56 bytes: the length no longer fits the first block
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
                sha1("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
    }
}
