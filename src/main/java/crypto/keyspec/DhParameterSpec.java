/*
 * Holds a modulus and exponent pair as algorithm parameters, stored as passed with no checks.
 */
package crypto.keyspec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public final class DhParameterSpec implements AlgorithmParameterSpec {
    public BigInteger modulus,
    exponent;
    public DhParameterSpec (BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }
}
