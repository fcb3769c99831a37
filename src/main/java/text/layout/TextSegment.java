/*
 * Splits [start, end) into one TextChunk per character, each offset by the summed widths of the
 * characters before it in the segment; an empty range produces no chunks.
 */
package text.layout;

import app.android.util.GeometryUtils;

import android.graphics.Paint;

import java.util.ArrayList;

public final class TextSegment {
    public String text;
    public boolean justified;
    public ArrayList chunks;
    public float width;
    public int start;
    public int end;

    public TextSegment(String s, Paint paint, float width, int start, int end) {
        this.text = s;
        this.width = width;
        this.start = start;
        this.end = end;
        this.chunks = new ArrayList();
        int startChunk = start;
        float lastChunkOffset = 0.0f;
        int i = startChunk;
        while (i < this.end) {
            int nextChunk = i + 1;
            // startChunk trails i by one, so each step measures only the previous character:
            // widths 5, 7 and 6 give offsets 0, 5 and 12, and the first chunk gets 0 unmeasured.
            if (startChunk != i) {
                int count = i - startChunk;
                float[] rv = new float[count];
                GeometryUtils.measureCharWidths(paint, this.text, startChunk, i, rv);
                int k = 0;
                while (k < count) {
                    lastChunkOffset += rv[k];
                    k++;
                }
            }
            this.chunks.add(new TextChunk(this.text, i, nextChunk, lastChunkOffset));
            startChunk = i;
            i = nextChunk;
        }
        // TextLine sets this after applying alignment, so the shift is not applied twice.
        this.justified = false;
    }
}
