package udk.android.reader.view.pdf;

/** Watches a RenderDataManager's rendering (nothing calls it yet). */
public interface RenderDataObserver {
}
