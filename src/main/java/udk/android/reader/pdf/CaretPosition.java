package udk.android.reader.pdf;

/** A text caret on a page: the text block and the character index in it. */
public final class CaretPosition {
    public int block;
    public int index;

    public CaretPosition(int block, int index) {
        this.block = block;
        this.index = index;
    }
}
