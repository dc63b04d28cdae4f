// stubs/: stand-in for the Weex engine (no JavaScript runs); what a video view tells of play and pause.
package com.taobao.weex.ui.view;

public class WXVideoView {
    public interface VideoPlayListener {
        void onPause();

        void onStart();
    }
}
