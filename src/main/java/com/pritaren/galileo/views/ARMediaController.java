package com.pritaren.galileo.views;

import android.widget.MediaController;

/**
 * What the app's media controller asks of its player besides playback: fullscreen and mute.
 */
public interface ARMediaController {
  interface PlayerControl extends MediaController.MediaPlayerControl {
    void setFullscreen(boolean fullscreen);

    void setMute(boolean mute);
  }
}
