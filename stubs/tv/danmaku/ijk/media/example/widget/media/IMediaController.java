// stubs/: plain stand-in for the ijkplayer example's media controller interface.
package tv.danmaku.ijk.media.example.widget.media;

import android.widget.MediaController;

public interface IMediaController {
    void setMediaPlayer(MediaController.MediaPlayerControl player);
}
