/*
 * A Weex video component that hosts an ARVideoFrameLayout. It turns player callbacks into Weex
 * events and turns the src, autoPlay, playStatus, muteStatus, disableMediaController and
 * stopWhenSwipeOut attributes into calls on that view. initComponentHostView builds the view,
 * registers the error, prepared, completion and pause/start listeners, and stores the view in
 * mVideoViewContainer, so the setters and lifecycle hooks that use it must run after the host view
 * exists. An event fires only if the DOM node registered that event type, and it carries the new
 * playStatus both as a parameter and as a changed attribute. The mute choice lives in mMuteStatus
 * and is pushed to the view when the player is prepared, when the activity is created and when the
 * value flips.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.pritaren.galileo.views.ARVideoFrameLayout;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXVideoView;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@Component(lazyload = false)
public class VideoComponent extends WXComponent<FrameLayout> {

    private final static String DISABLE_MEDIA_CONTROLLER = "disableMediaController";
    private final static String STOP_WHEN_SWIPE_OUT = "stopWhenSwipeOut";
    private final static String MUTE_STATUS = "muteStatus";

    /**
     * Assigned at the end of initComponentHostView and null before it, which is why
     * onActivityDestroy checks it.
     */
    private ARVideoFrameLayout mVideoViewContainer;
    private boolean mAutoPlay;
    /**
     * true means muted; it starts false, so the player keeps its sound until a muteStatus of
     * "mute" arrives.
     */
    private boolean mMuteStatus;

    /**
     * Ignores the type argument and delegates to the four-argument constructor.
     */
    @Deprecated
    public VideoComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String type, boolean isLazy) {
        this(instance, dom, parent, isLazy);
    }

    public VideoComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    /**
     * Builds the player view and wires its callbacks. The listeners capture the local videoView,
     * but onCompletion goes through mVideoViewContainer, which is assigned at the end of this
     * method.
     */
    @Override
    protected FrameLayout initComponentHostView(final Context context) {
        final ARVideoFrameLayout videoView = new ARVideoFrameLayout(context);
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("Video", "onError:");
                }
                // Hides the loading spinner and marks the view ERROR; setPlayStatus("play") then
                // does nothing, because it acts only from STOP, IDLE or PAUSE.
                videoView.getProgressBar().setVisibility(View.GONE);
                videoView.setState(ARVideoFrameLayout.PlayState.ERROR);

                //fire the error event
                if (getDomObject().getEvents().contains("fail")) {
                    VideoComponent.this.notify("fail", "stop");
                }
                // Returning true reports the error as handled by this listener.
                return true;
            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("Video", "onPrepared");
                }
                videoView.getProgressBar().setVisibility(View.GONE);
                // Reapplies the stored mute flag to the newly prepared player, so a muteStatus set
                // before the source loaded still takes effect.
                updateVolume();
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("Video", "onCompletion");
                }
                // Resets the container first, so the finish event is sent after the view has
                // returned to its reset state.
                mVideoViewContainer.reset();
                if (getDomObject().getEvents().contains("finish")) {
                    VideoComponent.this.notify("finish", "stop");
                }
            }
        });

        videoView.setOnVideoPauseListener(new WXVideoView.VideoPlayListener() {
            @Override
            public void onPause() {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("Video", "onPause");
                }
                if (getDomObject().getEvents().contains("pause")) {
                    // A pause reports playStatus "pause", and a start below reports "play".
                    VideoComponent.this.notify("pause", "pause");
                }
            }

            @Override
            public void onStart() {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("Video", "onStart");
                }
                if (getDomObject().getEvents().contains("start")) {
                    VideoComponent.this.notify("start", "play");
                }
            }
        });

        mVideoViewContainer = videoView;
        return videoView;
    }

    /**
     * Fires a Weex event on this component's ref. For example, notify("finish", "stop") sends
     * params {playStatus: "stop", timeStamp: current millis} and attrs {attrs: {playStatus:
     * "stop"}}.
     */
    private void notify(String type, String value) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("playStatus", value);
        params.put("timeStamp", System.currentTimeMillis());

        Map<String, Object> attrs = new HashMap<>();
        Map<String, Object> changedAttrs = new HashMap<>();
        changedAttrs.put("playStatus", value);
        attrs.put("attrs", changedAttrs);
        getInstance().fireEvent(getRef(), type, params, attrs);
    }

    /**
     * Registers "appear" on every bind, so appear changes reach notifyAppearStateChange even when
     * the page itself never listened for appear.
     */
    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        addEvent("appear");
    }

    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        super.notifyAppearStateChange(wxEventType, direction);
        // On every appear or disappear change, lets the view set itself up if it is now visible.
        mVideoViewContainer.initIfVisible();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Each of the six video attributes is handled here and returns true, so the base class never
     * sees them. src, autoPlay and playStatus are skipped when the value does not convert.
     * muteStatus passes a null straight on, and setMuteStatus ignores it. The two boolean flags
     * fall back to false when conversion fails.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                return true;
            case "autoPlay":
                Boolean auto = WXUtils.getBoolean(param, null);
                if (auto != null) {
                    setAutoPlay(auto);
                }
                return true;
            case "playStatus":
                String status = WXUtils.getString(param, null);
                if (status != null) {
                    setPlayStatus(status);
                }
                return true;
            case MUTE_STATUS:
                String muteStatus = WXUtils.getString(param, null);
                setMuteStatus(muteStatus);
                return true;
            case DISABLE_MEDIA_CONTROLLER:
                Boolean disableMC = WXUtils.getBoolean(param, false);
                disableMediaController(disableMC);
                return true;
            case STOP_WHEN_SWIPE_OUT:
                Boolean stopWhenDetached = WXUtils.getBoolean(param, false);
                stopWhenDetachedFromWindow(stopWhenDetached);
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // Returns early for an empty source or when the host view is not built yet. Otherwise the
        // URI goes through the instance's rewriteUri with type "video" before the player gets it.
        if (TextUtils.isEmpty(src) || getHostView() == null || TextUtils.isEmpty(src)) {
            return;
        }
        WXSDKInstance instance = getInstance();
        Uri uri = Uri.parse(src);
        Uri parsedUri = instance.rewriteUri(uri, "video");
        mVideoViewContainer.setVideoURI(parsedUri);

    }

    /**
     * Only a true value acts, and only when the view is not already playing; false does not stop a
     * running video.
     */
    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        if (autoPlay && mVideoViewContainer.getState() != ARVideoFrameLayout.PlayState.PLAY) {
            mVideoViewContainer.play();
        }
    }

    /**
     * Moves the player only along valid transitions. "play" starts from STOP or IDLE and resumes
     * from PAUSE; "stop" and "pause" act only while PLAY. Any other status, or a state outside
     * these cases, leaves the player as it is, so "pause" while already PAUSE does nothing.
     */
    @WXComponentProp(name = "playStatus")
    public void setPlayStatus(String status) {
        ARVideoFrameLayout.PlayState state = mVideoViewContainer.getState();
        switch (status) {
            case "play":
                if (state == ARVideoFrameLayout.PlayState.STOP
                        || state == ARVideoFrameLayout.PlayState.IDLE) {
                    mVideoViewContainer.play();
                } else if (state == ARVideoFrameLayout.PlayState.PAUSE) {
                    mVideoViewContainer.resume();
                }
                break;
            case "stop":
                if (state == ARVideoFrameLayout.PlayState.PLAY) {
                    mVideoViewContainer.stop();
                }
                break;
            case "pause":
                if (state == ARVideoFrameLayout.PlayState.PLAY) {
                    mVideoViewContainer.pause();
                }
                break;
        }
    }

    /**
     * Any string other than "mute" (case-insensitive) means unmuted. The view is touched only when
     * the flag flips, so "MUTE" followed by "mute" calls updateVolume once.
     */
    @WXComponentProp(name = MUTE_STATUS)
    public void setMuteStatus(String status) {
        if (status != null) {
            boolean oldMuteStatus = mMuteStatus;
            mMuteStatus = status.equalsIgnoreCase("mute");
            if (oldMuteStatus != mMuteStatus) {
                updateVolume();
            }
        }
    }

    /**
     * The flag is passed to the view's setFullScreen, not to a media controller API.
     */
    @WXComponentProp(name = DISABLE_MEDIA_CONTROLLER)
    public void disableMediaController(boolean disableMC) {
        mVideoViewContainer.setFullScreen(disableMC);
    }

    @WXComponentProp(name = STOP_WHEN_SWIPE_OUT)
    public void stopWhenDetachedFromWindow(boolean stopWhenDetached) {
        this.mVideoViewContainer.setStopOnDetach(stopWhenDetached);
    }

    private void updateVolume() {
        mVideoViewContainer.setMute(mMuteStatus);
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // Pushes the stored mute flag again when the activity is created.
        updateVolume();
    }

    @Override
    public void onActivityDestroy() {
        // The null check covers an activity destroyed before the host view was ever built.
        if (mVideoViewContainer != null) {
            mVideoViewContainer.stop();
        }
        super.onActivityDestroy();
    }

}
