/*
 * Bundles a curve, generator, order and cofactor as algorithm parameters, with equality defined by
 * the curve and generator alone.
 */
package crypto.keyspec;

import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class EcDomainSpec implements AlgorithmParameterSpec {
    public ECCurve curve;
    public ECPoint generator;
    public BigInteger order;
    public BigInteger cofactor;
    public EcDomainSpec (ECCurve curve, ECPoint generator, BigInteger order, BigInteger cofactor, byte[] bytes) {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
    }
    @Override
    public final boolean equals (Object o) {
        if (!(o instanceof EcDomainSpec)) return false;
        EcDomainSpec other = (EcDomainSpec)o;
        // Order and cofactor take no part, so two specs that differ only there compare equal;
        // hashCode uses the same two fields, which keeps it consistent with equals.
        return curve.equals(other.curve) && generator.equals(other.generator);
    }
    @Override
    public final int hashCode () {
        return curve.hashCode() ^ generator.hashCode();
    }
}
