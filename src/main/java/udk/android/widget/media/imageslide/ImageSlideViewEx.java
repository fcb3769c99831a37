package udk.android.widget.media.imageslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import app.android.util.EventHolder;
import transition.SlideTransition;

/**
 * Shows a series of pictures (slides), one at a time over the whole view; playing, each slide
 * stays its duration and the next comes (with its transition), for repeatCount rounds or forever.
 */
public class ImageSlideViewEx extends View {

	/** One picture of the show: how long it stays (ms) and how it comes in (5 from the right, 6 from the left, else at once). */
	public static class Slide {
		public Bitmap bitmap;
		public int transitionType;
		public long duration;

		public Slide(Bitmap bitmap, int transitionType, long duration) {
			this.bitmap = bitmap;
			this.transitionType = transitionType;
			this.duration = duration;
		}
	}

	/** Told when the show starts, ends and is dismissed (the slide listeners of a page's slide show). */
	public interface SlideListener {
		void onShowProgress();

		void onShowStart();

		void onShowEnd();

		void onDismiss(boolean handled);
	}

	/** Hears the end of the show (started false), or each slide when notifyEachSlide (started true). */
	public interface SlideShowListener {
		void onSlideShowUpdate(boolean started);
	}

	public final ArrayList<Slide> slides = new ArrayList<Slide>();
	/** The transition running; also the lock that keeps transitions one at a time. */
	public final EventHolder<SlideTransition> transitionHolder = new EventHolder<SlideTransition>();
	/** The threads waiting to show the next slide. */
	public final ArrayList<Thread> advanceThreads = new ArrayList<Thread>();
	public volatile int currentIndex = -1;
	public volatile boolean disposed;
	public volatile boolean playing;
	public boolean repeatForever;
	public int repeatCount = 1;
	public boolean notifyEachSlide;
	public SlideShowListener slideShowListener;
	public SlideListener slideListener;
	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageSlideViewEx(Context context) {
		super(context);
	}

	/** Shows slide index (after its transition) on a thread of its own; with autoAdvance the next follows while playing. */
	public static void showSlide(ImageSlideViewEx slideView, int index, boolean autoAdvance) {
		final Thread thread = new Thread(new SlideShowTask(slideView, index, autoAdvance));
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isPlaying() {
		return playing && !disposed;
	}

	/** Plays the show from its first slide. */
	public void play() {
		playing = true;
		showSlide(this, 0, true);
	}

	/** Stops playing: the slide shown stays, the waiting advances are dropped. */
	public void stop() {
		playing = false;
		synchronized (advanceThreads) {
			advanceThreads.clear();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int index = currentIndex;
		Bitmap shown = null;
		synchronized (slides) {
			if (index >= 0 && index < slides.size()) shown = slides.get(index).bitmap;
		}
		if (shown != null && !shown.isRecycled()) canvas.drawBitmap(shown, null, new RectF(0, 0, getWidth(), getHeight()), paint);
		final SlideTransition transition = transitionHolder.value;
		if (transition != null) transition.draw(canvas, getWidth(), getHeight());
	}

	public void addSlide(Slide slide) {
		synchronized (slides) {
			slides.add(slide);
		}
	}

	/** Plays the show from its first slide; the slide listener is told it starts. */
	public void startSlide() {
		if (slides.isEmpty()) return;
		if (slideListener != null) slideListener.onShowStart();
		play();
	}

	/** Stops playing; the slide listener is told the show ended. */
	public void stopSlide() {
		stop();
		if (slideListener != null) slideListener.onShowEnd();
	}

	/** Ends the show (a transition under way too) and takes the view off its parent; the slide listener is told it was dismissed. */
	public void close() {
		disposed = true;
		stopSlide();
		if (getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getParent()).removeView(this);
		if (slideListener != null) slideListener.onDismiss(true);
	}
}
