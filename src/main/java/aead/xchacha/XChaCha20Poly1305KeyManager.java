/*
 * Plugs XChaCha20-Poly1305 keys into Tink's KeyTypeManager machinery. The factory passed to the
 * superclass casts a key proto and builds an XChaCha20Poly1305 Aead from its raw key bytes.
 * keyFactory supplies fresh keys of 32 random bytes stamped with getVersion(). parseKey and
 * parseKeyFormat turn serialized bytes into protos, and validateKey checks a key's version against
 * getVersion() and requires exactly 32 bytes, so a key made by createKey passes it.
 */
package aead.xchacha;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.internal.KeyTypeManager;
import com.google.crypto.tink.internal.PrimitiveFactory;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.proto.XChaCha20Poly1305KeyFormat;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.subtle.Random;
import com.google.crypto.tink.subtle.Validators;
import com.google.crypto.tink.subtle.XChaCha20Poly1305;

import java.security.GeneralSecurityException;

/**
 * This key manager produces new instances of {@code XChaCha20Poly1305}.
 */
public final class XChaCha20Poly1305KeyManager
    extends KeyTypeManager {
  public XChaCha20Poly1305KeyManager() {
    super(XChaCha20Poly1305Key.class, new PrimitiveFactory(Aead.class) {
      @Override
      public Object getPrimitive(MessageLite primitiveKey) throws GeneralSecurityException {
        XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) primitiveKey;
        // toByteArray hands the cipher a plain array copied out of the immutable ByteString; the
        // cast throws ClassCastException for any other message type.
        return new XChaCha20Poly1305(key.getKeyValue().toByteArray());
      }
    });
  }

  @Override
  public String getKeyType() {
    // A keyset entry must carry exactly this type string to be handled by this manager.
    return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
  }

  @Override
  public int getVersion() {
    // createKey writes this version into new keys, and validateKey checks stored versions against
    // it.
    return 0;
  }

  @Override
  public KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key> keyFactory() {
    return new KeyTypeManager.KeyFactory(XChaCha20Poly1305KeyFormat.class) {
      // createKey never reads the format, so nothing in it is checked.
      @Override
      public void validateKeyFormat(MessageLite format) {
      }

      // Builds a key holding 32 fresh random bytes.
      @Override
      public MessageLite createKey(MessageLite format) {
        XChaCha20Poly1305Key.Builder keyBuilder = XChaCha20Poly1305Key.newBuilder();
        keyBuilder.setVersion(getVersion());
        // 32 bytes is the 256-bit XChaCha20 key size and the exact length validateKey demands.
        ByteString keyValue = ByteString.copyFrom(Random.randBytes(32));
        keyBuilder.setKeyValue(keyValue);
        return keyBuilder.build();
      }

      @Override
      public MessageLite parseKeyFormat(ByteString byteString) throws InvalidProtocolBufferException {
        return XChaCha20Poly1305KeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
      }
    };
  }

  @Override
  public KeyData.KeyMaterialType keyMaterialType() {
    return KeyData.KeyMaterialType.SYMMETRIC;
  }

  @Override
  public MessageLite parseKey(ByteString byteString) throws InvalidProtocolBufferException {
    // Parsing uses an empty extension registry, so no protobuf extensions are recognised;
    // malformed bytes surface as InvalidProtocolBufferException.
    return XChaCha20Poly1305Key.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
  }

  @Override
  public void validateKey(MessageLite keyProto)
      throws GeneralSecurityException {
    XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) keyProto;
    Validators.validateVersion(key.getVersion(), getVersion());

    // A 16-byte key, for example, fails here even when its version is accepted.
    if (key.getKeyValue().size() != 32) {
      throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
    }
  }
}
