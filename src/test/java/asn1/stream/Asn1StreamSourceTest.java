/*
 * Turns two kinds of input into octet strings with Asn1StreamSource.toASN1Primitive. Octet string
 * segments from a stream parser come back as one BEROctetString holding their joined bytes. A
 * length-bounded stream comes back as a DEROctetString of exactly that length, and a stream that
 * runs short throws ASN1ParsingException.
 */
package asn1.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1ParsingException;
import org.spongycastle.asn1.ASN1StreamParser;
import org.spongycastle.asn1.BEROctetString;
import org.spongycastle.asn1.DEROctetString;

public class Asn1StreamSourceTest {

    @Test
    public void constructedSegmentsAreJoinedIntoOneOctetString() {
        // two primitive OCTET STRING segments: AB CD and EF
        byte[] segments = {0x04, 0x02, (byte) 0xAB, (byte) 0xCD, 0x04, 0x01, (byte) 0xEF};
        Object octets = new Asn1StreamSource(0, new ASN1StreamParser(segments)).toASN1Primitive();
        assertTrue(octets instanceof BEROctetString);
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xCD, (byte) 0xEF}, ((ASN1OctetString) octets).getOctets());
    }

    @Test
    public void definiteContentIsReadWhole() {
        // Four bytes are supplied with a limit of 3, so the result holds 1, 2, 3 and the fourth
        // byte is not read.
        NetworkSubjects content = new NetworkSubjects(new ByteArrayInputStream(new byte[] {1, 2, 3, 4}), 3);
        Object octets = new Asn1StreamSource(1, content).toASN1Primitive();
        assertTrue(octets instanceof DEROctetString);
        assertArrayEquals(new byte[] {1, 2, 3}, ((ASN1OctetString) octets).getOctets());
    }

    @Test(expected = ASN1ParsingException.class)
    public void truncatedContentBecomesAParsingError() {
        // Only one of the three bytes the content expects is present.
        new Asn1StreamSource(1, new NetworkSubjects(new ByteArrayInputStream(new byte[] {1}), 3)).toASN1Primitive();
    }
}
