/*
 * Wraps the range [start, end) of text into TextSegments no wider than width, then shifts each
 * segment's chunks for right or centre alignment. Each pass measures characters with paint until
 * the running width would exceed width. It then steps back to a permitted break position, emits a
 * segment up to it and continues from there. An empty range gets one empty segment and no
 * alignment pass.
 */
package text.layout;

import common.CloseablesKt;

import android.graphics.Paint;

import app.android.util.GeometryUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class TextLine {
    public String text;
    public int start;
    public int end;
    public ArrayList segments;

    public TextLine(String text, Paint paint, float width, Paint.Align align, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.segments = new ArrayList();
        if (start == end) {
            this.segments.add(new TextSegment(this.text, paint, width, start, end));
        } else {
            int totalChars = this.end;
            while (start < totalChars) {
                // Count the characters that fit into the width.
                int chars = 0;
                float sumWidth = 0.0f;
                int i = start;
                // With width 50 and characters 10 wide, the fifth character brings the sum to 50,
                // which still fits, and the sixth makes 60, so chars is 5.
                while (true) {
                    if (i >= totalChars) {
                        chars = this.end - start;
                        break;
                    } else {
                        int i2 = i + 1;
                        sumWidth += paint.measureText(this.text, i, i2);
                        if (sumWidth > width) {
                            chars = i - start;
                            break;
                        } else {
                            i = i2;
                        }
                    }
                }
                // A first character wider than width fits zero times; the loop then stops and the
                // rest of the range gets no segment.
                if (chars < 1) {
                    break;
                }
                int sni = start + chars;
                // When everything left fits, it becomes the last segment as it is; otherwise a cut
                // point is searched.
                if (sni < this.end) {
                    // Search backwards for a position where the line may be broken.
                    int breakIndex = sni;
                    // Candidate j means breaking between j-1 and j; j only goes down to start+1,
                    // so a segment is never empty and start always advances, and reaching start
                    // falls back to the hard cut at sni.
                    for (int j = sni; j >= start; j--) {
                        if (j == start) {
                            breakIndex = sni;
                            break;
                        }
                        char current = this.text.charAt(j - 1);
                        char next = this.text.charAt(j);
                        // A break is allowed at a space, before an opening bracket or after a closing one;
                        // otherwise only next to characters outside Latin-1.
                        boolean canBreak;
                        // Example: "hello world" cut at 8 tests "o|r" and "w|o" without success,
                        // then finds the space before index 6, giving the segment "hello " with
                        // its trailing space; the next starts at "w".
                        if (current == ' ' || next == ' ') {
                            canBreak = true;
                        } else {
                            switch (next) {
                                case '"':
                                case ',':
                                case '.':
                                case '>':
                                case ']':
                                case '}':
                                case '\'':
                                case ')':
                                case ':':
                                case ';':
                                    canBreak = false;
                                    break;
                                case '[':
                                case '{':
                                case '(':
                                case '<':
                                    canBreak = true;
                                    break;
                                default:
                                    switch (current) {
                                        case '"':
                                        case '<':
                                        case '[':
                                        case '{':
                                        case '\'':
                                        case '(':
                                            canBreak = false;
                                            break;
                                        case '>':
                                        case ']':
                                        case '}':
                                        case ')':
                                            canBreak = true;
                                            break;
                                        default:
                                            canBreak = (current & 0xff00) != 0 || (next & 0xff00) != 0;
                                            break;
                                    }
                                    break;
                            }
                        }
                        if (canBreak) {
                            breakIndex = j;
                            break;
                        }
                    }
                    this.segments.add(new TextSegment(this.text, paint, width, start, breakIndex));
                    start = breakIndex;
                } else {
                    this.segments.add(new TextSegment(this.text, paint, width, start, sni));
                    start = sni;
                }
                totalChars = this.end;
            }
            // Runs after all segments exist; the justified flag means each segment is shifted at
            // most once, and LEFT keeps the measured offsets.
            Iterator it = this.segments.iterator();
            while (it.hasNext()) {
                TextSegment segment = (TextSegment) it.next();
                if (!segment.justified && align != Paint.Align.LEFT && !CloseablesKt.isEmpty(segment.chunks)) {
                    TextChunk last = (TextChunk) segment.chunks.get(segment.chunks.size() - 1);
                    int lastEnd = last.end;
                    int lastStart = last.start;
                    int chars2 = lastEnd - lastStart;
                    float[] chunkWidths = new float[chars2];
                    GeometryUtils.measureCharWidths(paint, segment.text, lastStart, lastEnd, chunkWidths);
                    // The drawn width is the last chunk's offset plus the widths of its own
                    // characters, so trailing spaces count toward it.
                    float lineWidth = last.offsetX;
                    for (int k = 0; k < chars2; k++) {
                        lineWidth += chunkWidths[k];
                    }
                    float delta = 0.0f;
                    // Width 100 and line width 60 shift every chunk by 40 for RIGHT and by 20 for
                    // CENTER.
                    if (align == Paint.Align.RIGHT) {
                        delta = segment.width - lineWidth;
                    } else if (align == Paint.Align.CENTER) {
                        delta = (segment.width - lineWidth) / 2.0f;
                    }
                    Iterator<TextChunk> chunkIterator = segment.chunks.iterator();
                    while (chunkIterator.hasNext()) {
                        chunkIterator.next().offsetX += delta;
                    }
                    segment.justified = true;
                }
            }
        }
    }
}
