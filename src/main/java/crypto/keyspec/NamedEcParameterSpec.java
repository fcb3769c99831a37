/*
 * Standard JCA elliptic-curve parameters, plus a curve name kept in a public field.
 */
package crypto.keyspec;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public final class NamedEcParameterSpec extends ECParameterSpec {
    public String curveName;
    public NamedEcParameterSpec (String name, EllipticCurve curve, ECPoint generator, BigInteger order, BigInteger h) {
        // The superclass takes an int cofactor, so h is narrowed with intValue and keeps only its
        // low 32 bits.
        super(curve, generator, order, h.intValue());
        curveName = name;
    }
}
