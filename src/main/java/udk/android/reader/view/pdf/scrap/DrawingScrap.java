package udk.android.reader.view.pdf.scrap;

/** How a scrap region is drawn by touch. */
public final class DrawingScrap {
    /** RightAngled: the box from where the finger went down to where it is. */
    public enum DrawingType { RightAngled }
}
