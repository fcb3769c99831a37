package annotation.render;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;

/**
 * An annotation that plays or shows media (screen, sound, rich media): which entry of the
 * document's media replacement list it shows, its appearance state and whether a thumbnail
 * stands in for it.
 */
public abstract class MediaAnnotation extends ActionAnnotation {
    /** Index into the document's media replacement list; -1 when none. */
    public int mediaIndex = -1;
    /** The appearance state shown (N1 when the poster/thumbnail is shown). */
    public String appearanceName;
    public boolean useThumbnail;

    public MediaAnnotation(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }

    /** The media's own appearance is rendered with the page; kinds with more to show override this. */
    @Override
    public void draw(android.graphics.Canvas canvas, float scale) {
    }
}
