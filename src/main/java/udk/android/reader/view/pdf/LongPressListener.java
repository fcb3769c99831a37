package udk.android.reader.view.pdf;

/** Told when the page is long pressed and nothing on it (a selection, a menu) took the press. */
public interface LongPressListener {
    void onLongPress();
}
