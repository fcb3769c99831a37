/*
 * Empty subclass of KeySpecBase that adds no fields or behaviour.
 */
package crypto.keyspec;

public final class EcPrivateKeySpec extends KeySpecBase {
}
