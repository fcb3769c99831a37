/*
 * Checks how a key parameter spec is built from a registered parameter-set name. The name is
 * looked up in the library's GOST 3410 table. The spec then holds the OID registered for that
 * name, along with the set's p, q and a values. A name that is not in the table makes the
 * constructor throw IllegalArgumentException.
 */
package crypto.keyspec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.spongycastle.asn1.cryptopro.GOST3410NamedParameters;
import org.spongycastle.asn1.cryptopro.GOST3410ParamSetParameters;

public class KeyParameterSpecTest {

    @Test
    public void registeredNameIsLookedUpAndReplacedByItsOid() {
        KeyParameterSpec spec = new KeyParameterSpec("GostR3410-94-CryptoPro-A", "1.2.643.2.2.30.1", null);
        GOST3410ParamSetParameters set = GOST3410NamedParameters.getByName("GostR3410-94-CryptoPro-A");
        // The stored name is the OID registered for the name, which differs from the second
        // constructor argument.
        assertEquals("1.2.643.2.2.32.2", spec.parameterSetName);
        assertEquals(new KeyParameters(set.getP(), set.getQ(), set.getA()), spec.parameters);
        // The third argument was null, and it stays null.
        assertNull(spec.digestParamSetName);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownNameIsRejected() {
        new KeyParameterSpec("no-such-set", "1.2.643.2.2.30.1", null);
    }
}
