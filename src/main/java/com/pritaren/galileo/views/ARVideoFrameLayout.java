/*
 * Wraps an ijkplayer-backed ARVideoView in a frame with a centered progress spinner and a
 * play/pause check box, and keeps a PlayState alongside it. The video view is created lazily, on
 * the first layout pass in which this frame has a non-empty visible rect, or earlier when
 * setVideoURI, play or ensureVideoView runs. Listener and fullscreen setters store their values,
 * so a player created later still picks them up. Check box toggles, media controller visibility
 * and a delayed hide task all read and write the shared state and the button's visibility.
 */
package com.pritaren.galileo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pritaren.game.R;
import com.taobao.weex.ui.view.WXVideoView;
import com.taobao.weex.utils.WXResourceUtils;

import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Uses {@link ARVideoView} as content view, with a progress bar and a play button on top.
 * 
 * Algorithm for controller view
 * <ul>
 * <li>click on play button will start/pause video</li>
 * <li>start/pause video will also update play button state</li>
 * <li>play button is shown with the media controller and hidden with it while playing.</li>
 * </ul>
 */
public class ARVideoFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Only setVideoURI reads this, passing it to the video view it has just ensured.
   */
  private Uri videoUri;
  /**
   * Created lazily by getAndroidMediaController, which only initPlayer calls, so setMute and
   * setFullScreen forward to it only once the player exists.
   */
  private AndroidMediaController mediaController;
  /**
   * Null until initPlayer runs; pause, stop, reset and the listener setters do nothing to the
   * player while it is null.
   */
  private ARVideoView videoView;
  private ProgressBar progressBar;
  private CheckBox playButton;

  /**
   * The player is in PLAY state after {@link #play()} is called, or start
   * playing after {@link #resume()}.
   */
  private PlayState state;

  /**
   * If true, the video will displayed in fullscreen.
   */
  private boolean fullScreen = false;
  /**
   * If true, media player will call {@link #stop()} in
   * {@link #onDetachedFromWindow()}
   */
  private boolean stopOnDetach = false;

  // video player listeners
  private IMediaPlayer.OnErrorListener errorListener;
  /**
   * Stored here so initPlayer can apply listeners that were set before the video view existed.
   */
  private IMediaPlayer.OnPreparedListener preparedListener;
  private IMediaPlayer.OnCompletionListener completionListener;
  private WXVideoView.VideoPlayListener videoPauseListener;


  public enum PlayState {
    IDLE,
    PAUSE,
    PLAY,

    STOP,
    ERROR
  }

  public ARVideoFrameLayout(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    setBackgroundColor(WXResourceUtils.getColor("#ee000000"));

    progressBar = new ProgressBar(context);
    FrameLayout.LayoutParams lp =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    progressBar.setLayoutParams(lp);
    progressBar.setVisibility(View.GONE);
    // Gravity is set on the same params object already given to the progress bar, so it still
    // centers it; the play button gets a copy made after this line.
    lp.gravity = Gravity.CENTER;
    addView(progressBar);

    CheckBox checkBox = new CheckBox(context);
    checkBox.setVisibility(View.GONE);
    checkBox.setBackground(null);
    checkBox.setButtonDrawable(R.drawable.selector_bg_play_btn);
    addView(checkBox, new FrameLayout.LayoutParams(lp));
    playButton = checkBox;

    // No listener is on the button yet; setPlayBtnChecked attaches checkedChangeListener the first
    // time it runs.
    state = PlayState.IDLE;
    // the video view is created once this layout becomes visible
    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public ARVideoView getVideoView() {
    return videoView;
  }

  public void setMute(boolean mute) {
    if (mediaController != null) {
      mediaController.setMute(mute);
    }
  }

  /**
   * Creates the player whether or not the frame is visible, unlike the layout-pass path through
   * initIfVisible.
   */
  public ARVideoView ensureVideoView() {
    if (videoView == null) {
      initPlayer();
    }
    return videoView;
  }

  public tv.danmaku.ijk.media.example.widget.media.IMediaController getMediaController() {
    return mediaController;
  }

  private AndroidMediaController getAndroidMediaController() {
    // The controller is built only once; its visibility listener and anchor are wired on that
    // first call, while the fullscreen flag is reapplied on every call.
    AndroidMediaController controller = null != mediaController ? mediaController : new AndroidMediaController(getContext(), false);
    if (null == mediaController) {
      mediaController = controller;
      mediaController.setOnVisibilityChangedListener(controllerListener);
      mediaController.setAnchorView(this);
    }
    controller.setFullScreen(fullScreen);
    return controller;
  }

  public void setVideoURI(Uri uri) {
    videoUri = uri;
    // Forces the player into existence so the URI is applied now rather than waiting for a visible
    // layout.
    ensureVideoView();
    if (videoView != null) {
      videoView.setVideoURI(videoUri);
    }
  }

  /**
   * Start playing video.
   */
  public void play() {
    ensureVideoView();
    if (videoView != null) {
      // The button is hidden and checked without firing its listener, so play does not loop back
      // into resume; callers can hide the shown spinner through getProgressBar.
      playButton.setVisibility(GONE);
      setPlayBtnChecked(true);
      progressBar.setVisibility(VISIBLE);
      videoView.start();
      state = PlayState.PLAY;
    }
  }

  /**
   * Pause playing video.
   */
  public void pause() {
    if (videoView != null) {
      videoView.pause();
      // Unchecks silently so the listener does not call pause a second time.
      setPlayBtnChecked(false);
      state = PlayState.PAUSE;
    }
  }

  /**
   * Stop playing video.
   */
  public void stop() {
    if (videoView != null) {
      videoView.stopPlayback();
      state = PlayState.STOP;
    }
  }

  /**
   * Resume playing video.
   */
  public void resume() {
    // Unlike play, this leaves the spinner and button untouched; without a player it falls back to
    // play, which creates one.
    if (videoView != null) {
      videoView.start();
      state = PlayState.PLAY;
    } else {
      play();
    }
  }

  /**
   * Leave fullscreen, show the unchecked play button and go back to IDLE state.
   */
  public void reset() {
    if (videoView != null) {
      videoView.setFullscreen(false);
      playButton.setVisibility(View.VISIBLE);
      setPlayBtnChecked(false);
      state = PlayState.IDLE;
    }
  }

  public PlayState getState() {
    return state;
  }

  public void setState(PlayState state) {
    this.state = state;
  }

  public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
    errorListener = listener;
    if (videoView != null) {
      videoView.setOnErrorListener(listener);
    }
  }

  public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
    preparedListener = listener;
    if (videoView != null) {
      videoView.setOnPreparedListener(listener);
    }
  }

  public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    completionListener = listener;
    if (videoView != null) {
      videoView.setOnCompletionListener(listener);
    }
  }

  public void setOnVideoPauseListener(WXVideoView.VideoPlayListener videoPauseListener) {
    this.videoPauseListener = videoPauseListener;
    if (videoView != null) {
      videoView.setOnVideoPauseListener(videoPauseListener);
    }
  }

  /**
   * Synchronized and guarded by the null check, so a second call does nothing once a view exists.
   */
  private synchronized void initPlayer() {
    if (videoView == null) {
      // load the ijkplayer native libraries
      IjkMediaPlayer.loadLibrariesOnce(null);
      IjkMediaPlayer.native_profileBegin("libijkplayer.so");

      ARVideoView view = new ARVideoView(getContext());
      FrameLayout.LayoutParams lp =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      lp.gravity = Gravity.CENTER;
      view.setLayoutParams(lp);
      // Index 0 puts the video beneath the spinner and button, which were added first and would
      // otherwise be drawn under it.
      addView(view, 0);
      // Applies the listeners stored earlier; any of them may be null.
      view.setOnErrorListener(errorListener);
      view.setOnPreparedListener(preparedListener);
      view.setOnCompletionListener(completionListener);
      view.setOnVideoPauseListener(videoPauseListener);

      // Controller and view reference each other: the view drives the controller's display, and
      // the controller calls back into the view for playback.
      tv.danmaku.ijk.media.example.widget.media.IMediaController media = getAndroidMediaController();
      view.setMediaController(media);
      media.setMediaPlayer(view);


      // Assigned last, so videoView is non-null only once the view is fully wired.
      videoView = view;
    }
  }

  @SuppressWarnings({"deprecation"})
  @SuppressLint("NewApi")
  private void removeLayoutListener() {
    // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
    // name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  }

  /**
   * Returns true when a player already exists, or when the frame has a non-empty rect on screen,
   * creating the player in that case. Example: a frame scrolled fully off screen gets false from
   * getGlobalVisibleRect and keeps waiting.
   */
  public boolean initIfVisible() {
    boolean visible = true;
    Rect localRect = new Rect();
    if (videoView == null) {
      visible = getGlobalVisibleRect(localRect) && !localRect.isEmpty();
      if (visible) {
        initPlayer();
      }
    }
    return visible;
  }

  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
    if (mediaController != null) {
      mediaController.setFullScreen(this.fullScreen);
    }
  }

  public void setStopOnDetach(boolean stopOnDetach) {
    this.stopOnDetach = stopOnDetach;
  }

  @Override
  public void onGlobalLayout() {
    // The listener stays registered and runs on every layout pass until the frame has been visible
    // once.
    if (initIfVisible())
    removeLayoutListener();
  }

  private void setPlayBtnChecked(boolean checked) {
    // Detaching the listener around setChecked keeps programmatic changes from calling resume or
    // pause and from posting hideControlsTask.
    playButton.setOnCheckedChangeListener(null);
    playButton.setChecked(checked);
    playButton.setOnCheckedChangeListener(checkedChangeListener);
  }

  /**
   * Posted 3000 ms after the button is checked. In STOP it only unchecks the button; otherwise it
   * hides the button unless the controller is showing or playback is paused.
   */
  private final Runnable hideControlsTask = new Runnable() {
    @Override
    public void run() {
      // hide controls after 3s
      if (state == PlayState.STOP) {
        setPlayBtnChecked(false);
      } else if (mediaController != null && !mediaController.isShowing() && state != PlayState.PAUSE) {
        playButton.setVisibility(View.GONE);
      }
    }
  };

  private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Cancels any pending hide first, so repeated toggles leave at most one hide task and the
      // 3000 ms delay restarts.
      buttonView.removeCallbacks(hideControlsTask);
      if (isChecked) {
        buttonView.postDelayed(hideControlsTask, 3000);
        // Checked means play: resume starts the player or, if there is none yet, runs play.
        resume();
      } else {
        pause();
      }
    }
  };

  /**
   * onShown shows the button and unchecks it unless playing; onHidden hides it only while playing.
   */
  private final AndroidMediaController.OnVisibilityChangedListener controllerListener = new AndroidMediaController.OnVisibilityChangedListener() {

    @Override
    public void onShown(AndroidMediaController controller) {
      playButton.setVisibility(View.VISIBLE);
      if (state != PlayState.PLAY) {
        setPlayBtnChecked(false);
      }
    }

    @Override
    public void onHidden(AndroidMediaController controller) {
      if (state == PlayState.PLAY) {
        playButton.setVisibility(View.GONE);
      }
    }
  };

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Off by default, so otherwise this class does not stop playback on detach.
    if (stopOnDetach) {
      stop();
    }
  }
}
