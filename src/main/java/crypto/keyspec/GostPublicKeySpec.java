/*
 * Empty KeySpec implementation with no fields or behaviour of its own.
 */
package crypto.keyspec;

import java.security.spec.KeySpec;

public final class GostPublicKeySpec implements KeySpec {
}
