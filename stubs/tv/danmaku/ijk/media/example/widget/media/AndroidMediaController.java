// stubs/: plain stand-in for the app's customised ijkplayer example controller: keeps its player,
// relays mute to it and reports when it is shown or hidden; draws no controls.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.pritaren.galileo.views.ARMediaController;

public class AndroidMediaController extends FrameLayout implements IMediaController {

    public interface OnVisibilityChangedListener {
        void onShown(AndroidMediaController controller);

        void onHidden(AndroidMediaController controller);
    }

    private MediaController.MediaPlayerControl player;
    private OnVisibilityChangedListener visibilityListener;
    private boolean showing;
    private boolean fullScreen;

    /**
     * useFastForward is ignored here, while Android's MediaController uses it to decide whether
     * rewind and fast-forward buttons appear.
     */
    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    /**
     * Empty here, unlike Android's MediaController, which attaches its control bar to the anchor
     * view.
     */
    public void setAnchorView(View view) {
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public void setMute(boolean mute) {
        if (player instanceof ARMediaController.PlayerControl) {
            ((ARMediaController.PlayerControl) player).setMute(mute);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        if (visibilityListener != null) {
            visibilityListener.onShown(this);
        }
    }

    public void hide() {
        showing = false;
        if (visibilityListener != null) {
            visibilityListener.onHidden(this);
        }
    }
}
