// stubs/: plain stand-in for ijkplayer's native library loader hook.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
