package aead.xchacha;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.j0_2;
import com.google.crypto.tink.shaded.protobuf.n_2;

import crypto.Aead;
import crypto.KeyTypeManager;
import proto.XChaCha20Poly1305Key;
import proto.XChaCha20Poly1305KeyFormat;
import primitives.KeyValidation;
import primitives.RandomBytes;
import primitives.XChaCha20Poly1305Cipher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * This key manager produces new instances of {@code XChaCha20Poly1305Cipher}.
 */
public final class XChaCha20Poly1305KeyManager
    extends KeyTypeManager {
  public XChaCha20Poly1305KeyManager() {
    // The primitive is built from the raw bytes of the key value, so any length check must already
    // have run in validateKey.
    super(XChaCha20Poly1305Key.class, new KeyTypeManager.PrimitiveFactory(Aead.class) {
      @Override
      public Object getPrimitive(Object primitiveKey) throws InvalidKeyException {
        XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) primitiveKey;
        return new XChaCha20Poly1305Cipher(key.getKeyValue().toByteArray(), 1);
      }
    });
  }

  @Override
  public String getKeyType() {
    return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
  }

  @Override
  public KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key> keyFactory() {
    return new KeyTypeManager.KeyFactory(XChaCha20Poly1305KeyFormat.class) {
      @Override
      public void validateKeyFormat(j0_2 format) {
      }

      // Builds a key holding 32 fresh random bytes.
      @Override
      public Object createKey(j0_2 format) {
        GeneratedMessageLite.a_2 keyBuilder = XChaCha20Poly1305Key.newBuilder();
        keyBuilder.l();
        XChaCha20Poly1305Key.initVersion((XChaCha20Poly1305Key) keyBuilder.b);
        // 32 bytes is the only length validateKey accepts, so this size and that check must change
        // together.
        ByteString keyValue = ByteString.copyFrom(RandomBytes.generate(32));
        keyBuilder.l();
        XChaCha20Poly1305Key.setKeyValue((XChaCha20Poly1305Key) keyBuilder.b, keyValue);
        return keyBuilder.j();
      }

      @Override
      public j0_2 parseKeyFormat(ByteString byteString) {
        return XChaCha20Poly1305KeyFormat.parseFrom(byteString, n_2.a());
      }
    };
  }

  @Override
  public KeyData.KeyMaterialType keyMaterialType() {
    // The key value is one secret shared by both sides.
    return KeyData.KeyMaterialType.SYMMETRIC;
  }

  @Override
  public j0_2 parseKey(ByteString byteString) {
    return XChaCha20Poly1305Key.parseFrom(byteString, n_2.a());
  }

  @Override
  public void validateKey(j0_2 keyProto)
      throws GeneralSecurityException {
    XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) keyProto;
    // The version is checked first, so a key with a bad version fails before its length is
    // examined.
    KeyValidation.validateVersion(key.getVersion());

    // Any other length, including an empty key value, is rejected.
    if (key.getKeyValue().size() != 32) {
      throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
    }
  }
}
