// stubs/: plain stand-in for the app's customised ijkplayer example IjkVideoView: keeps the source,
// volume and a playing flag; decodes nothing and calls no listener.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private Uri uri;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean playing;

    public IjkVideoView(Context context) {
        super(context);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
    }

    public void setMediaController(IMediaController controller) {
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    /** Hook of the customised view that shows its own controls; subclasses may turn it off. */
    protected void toggleMediaControlsVisibility() {
    }

    public void stopPlayback() {
        playing = false;
        uri = null;
    }

    @Override
    public void start() {
        playing = uri != null;
    }

    @Override
    public void pause() {
        playing = false;
    }

    /**
     * Always 0 here, while ijkplayer's view gives the length in milliseconds, or -1 before it is
     * prepared.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * Ignored here, whereas the real view seeks, or keeps the position until it is prepared.
     */
    @Override
    public void seekTo(int pos) {
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
