/*
 * Empty KeySpec base that the EC key spec classes extend.
 */
package crypto.keyspec;

import java.security.spec.KeySpec;

public class KeySpecBase implements KeySpec {
}
