/*
 * Forwards curve, generator, order and cofactor to EcDomainSpec, passing null for its byte array;
 * it inherits equality on curve and generator.
 */
package crypto.keyspec;

import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;

import java.math.BigInteger;

public final class NamedEcDomainSpec extends EcDomainSpec {
    public NamedEcDomainSpec (String name, ECCurve curve, ECPoint generator, BigInteger order, BigInteger cofactor) {
        super(curve, generator, order, cofactor, null);
    }
}
