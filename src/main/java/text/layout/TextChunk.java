/*
 * Records a character range of text and its x offset; TextSegment makes one per character.
 */
package text.layout;

public final class TextChunk {
    public String text;
    public int start;
    public int end;
    public float offsetX;

    public TextChunk(String text, int start, int end, float offsetX) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.offsetX = offsetX;
    }
}
