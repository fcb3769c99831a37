package udk.android.reader.view.pdf;

/** Told whether a long press on text found a text range to pick (TextSelectionService.highlights). */
public interface TextSelectionListener {
    void onHighlightsFound();

    void onHighlightsNotFound();
}
