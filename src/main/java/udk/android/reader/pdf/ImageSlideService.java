package udk.android.reader.pdf;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The frames of an image slide and the one shown. */
public class ImageSlideService {

    /** One frame of the slide. */
    public static class SlideFrame {
        public Bitmap bitmap;
    }

    public final ArrayList<SlideFrame> frames = new ArrayList<SlideFrame>();
    public int currentIndex;

    /** Recycles the frames' bitmaps and drops them. */
    public void release() {
        synchronized (frames) {
            for (SlideFrame frame : frames) {
                if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                    frame.bitmap.recycle();
                }
            }
            frames.clear();
            currentIndex = 0;
        }
    }
}
