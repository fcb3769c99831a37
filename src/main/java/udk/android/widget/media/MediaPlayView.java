/*
 * Runs one MediaPlayer inside a FrameLayout. The view is the player's listener for every event
 * and, for video, the callback of a SurfaceView that it adds when needed. play builds the player
 * and prepares it asynchronously; onPrepared seeks, starts, optionally fades in, starts the
 * fade-out and progress helpers and notifies the PlaybackListeners. onCompletion chooses between
 * restarting, section repeat and release. releasePlayer cancels the timers and stops and releases
 * the player, then removes the surface and notifies listeners on the UI thread. Shared flags such
 * as prepared, releaseRequested, fadingIn and fadingOut coordinate these callbacks, and
 * volumeLevel (0 to 100) is the level the fade timers step.
 */
package udk.android.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.view.m0;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import playback.FadeOutTimer;
import playback.ProgressUpdateThread;
import playback.SectionRepeatTask;

import app.android.util.GeometryUtils;
import app.android.util.ThreadUtil;

public class MediaPlayView extends FrameLayout
  implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {
  public boolean useFadeIn, useFadeOut;
  /**
   * releaseRequested is set when releasePlayer meets a player that is not prepared yet, so that
   * onPrepared releases it instead of starting it; prepared gates the position and duration
   * queries and decides between stop-then-release and deferral.
   */
  public boolean fadingIn, fadingOut, preventTouch, repeat, releaseRequested, prepared, surfaceReady, reachedEnd;
  /**
   * maxLoops 0 means looping without limit; completionCount counts completions since the last
   * release and is reset by releasePlayer; volumeLevel is kept within 0..100 by changeVolume.
   */
  public int startPosition, maxLoops, effectFadeDuration, volumeLevel, completionCount;
  public int sectionRepeatStart;/* position playback starts from and seeks back to when looping; 0 for none. */
  public boolean sectionSeeking;/* "true" when seek command due to section repeat has been issued. */
  public MediaPlayer mediaPlayer;
  public Uri media;
  public SurfaceView surfaceView;
  public ProgressBar progressBar;
  public FadeOutTimer fadeOutTimer;/* started with the media duration when fade-out is enabled. */
  public Timer effectTimer;
  public ProgressUpdateThread progressUpdater;
  /**
   * Every notification loops over this list while holding its monitor, and each listener call is
   * wrapped so that an exception in one listener does not skip the others.
   */
  public ArrayList<PlaybackListener> listeners = new ArrayList<>();
  public interface PlaybackListener {
    /** called when playback is paused or started, or when the repeat setting changes. */
    void onPlayStateChanged(MediaPlayView mediaPlayView, boolean force);
    /** called once the player is prepared and playback has started. */
    void onReady(MediaPlayView mediaPlayView);
    /** called on the UI thread after the player has been released. */
    void onReleased();
  }
  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
  }
  @Override
  public void onCompletion(MediaPlayer mp) {
    completionCount++;
    // Playback restarts while repeat is on, maxLoops is 0, or fewer than maxLoops completions have
    // happened; with maxLoops 3 it restarts after completions 1 and 2 and leaves this branch at
    // completion 3.
    if (repeat || maxLoops == 0 || completionCount < maxLoops) {
      try {
        mp.start();
      } catch(Throwable e) {
        m0.o(e.getMessage(), e);
        releasePlayer(true);
      }
    } else {
      // After the last loop, handleSectionRepeat may seek back and keep the player; only if it
      // declines is the player released at once, with no fade-out.
      if (! handleSectionRepeat())
        releasePlayer(true);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Any error releases immediately; returning true marks the error as handled, so MediaPlayer
    // does not go on to call onCompletion.
    releasePlayer(true);
    return true;
  }
  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    switch (what) {
      case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
        try {
          if (progressBar == null) {
            // The spinner is a tenth of the shorter measured side, so a 1080x1920 view gives 108
            // px; a view not yet measured gives 0, which falls back to 100.
            float min = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 10;
            if (min <= 0)
              min = 100F;
            // Only one spinner exists at a time; BUFFERING_END removes it and clears the field, so
            // the next buffering start builds a fresh one.
            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            LayoutParams lp = new LayoutParams((int)min, (int)min);
            lp.gravity = Gravity.CENTER;
            addView(progressBar, lp);
          }
        } catch (Exception e) { m0.o(e.getMessage(), e); }
        break;
      }
      case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
        if (progressBar != null) {
          removeView(progressBar);
          progressBar = null;
        }
        break;
      }
    }
    return false;
  }
  @Override
  public void onPrepared(MediaPlayer mp) {
    // A release was asked for while preparing; now that preparation is done, releaseRequested is
    // already true, so releasePlayer goes on to release the player.
    if (releaseRequested) {
      releasePlayer(true);
      return;
    }
    // A section start takes precedence over startPosition.
    mp.seekTo(sectionRepeatStart > 0 ? sectionRepeatStart : startPosition);
    mp.start();
    prepared = true;
    int duration = effectFadeDuration;
    // Fade-in applies only when playback starts from the beginning with no section start.
    boolean doFadeIn = (sectionRepeatStart > 0 || startPosition != 0) ? false : useFadeIn;
    if (doFadeIn && duration > 0 && ! fadingIn) {
      if (effectTimer != null) {
        effectTimer.cancel();
        effectTimer.purge();
        effectTimer = null;
      }
      // Starting from level 0 and applying it with changeVolume(0) makes the fade begin silent.
      volumeLevel = 0;
      fadingIn = false;
      fadingOut = false;
      changeVolume(0);
      /* create a timer to fade in the volume from 0. */
      effectTimer = new Timer(true);
      fadingIn = true;
      // The period is duration/100 ms, so 100 ticks span roughly the fade duration: 2000 ms gives
      // 20 ms ticks, and anything under 100 ms gives 1 ms.
      effectTimer.schedule(new SectionRepeatTask(this), duration / 100 == 0 ? 1 : duration / 100, duration / 100 == 0 ? 1 : duration / 100);
    }
    if (useFadeOut) {
      // A FadeOutTimer is built for each prepared player and receives the full media duration.
      fadeOutTimer = new FadeOutTimer(this, mediaPlayer.getDuration());
      fadeOutTimer.start();
    }
    // The updater is created once per player; releasePlayer nulls the field, so the next prepared
    // player gets a new one.
    if (progressUpdater == null) {
      progressUpdater = new ProgressUpdateThread(this);
      progressUpdater.start();
    }
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        try {
          listeners.get(i).onReady(this);
        } catch (Exception e) { m0.o(e.getMessage(), e); }
      }
    }
  }
  @Override
  public void onSeekComplete(MediaPlayer mp) {
    // This seek came from handleSectionRepeat, so the position the player actually reached becomes
    // the new section start.
    if (sectionSeeking) {
      sectionRepeatStart = mp.getCurrentPosition();
      sectionSeeking = false;
    }
    // Every completed seek, including one from seekToPosition, resumes playback.
    startPlayback();
  }
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (preventTouch) {
      /* let's consume the motion event. */
      return true;
    } else {
      return super.onTouchEvent(event);
    }
  }
  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    if (surfaceView != null) {
      float vw = getMeasuredWidth();
      float vh = getMeasuredHeight();/* available dimension of this view. */
      // Resizing is skipped while the view or the video has no size, or when the video already
      // matches the view exactly.
      if (vw == 0 || width == 0 || vh == 0 || height == 0 || (vw == width && vh == height))
        return;
      RectF src = new RectF(0, 0, width, height);
      RectF dst = new RectF(0, 0, vw, vh);
      // The video rectangle is scaled in place by the ratio from GeometryUtils, and its size
      // becomes the surface's layout size; the surface stays centered through the gravity set in
      // play.
      float scale = GeometryUtils.getScaleRatio(src, dst);
      GeometryUtils.scaleRectInPlace(src, scale);
      LayoutParams lp = (LayoutParams)surfaceView.getLayoutParams();
      lp.width = (int)src.width();
      lp.height = (int)src.height();
      surfaceView.setLayoutParams(lp);
    }
  }
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
  }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
  }

  /** Creates the view with a black background. */
  public MediaPlayView(Context context) {
    super(context);
    setBackgroundColor(Color.BLACK);
  }
  public MediaPlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.BLACK);
  }
  public MediaPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setBackgroundColor(Color.BLACK);
  }

  public final void changeVolume(int amount) {
    if (! hasPlayer()) return;
    // The level is clamped to 0..100 and an amount of 0 just reapplies the current level; with no
    // player nothing changes.
    volumeLevel += amount;
    if (volumeLevel < 0) {
      volumeLevel = 0;
    } else if (volumeLevel > 100) {
      volumeLevel = 100;
    }
    /* logarithmic curve: level 0 is silent, level 100 is full volume. */
    float volume = (1 - ((float)Math.log(100 - volumeLevel) / (float)Math.log(100)));
    if (volume < 0) {
      volume = 0;
    } else if (volume > 1) {
      volume = 1;
    }
    mediaPlayer.setVolume(volume, volume);
  }
  public Uri getCurrentMedia() {
    return media;
  }

  public int getCurrentPosition() {
    try {
      // Returns 0 before preparation, after release, or if the player throws.
      return hasPlayer() && prepared ? mediaPlayer.getCurrentPosition() : 0;
    } catch(Throwable e) { m0.o(e.getMessage(), e); }
    return 0;
  }
  public int getDuration() {
    try {
      return hasPlayer() && prepared ? mediaPlayer.getDuration() : 0;
    } catch(Throwable e) { m0.o(e.getMessage(), e); }
    return 0;
  }
  public int getSectionRepeatEnd() {
    return 0;
  }
  public int getSectionRepeatStart() {
    return sectionRepeatStart;
  }

  /** A convenience method to see if player exists. */
  public final boolean hasPlayer() {
    return mediaPlayer != null;
  }
  public final boolean isPlaying() {
    return hasPlayer() && mediaPlayer.isPlaying();
  }

  /**
   * The guard means listeners hear of a pause only when playback really was running.
   */
  public final void pausePlayback() {
    try {
      if (! hasPlayer() || ! mediaPlayer.isPlaying()) return;
      mediaPlayer.pause();
      notifyPlayStateChanged(true);
    } catch(Throwable e) { m0.o(e.getMessage(), e); }
  }
  public final void notifyPlayStateChanged(boolean force) {
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        try {
          listeners.get(i).onPlayStateChanged(this, force);
        } catch (Exception e) { m0.o(e.getMessage(), e); }
      }
    }
  }
  /**
   * With playerReleased false, the fade-out is tried first; while it runs, this returns false and
   * its timer task later calls releasePlayer(true) at level 0. A true result means the player is
   * released or its release is deferred to onPrepared.
   */
  public final boolean releasePlayer(boolean playerReleased) {
    completionCount = 0;
    if (! hasPlayer()) return true;/* player has been released already. */
    if (! playerReleased && startVolumeFade(effectFadeDuration, true))
      return false;
    fadingOut = false;
    if (effectTimer != null) {
      effectTimer.cancel();
      effectTimer.purge();
      effectTimer = null;
    }
    if (fadeOutTimer != null) {
      fadeOutTimer.cancel();
      fadeOutTimer = null;
    }
    /* Remember whether playback stopped within a second of the end. */
    if (getCurrentPosition() + 1000 > getDuration())
      reachedEnd = true;
    try {
      if (mediaPlayer != null) {
        if (prepared) {
          /* player has been prepared. */
          mediaPlayer.stop();
        } else {
          // An unprepared player is only marked here and kept, and onPrepared finishes the
          // release.
          if (! releaseRequested) {
            releaseRequested = true;
            return true;
          }
        }
        mediaPlayer.release();
      }
    } catch (Exception e) { m0.o(e.getMessage(), e); }
    // These fields are cleared on the calling thread; the surface removal runs under this view's
    // monitor.
    mediaPlayer = null;
    media = null;
    progressUpdater = null;
    ThreadUtil.checkAndRunOnUiThread(new Runnable() { @Override public void run() {
      synchronized (MediaPlayView.this) {
        if (surfaceView != null) {
          removeView(surfaceView);
          surfaceView = null;
        }
      }
      synchronized (listeners) {
        for (int i = 0; i < listeners.size(); i++) {
          try {
            listeners.get(i).onReleased();
          } catch (Exception e) { m0.o(e.getMessage(), e); }
        }
      }
    }});
    return true;
  }
  public final void startPlayback() {
    try {
      if (! hasPlayer() || mediaPlayer.isPlaying())/* started already. */
        return;
      mediaPlayer.start();
      notifyPlayStateChanged(true);
    } catch(Throwable e) { m0.o(e.getMessage(), e); }
  }
  public final boolean startVolumeFade(int duration, final boolean release) {
    // A false result tells releasePlayer to release directly instead of waiting for a fade.
    if (! useFadeOut || duration <= 0)
      return false;/* unable to do volume fading. */
    if (fadingOut)
      return true;/* already started fading out. */
    if (effectTimer != null) {
      effectTimer.cancel();
      effectTimer.purge();
      effectTimer = null;
    }
    if (fadeOutTimer != null) {
      fadeOutTimer.cancel();
      fadeOutTimer = null;
    }
    /* If fading in is in progress, we continue from the current level. */
    if (! useFadeIn || ! fadingIn) {
      volumeLevel = 100;
      fadingIn = false;
      fadingOut = false;
      changeVolume(0);
    }
    /* create a timer to fade out the volume to 0. */
    effectTimer = new Timer(true);
    fadingOut = true;
    // Each tick lowers the level by 1, so a fade from 100 takes 100 ticks; 3000 ms gives 30 ms
    // ticks. At 0 the player is released if requested, and that release also cancels this timer.
    effectTimer.schedule(new TimerTask() { @Override public void run() {
      if (! fadingOut)
        return;
      changeVolume(-1);
      if (volumeLevel == 0) {
        if (release)
          releasePlayer(true);
        fadingOut = false;
      }
    }}, duration / 100 == 0 ? 1 : duration / 100, duration / 100 == 0 ? 1 : duration / 100);
    return true;
  }

  public void setEffectFadeDuration(int fadeDuration) {
    this.effectFadeDuration = fadeDuration;
  }
  public void setEffectUseFadeIn(boolean b) {
    this.useFadeIn = b;
  }

  public void setEffectUseFadeOut(boolean b) {
    this.useFadeOut = b;
  }

  public void setPreventTouch(boolean b) {
    this.preventTouch = b;
  }
  public void setRepeat(boolean b) {
    repeat = b;
    // Passes force false, unlike pause and start, which pass true.
    notifyPlayStateChanged(false);
  }
  public final boolean handleSectionRepeat() {
    if (! hasPlayer()) return false;/* no player. should stop playing. */
    if (sectionSeeking) return true;/* seeking in progress.. make the player to continue. */
    int current = getCurrentPosition();
    // The seek back is issued only when the position is more than 500 ms before the section start:
    // with a start of 10000, a position of 9400 seeks, while 9600 returns false.
    if (sectionRepeatStart > 0 && current < sectionRepeatStart - 500) {
      /* "current position < section start, seek has not been issued." */
      if (seekToPosition(sectionRepeatStart))
        sectionSeeking = true;
      return true;
    }
    return false;
  }
  public final boolean seekToPosition(int startPosition) {
    // Positions below 0 or past the duration are rejected; true is returned even when seekTo
    // itself threw.
    if (! hasPlayer() || startPosition < 0 || startPosition > mediaPlayer.getDuration())
      return false;
    try {
      mediaPlayer.seekTo(startPosition);
    } catch (Throwable e) { m0.o(e.getMessage(), e); }
    return true;
  }

  /**
   * Plays media from its start: a new player replaces the one playing; it starts when prepared.
   * A video gets a surface in this view.
   */
  public final void play(Uri media, boolean video) {
    // Releases any previous player immediately, with no fade.
    releasePlayer(true);
    // A still-preparing player was only marked; release it now, before it is replaced.
    if (hasPlayer())
      releasePlayer(true);
    try {
      // The per-player flags are reset before the listeners are attached, so stale state from the
      // previous player cannot reach these callbacks.
      mediaPlayer = new MediaPlayer();
      this.media = media;
      prepared = false;
      releaseRequested = false;
      reachedEnd = false;
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setOnBufferingUpdateListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnSeekCompleteListener(this);
      mediaPlayer.setOnVideoSizeChangedListener(this);
      mediaPlayer.setOnInfoListener(this);
      if (video) {
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(surfaceView, lp);
        // The surface holder becomes the display before the data source is set and preparation
        // begins.
        mediaPlayer.setDisplay(surfaceView.getHolder());
      }
      mediaPlayer.setDataSource(getContext(), media);
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      m0.o(e.getMessage(), e);
      releasePlayer(true);
    }
  }
}
