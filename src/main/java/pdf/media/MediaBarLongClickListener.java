/*
 * Forwards a long press on a bar button to the listener held by the bar, read at press time; with
 * none set it returns false and leaves the press unconsumed.
 */
package pdf.media;

import android.view.View;

public final class MediaBarLongClickListener implements View.OnLongClickListener {
    public final MediaControlBar bar;
    public MediaBarLongClickListener (MediaControlBar bar) {
        this.bar = bar;
    }
    @Override
    public final boolean onLongClick (View v) {
        View.OnLongClickListener click = bar.longClickListener;
        return click == null ? false : click.onLongClick(v);
    }
}
