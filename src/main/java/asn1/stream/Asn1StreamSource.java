/*
 * Adapts one of two content sources to the octet-string parser interface, with the kind fixed at
 * construction choosing the behaviour. getOctetStream hands out a stream over the content.
 * getLoadedObject drains the content into memory and wraps the bytes in an octet string.
 * toASN1Primitive calls getLoadedObject and turns its IOException into an unchecked parsing
 * exception. Kind 0 yields a BER octet string, and any other kind yields a DER one.
 */
package asn1.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.spongycastle.asn1.ASN1OctetStringParser;
import org.spongycastle.asn1.ASN1ParsingException;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1StreamParser;
import org.spongycastle.asn1.BEROctetString;
import org.spongycastle.asn1.DEROctetString;

/**
 * Serves ASN.1 content from either an ASN1StreamParser (kind 0) or a NetworkSubjects (any other kind).
 * The source must match its kind, or the casts below throw ClassCastException.
 */
public final class Asn1StreamSource implements ASN1OctetStringParser {
    // 0: the content is read through a wrapping stream; otherwise the source is the stream itself
    public final int kind;
    public Object source;
    public Asn1StreamSource (int k, Object src) {
        kind = k;
        source = src;
    }
    @Override
    public final InputStream getOctetStream () {
        switch (kind) {
            // A new wrapper is built on every call; this object caches no stream.
            case 0: return new SettingUpdater((ASN1StreamParser) source);
            default: return (NetworkSubjects) source;
        }
    }
    @Override
    public final ASN1Primitive toASN1Primitive () {
        switch (kind) {
            // Both kinds fail the same way: the checked IOException is rethrown as
            // ASN1ParsingException with the original as cause, because this interface method
            // declares no checked exception.
            case 0: try {
                return getLoadedObject();
            } catch (IOException e) {
                throw new ASN1ParsingException(kotlin.reflect.p_2.f(e, kotlin.reflect.p_2.i("IOException converting stream to byte array: ")), e);
            }
            default: try {
                return getLoadedObject();
            } catch (IOException e) {
                throw new ASN1ParsingException(kotlin.reflect.p_2.f(e, kotlin.reflect.p_2.i("IOException converting stream to byte array: ")), e);
            }
        }
    }
    @Override
    public final ASN1Primitive getLoadedObject () throws IOException {
        switch (kind) {
            case 0: {
                InputStream stream = getOctetStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] bytes = new byte[512];
                int n;
                // Copies up to 512 bytes per read until read returns a negative count at end of
                // stream; a read of 0 just loops again. Example: 1200 bytes could arrive as 512,
                // 512 and 176.
                while ((n = stream.read(bytes, 0, bytes.length)) >= 0) {
                    output.write(bytes, 0, n);
                }
                byte[] array = output.toByteArray();
                return new BEROctetString(array);
            }
            default: {
                // Relies on the source's own readAll to gather everything at once.
                byte[] array = ((NetworkSubjects) source).readAll();
                return new DEROctetString(array);
            }
        }
    }
}
