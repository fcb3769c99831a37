package udk.android.widget.media.imageslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import app.android.util.EventHolder;
import transition.SlideTransition;

/**
 * Shows a series of images one after another (a slide show): each slide stays for its duration,
 * then the next comes in (with its transition); at the end it starts again repeatCount times in
 * all, or without end when repeatForever.
 */
public class ImageSlideViewEx extends View {

    /** One image of the show. */
    public static class Slide {
        public Bitmap bitmap;
        /** 5: slides in from the right, 6: from the left; any other: cut. */
        public int transitionType;
        /** How long it is shown, in milliseconds. */
        public long duration;

        public Slide(Bitmap bitmap, int transitionType, long duration) {
            this.bitmap = bitmap;
            this.transitionType = transitionType;
            this.duration = duration;
        }
    }

    /** Told when the show starts, ends and is dismissed. */
    public interface SlideListener {
        void onShowProgress();

        void onShowStart();

        void onShowEnd();

        void onDismiss(boolean handled);
    }

    /** Told when a round of the show ends (or at each slide, when notifyEachSlide is set). */
    public interface SlideShowListener {
        void onSlideShowUpdate(boolean started);
    }

    public final ArrayList slides = new ArrayList();
    public final EventHolder<SlideTransition> transitionHolder = new EventHolder<SlideTransition>();
    public final ArrayList<Thread> advanceThreads = new ArrayList<Thread>();
    /** The slide shown; -1 before the first. */
    public volatile int currentIndex = -1;
    public volatile boolean disposed;
    public volatile boolean playing;
    public boolean notifyEachSlide;
    public boolean repeatForever;
    public int repeatCount = 1;
    public SlideShowListener slideShowListener;
    public SlideListener slideListener;

    public ImageSlideViewEx(Context context) {
        super(context);
    }

    /** Shows slide index (off the UI thread: a transition takes its time); autoAdvance goes on to the next. */
    public static void showSlide(ImageSlideViewEx view, int index, boolean autoAdvance) {
        final Thread t = new Thread(new SlideShowTask(view, index, autoAdvance));
        t.setDaemon(true);
        t.start();
    }

    public void addSlide(Slide slide) {
        synchronized (slides) {
            slides.add(slide);
        }
    }

    /** Starts the show from its first slide. */
    public void startSlide() {
        if (slides.isEmpty()) return;
        playing = true;
        if (slideListener != null) slideListener.onShowStart();
        showSlide(this, 0, true);
    }

    public boolean isPlaying() {
        return playing && !disposed;
    }

    /** The show stops moving on; the slide shown stays. */
    public void stopSlide() {
        playing = false;
        synchronized (advanceThreads) {
            advanceThreads.clear();
        }
        if (slideListener != null) slideListener.onShowEnd();
    }

    /** The show stops and ends (a transition under way too); nothing is shown any more. */
    public void stop() {
        disposed = true;
        stopSlide();
        postInvalidate();
    }

    /** The show ends and the view leaves its parent; the listener is told it was dismissed. */
    public void close() {
        stop();
        if (getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getParent()).removeView(this);
        if (slideListener != null) slideListener.onDismiss(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (disposed) return;
        final RectF dst = new RectF(0, 0, getWidth(), getHeight());
        final int index = currentIndex;
        final Bitmap current = index >= 0 && index < slides.size() ? ((Slide) slides.get(index)).bitmap : null;
        final SlideTransition transition = transitionHolder.value;
        if (transition != null) {
            transition.draw(canvas, current, dst);
        } else if (current != null && !current.isRecycled()) {
            canvas.drawBitmap(current, null, dst, null);
        }
    }
}
