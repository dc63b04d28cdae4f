// stubs/: plain stand-in for ijkplayer's IjkMediaPlayer: no native libraries, no decoding.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
