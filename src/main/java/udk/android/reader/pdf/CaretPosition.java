package udk.android.reader.pdf;

/**
 * A place in a page's text: the text block (paragraph) and the character index in it.
 */
public final class CaretPosition {
    public int block;
    public int index;

    public CaretPosition(int block, int index) {
        this.block = block;
        this.index = index;
    }
}
