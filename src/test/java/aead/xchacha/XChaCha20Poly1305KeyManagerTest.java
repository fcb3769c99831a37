/*
 * Tests the XChaCha20-Poly1305 key manager end to end. A key made from the default format is 32
 * bytes, passes validateKey, and its Aead decrypts what it sealed. A 16-byte key must fail
 * validation with GeneralSecurityException.
 */
package aead.xchacha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.proto.XChaCha20Poly1305KeyFormat;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import java.security.GeneralSecurityException;
import org.junit.Test;

public class XChaCha20Poly1305KeyManagerTest {

    private final XChaCha20Poly1305KeyManager manager = new XChaCha20Poly1305KeyManager();

    @Test
    public void newKeyPassesItsCheckAndItsAeadRoundTrips() throws Exception {
        XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) manager.keyFactory().createKey(XChaCha20Poly1305KeyFormat.getDefaultInstance());
        assertEquals(32, key.getKeyValue().size());
        manager.validateKey(key);
        Aead aead = (Aead) manager.getPrimitive(key, Aead.class);
        // The second argument is associated data: it is not encrypted but must be given again,
        // unchanged, for decrypt to succeed.
        byte[] sealed = aead.encrypt("page 12".getBytes(), "book".getBytes());
        assertArrayEquals("page 12".getBytes(), aead.decrypt(sealed, "book".getBytes()));
    }

    @Test(expected = GeneralSecurityException.class)
    public void shortKeyIsRejected() throws Exception {
        // The key is 16 bytes, half the 32 the first test expects.
        manager.validateKey(XChaCha20Poly1305Key.newBuilder().setKeyValue(ByteString.copyFrom(new byte[16])).build());
    }
}
