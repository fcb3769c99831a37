package asn1.stream;

import java.io.IOException;
import java.io.InputStream;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1OctetStringParser;
import org.spongycastle.asn1.ASN1StreamParser;

/**
 * The contents of a constructed OCTET STRING: the octets of each segment the parser yields, one
 * segment after another, until the parser has no more objects.
 */
public final class SettingUpdater extends InputStream {
    private final ASN1StreamParser parser;
    private InputStream segment;
    private boolean finished;

    public SettingUpdater(ASN1StreamParser parser) {
        this.parser = parser;
    }

    // The stream of the current segment, moving on to the next one when none is open.
    private InputStream segment() throws IOException {
        if (segment == null && !finished) {
            ASN1Encodable next = parser.readObject();
            if (next == null) {
                finished = true;
            } else {
                segment = ((ASN1OctetStringParser) next).getOctetStream();
            }
        }
        return segment;
    }

    @Override
    public int read() throws IOException {
        while (segment() != null) {
            int b = segment.read();
            if (b >= 0) return b;
            segment = null;
        }
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len && segment() != null) {
            int n = segment.read(b, off + total, len - total);
            if (n < 0) {
                segment = null;
            } else {
                total += n;
            }
        }
        return total == 0 && len > 0 ? -1 : total;
    }
}
