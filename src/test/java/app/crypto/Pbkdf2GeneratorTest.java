/*
 * Checks Pbkdf2Generator against fixed known-answer hex keys, one fitting in a single block and
 * one spanning two blocks.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Pbkdf2GeneratorTest {

    /**
     * Sets the generator's fields directly, then renders the key as lowercase hex with two digits
     * per byte, so leading zero bytes still show; for 20 bytes the format is %040x.
     */
    private static String derive(String password, String salt, int iterations, int bytes) {
        Pbkdf2Generator generator = new Pbkdf2Generator();
        generator.password = password.getBytes(StandardCharsets.US_ASCII);
        generator.salt = salt.getBytes(StandardCharsets.US_ASCII);
        generator.iterationCount = iterations;
        // deriveKey takes a length in bits: 20 bytes becomes 160 and 25 becomes 200.
        byte[] key = generator.deriveKey(bytes * 8).getKey();
        // Sign 1 makes BigInteger read the key as positive, so a high first bit gives no minus
        // sign.
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, key));
    }

    @Test
    public void derivesTheRfc6070Keys() {
        assertEquals("ea600e44311f192490414fa62d3027f05da0c066", derive("password", "salt", 2, 20));
        // two blocks, cut to 25 bytes
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                derive("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
    }
}
