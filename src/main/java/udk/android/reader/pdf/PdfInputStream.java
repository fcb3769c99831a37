/*
 * Streams the bytes of one PDF-held stream through streamGetData into a direct buffer. It counts
 * position, stops at an optional length and jumps over the entries in ranges. ranges is consumed:
 * passed entries are removed and only the first is examined, so entries must be ascending and must
 * not overlap. close calls streamDelete only when containsStream is set, which the constructor
 * leaves false.
 */
package udk.android.reader.pdf;

import common.CloseablesKt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.android.util.ByteRange;

public final class PdfInputStream extends InputStream {

    public PDF pdf;
    public int streamId;
    public boolean containsStream;
    public List<ByteRange> ranges;
    public long position;
    public Long length;

    public PdfInputStream(PDF pdf, int id, ArrayList<ByteRange> ranges, Long length) {
        this.pdf = pdf;
        this.streamId = id;
        this.containsStream = false;
        this.ranges = ranges;
        this.position = 0;
        this.length = length;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void close() {
        if (containsStream) pdf.streamDelete(streamId);
    }

    @Override
    public void mark(int readLimit) { }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read()
            throws IOException {
        final byte[] b = new byte[1];
        // Masks the byte to 0..255, so 0xFF comes back as 255 and not as the end marker -1.
        return read(b, 0, 1) > 0 ? (b[0] & 0xFF) : -1;
    }

    @Override
    public int read(byte[] b)
            throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        // With a known length, a request is trimmed to what remains: at position 90 of 100, asking
        // for 32 reads at most 10. At or past the length the method returns -1.
        if (this.length != null) {
            if (position >= this.length) return -1;
            else if (position + length > this.length)
                length = (int) (this.length - position);
        }

        // skip over the excluded byte ranges
        if (CloseablesKt.isNotEmpty(ranges)) {
            final ByteRange range = ranges.get(0);
            final long start = range.start;
            final long end = range.start + range.length;

            // For a range starting at 50 with length 20, end is 70. A read at 80 drops that range
            // and retries against the next one.
            if (end <= position) {
                ranges.remove(range);
                return read(buffer, offset, length);

            } else if ((position < start && position + length > end) || (position < start && position + length > start)) {
                length = (int) (start - position);
                return read(buffer, offset, length);

            } else if (position >= start && position < end) {
                skip(end - position);
                return read(buffer, offset, length);
            }
        }

        final ByteBuffer bb = ByteBuffer.allocateDirect(length);
        final int len = pdf.streamGetData(streamId, bb, length);
        if (len > 0) {
            bb.get(buffer, offset, len);
            position += len;
            return len;

        } else return -1;
    }

    @Override
    public synchronized void reset()
            throws IOException {
        throw new IOException("NOT SUPPORT RESET");
    }

    @Override
    public long skip(long byteCount)
            throws IOException {
        // Reads and discards bytes without looking at ranges or length.
        if (byteCount > Integer.MAX_VALUE) throw new IOException("TOO LONG SKIP LENGTH");

        int bCount = (int) byteCount;

        final ByteBuffer bb = ByteBuffer.allocateDirect(bCount);
        final int read = pdf.streamGetData(streamId, bb, bCount);
        if (read > 0) {
            position += read;
            return read;

        } else return -1;
    }
}
