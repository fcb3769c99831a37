/*
 * Describes one highlight on a page: its annotation points, kind, id, colors and an optional text
 * range. It also picks the color to paint.
 */
package udk.android.reader.pdf.action;

import android.graphics.Color;

import markup.AnnotationPoints;

import java.util.List;

import udk.android.reader.env.LibConfiguration;

public final class TextHighlightAction {

    public int pageIndex;
    public List<AnnotationPoints> annotations;
    public int kind;

    public int id;
    public int highlightColor, pageColor;

    public TextRange range;

    public TextHighlightAction(int pageIndex, List<AnnotationPoints> annotations, int kind, int id, String text,
                               int highlightColor, int pageColor) {

        this.pageIndex = pageIndex;
        this.annotations = annotations;
        this.kind = kind;
        this.id = id;

        this.highlightColor = highlightColor;
        this.pageColor = pageColor;
    }

    /**
     * A positive highlightColor is read with red in the low byte, green in the next byte and blue
     * above that, so 0xFF8040 gives an opaque rgb(0x40, 0x80, 0xFF). Zero or negative values fall
     * back to the page color or to the configured color, depending on the flag.
     */
    public int usedHighlightColor() {
        if (highlightColor > 0) return Color.rgb(highlightColor & 0xff, highlightColor >> 8 & 0xff, highlightColor >> 16 & 0xff);
        else if (LibConfiguration.AUDIO_TEXT_HIGHLIGHT_USE_PAGE_INFO_COLOR) return pageColor;
        else return LibConfiguration.AUDIO_TEXT_HIGHLIGHT_COLOR;
    }

   public static final class TextRange {

        public int start, end;

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
