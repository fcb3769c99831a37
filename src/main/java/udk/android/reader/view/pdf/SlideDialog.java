package udk.android.reader.view.pdf;

import android.app.Dialog;
import android.content.Context;

import udk.android.widget.media.imageslide.ImageSlideViewEx;

/**
 * A slide show shown in a dialog of its own (over the whole screen).
 */
public final class SlideDialog extends Dialog {
    public final ImageSlideViewEx slideView;

    public SlideDialog(Context context, ImageSlideViewEx slideView) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.slideView = slideView;
        setContentView(slideView);
    }
}
