/*
 * Splits text at line breaks into TextLine objects, each of which wraps itself into width-limited
 * TextSegments. A break is '\n', or a '\r' followed by a character other than '\n', so in "\r\n"
 * the '\r' stays in the preceding line's range. Each break closes a line, an empty one if nothing
 * preceded it, and a final line is always added: "ab\n" yields [0,2) and an empty [3,3). Null text
 * yields no lines.
 */
package text.layout;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public final class TextBlock {
    public String text;
    public ArrayList lines;
    public float fontSize;

    public TextBlock(String s, Paint paint, float width, Paint.Align align) {
        this.text = s;
        this.fontSize = paint.getTextSize();
        this.lines = new ArrayList();
        if (this.text != null) {
            int lineStart = -1;
            int totalChars = this.text.length();
            int i = 0;
            while (i < totalChars) {
                char current = this.text.charAt(i);
                boolean isLineBreak = false;
                if (current == 10) {
                    isLineBreak = true;
                } else if (current == 13) {
                    isLineBreak = i + 1 < this.text.length() && this.text.charAt(i + 1) != 10;
                }
                if (isLineBreak) {
                    if (lineStart > -1) {
                        this.lines.add(new TextLine(this.text, paint, width, align, lineStart, i));
                    } else {
                        this.lines.add(new TextLine(this.text, paint, width, align, i, i));
                    }
                    lineStart = -1;
                } else if (lineStart < 0) {
                    lineStart = i;
                }
                i++;
            }
            if (lineStart > -1) {
                this.lines.add(new TextLine(this.text, paint, width, align, lineStart, totalChars));
            } else {
                this.lines.add(new TextLine(this.text, paint, width, align, totalChars, totalChars));
            }
        }
    }

    /**
     * Counts wrapped rows, not source lines: fontSize 20, lineHeight 1.5 and three segments give
     * 90.
     */
    public float getTextHeight(float lineHeight) {
        float lnCount = 0.0f;
        Iterator<TextLine> it = this.lines.iterator();
        while (it.hasNext()) {
            lnCount += (float) it.next().segments.size();
        }
        return this.fontSize * lineHeight * lnCount;
    }

    public ArrayList getSegments() {
        ArrayList segments = new ArrayList();
        Iterator<TextLine> it = this.lines.iterator();
        while (it.hasNext()) {
            segments.addAll(it.next().segments);
        }
        return segments;
    }

    /**
     * Reduces to fontSize * (lineNum * lineHeight + 1): with fontSize 20 and lineHeight 1.5,
     * lineNum 2 gives 80.
     */
    public float getLineSpacing(float lineHeight, int lineNum) {
        return (((float) lineNum) * ((lineHeight * this.fontSize) - this.fontSize)) + ((this.fontSize) * ((float) (lineNum + 1)));
    }
}
