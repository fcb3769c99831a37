/*
 * Empty subclass of SecretKeySpecBase that adds no fields or behaviour.
 */
package crypto.keyspec;

public final class DhPublicKeySpec extends SecretKeySpecBase {
}
