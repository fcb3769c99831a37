/*
 * Moves an ImageSlideViewEx to the slide at index. It plays a SlideTransition on the calling
 * thread for transition types 5 and 6, then records the new index and repaints. When
 * auto-advancing while the view plays, it starts a daemon thread that waits the slide's duration
 * and then calls ImageSlideViewEx.showSlide for the next slide, wrapping or stopping at the end
 * according to repeatForever and repeatCount. Each such thread is registered in advanceThreads and
 * advances only while still registered; reads of the slide list lock slides.
 */
package udk.android.widget.media.imageslide;

import android.graphics.Bitmap;

import transition.SlideTransition;

import app.android.util.ThreadUtil;

public final class SlideShowTask implements Runnable {
  public final ImageSlideViewEx slideView;
  public final boolean autoAdvance;
  public final int index;/* the index to show. */
  public SlideShowTask(ImageSlideViewEx slideView, int index, boolean autoAdvance) {
    this.slideView = slideView;
    this.index = index;
    this.autoAdvance = autoAdvance;
  }
  @Override
  public void run() {
    // The lock is held for the whole animation, so a second task waits until this transition
    // finishes or the view is disposed.
    synchronized (slideView.transitionHolder) {
      slideView.transitionHolder.value = null;/* drop any previous transition. */
      // No transition is played before any slide has been shown, that is, while currentIndex is
      // negative.
      if (slideView.currentIndex >= 0) {
        int type = ((ImageSlideViewEx.Slide) slideView.slides.get(index)).transitionType;
        // Types 5 and 6 build a transition over the incoming bitmap and differ only in the boolean
        // flag; any other type switches directly.
        if (type == 5) {
          Bitmap current = ((ImageSlideViewEx.Slide) slideView.slides.get(slideView.currentIndex)).bitmap;
          slideView.transitionHolder.value = new SlideTransition(((ImageSlideViewEx.Slide) slideView.slides.get(index)).bitmap, false);
        } else if (type == 6) {
          Bitmap current = ((ImageSlideViewEx.Slide) slideView.slides.get(slideView.currentIndex)).bitmap;
          slideView.transitionHolder.value = new SlideTransition(((ImageSlideViewEx.Slide) slideView.slides.get(index)).bitmap, true);
        }
        if (slideView.transitionHolder.value != null) {
          while (true) {
            // Disposal ends the task here, leaving currentIndex unchanged.
            if (slideView.disposed) return;
            if (slideView.transitionHolder.value.isFinished()) {
              slideView.transitionHolder.value = null;/* transition finished. */
              break;
            }
            slideView.transitionHolder.value.step();
            slideView.postInvalidate();
            /* 16ms is about 60FPS */
            ThreadUtil.sleepQuietly(16);
          }
        }
      }
    }
    slideView.currentIndex = index;
    if (slideView.disposed) return;
    slideView.postInvalidate();
    if (autoAdvance && slideView.isPlaying()) {
      Thread t = new Thread() { @Override public void run() {
        boolean repeatStop = false;
        long sleepTime = 0L;
        synchronized (slideView.slides) {
          // An index past the end of the list ends the chain and unregisters the thread.
          if (index > (slideView.slides.size() - 1))
            repeatStop = true;/* no more slides to show. */
          else
            sleepTime = ((ImageSlideViewEx.Slide) slideView.slides.get(index)).duration;
        }
        if (repeatStop) {
          synchronized (slideView.advanceThreads) {
            slideView.advanceThreads.remove(this);
          }
          return;
        }
        ThreadUtil.sleepQuietly(sleepTime);
        synchronized (slideView.slides) {
          // A paused view, or a thread removed from advanceThreads while it slept, skips
          // advancing.
          if (slideView.isPlaying() && slideView.advanceThreads.contains(this)) {
            int next = index + 1;
            if (next > (slideView.slides.size() - 1)) {
              /* the end has been reached. */
              if (slideView.repeatForever) {
                /* repeat forever from the first slide. */
                next = 0;
                repeatStop = false;
              } else {
                next = 0;
                repeatStop = true;
                // With repeatCount 3, the list wraps twice, counting down to 1, and stops at the
                // third end.
                if (slideView.repeatCount > 1) {
                  slideView.repeatCount -= 1;
                  repeatStop = false;/* start another round. */
                }
              }
            } else {
              repeatStop = false;/* display the next slide. */
            }
            if (! repeatStop)
              ImageSlideViewEx.showSlide(slideView, next, autoAdvance);
          }
        }
        synchronized (slideView.advanceThreads) {
          slideView.advanceThreads.remove(this);
        }
        // The listener hears about each slide only when notifyEachSlide is set; otherwise it hears
        // only when the show stops.
        if (! repeatStop && ! slideView.notifyEachSlide) return;
        boolean started = ! repeatStop;
        ImageSlideViewEx.SlideShowListener listener = slideView.slideShowListener;
        if (listener != null)
          listener.onSlideShowUpdate(started);
      }};
      t.setDaemon(true);
      // Registering before start guarantees the membership check above finds this thread.
      synchronized (slideView.advanceThreads) {
        slideView.advanceThreads.add(t);
      }
      t.start();
    }
  }
}
