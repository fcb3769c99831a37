package udk.android.reader.view.pdf;

/** A queued request to render again what is shown of page at zoom (isCurrentPage: also drop the engine's cached slices). */
public final class RenderRequest {
    public int page;
    public float zoom;
    public boolean isCurrentPage;
}
