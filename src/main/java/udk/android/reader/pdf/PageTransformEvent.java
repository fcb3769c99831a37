package udk.android.reader.pdf;

/** A page change made by the PageTransformer: page is the page it concerns (1-based). */
public final class PageTransformEvent {
    public int page;
}
