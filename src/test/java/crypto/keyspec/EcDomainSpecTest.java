/*
 * Checks the equality rules of EC domain specs. Specs are equal, with equal hash codes, when their
 * curve and generator match. The name, the cofactor and the last argument play no part. A
 * different generator makes the specs unequal.
 */
package crypto.keyspec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import org.junit.Test;
import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;

public class EcDomainSpecTest {

    @Test
    public void specsMatchOnCurveAndGeneratorOnly() {
        X9ECParameters p = ECNamedCurveTable.getByName("secp256r1");
        EcDomainSpec named = new NamedEcDomainSpec("secp256r1", p.getCurve(), p.getG(), p.getN(), p.getH());
        // Uses cofactor TEN and a null last argument, yet this spec must still equal the named
        // one.
        EcDomainSpec plain = new EcDomainSpec(p.getCurve(), p.getG(), p.getN(), BigInteger.TEN, null);
        assertEquals(named, plain);
        assertEquals(named.hashCode(), plain.hashCode());
        // Doubling the generator gives a different point on the same curve, and that alone breaks
        // equality.
        assertNotEquals(named, new EcDomainSpec(p.getCurve(), p.getG().twice(), p.getN(), p.getH(), null));
    }
}
