package udk.android.reader.view.pdf;

/** Receives events dispatched by PendingStatusNotifier. */
public interface ChangeListener {
    /**
     * The event's pending slot has already been cleared when this runs.
     */
    void onChanged(androidx.appcompat.widget.o_2 event);
}
