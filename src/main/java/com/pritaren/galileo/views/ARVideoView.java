package com.pritaren.galileo.views;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pritaren.galileo.media.ActivityInitHelper;
import com.taobao.weex.ui.view.WXVideoView;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Wrapped {@link IjkVideoView} that handles fullscreen display by itself: the
 * parent container of this view is moved in place of the window content view.
 * 
 * <ul>
 * <li>forwards touch events to a registered gesture listener.</li>
 * <li>notifies a play / pause listener.</li>
 * <li>mute sets the volume to zero, unmute restores the music stream volume.</li>
 * </ul>
 */
public class ARVideoView extends IjkVideoView implements ARMediaController.PlayerControl, WXGestureObservable {

  private WXGesture gesture;
  private WXVideoView.VideoPlayListener pauseListener;

  private View contentView;
  private ViewGroup contentParent;
  private View videoContainer;
  private ViewGroup containerParent;
  /** The container's own layout params, kept while it is fullscreen. */
  private ViewGroup.LayoutParams containerParams;
  /**
   * Parent links are captured on the first attach only, so re-attaching after the container moves
   * for fullscreen does not rebind them to the wrong views.
   */
  private boolean firstAttach = true;

  public ARVideoView(Context context) {
    super(context);
  }

  @Override
  public void registerGestureListener(WXGesture wxGesture) {
    gesture = wxGesture;
  }

  public void setOnVideoPauseListener(WXVideoView.VideoPlayListener listener) {
    pauseListener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = super.onTouchEvent(event);
    if (gesture != null) {
      // Non-short-circuit OR, so the gesture listener sees every event even when the player
      // handled it.
      handled = handled | gesture.onTouch(this, event);
    }
    return handled;
  }

  @Override
  public void start() {
    super.start();
    if (pauseListener != null) {
      pauseListener.onStart();
    }
  }

  @Override
  public void pause() {
    super.pause();
    if (pauseListener != null) {
      pauseListener.onPause();
    }
  }

  @Override
  protected void toggleMediaControlsVisibility() {
    // intentionally does nothing
  }

  @Override
  public void setFullscreen(boolean fullscreen) {
    // Does nothing when already in the requested mode, because toggleFullscreen only flips.
    if (fullscreen == isFullscreen()) {
      return;
    }
    toggleFullscreen();
  }

  @Override
  public void setMute(boolean mute) {
    if (mute) {
      setVolume(0.0F, 0.0F);
    } else {
      AudioManager audioManager =
          (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
      // Restores the music stream's current level as a fraction, e.g. 6 of 15 gives 0.4 on both
      // channels.
      float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
          / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      setVolume(volume, volume);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (firstAttach) {
      bindViews((View) getParent());
      firstAttach = false;
    }
  }

  private void bindViews(View container) {
    videoContainer = container;
    // Found through the root view, so the container must already be in a window hierarchy.
    contentView = videoContainer.getRootView().findViewById(android.R.id.content);
    containerParent = (ViewGroup) videoContainer.getParent();
    contentParent = (ViewGroup) contentView.getParent();
  }

  private void toggleFullscreen() {
    if (!isFullscreen()) {
      enterFullscreen();
    } else {
      exitFullscreen();
    }
  }

  /**
   * The whole activity content is removed and the video container takes its place at full size;
   * the container's own layout params are kept for its return.
   */
  private void enterFullscreen() {
    ActivityInitHelper.setFullscreen(getContext(), true);
    contentParent.removeView(contentView);
    containerParent.removeView(videoContainer);
    containerParams = videoContainer.getLayoutParams();
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    contentParent.addView(videoContainer, lp);
  }

  /**
   * Undoes enterFullscreen in reverse order.
   */
  private void exitFullscreen() {
    contentParent.removeView(videoContainer);
    contentParent.addView(contentView);
    containerParent.addView(videoContainer, containerParams);
    ActivityInitHelper.setFullscreen(getContext(), false);
  }

  public boolean isFullscreen() {
    // Fullscreen is read from where the container sits, not stored; false before the first attach.
    return videoContainer != null && videoContainer.getParent() == contentParent;
  }
}
