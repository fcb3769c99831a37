package crypto.keyspec;

import ec.Curve;
import ec.CurvePoint;

import java.math.BigInteger;

public final class NamedEcDomainSpec extends EcDomainSpec {
    public NamedEcDomainSpec (String name, Curve curve, CurvePoint generator, BigInteger order, BigInteger cofactor) {
        // The name is not passed on, and the base receives a null byte array.
        super(curve, generator, order, cofactor, null);
    }
}
