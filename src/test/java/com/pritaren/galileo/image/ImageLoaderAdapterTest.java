/*
 * Tests the private resolveUri of the image loader adapter through reflection, checking how an
 * image URL plus the view's width and height become the URI that is loaded. Size segments in one
 * photo host's paths are rewritten, a second host gets width and crop queries, other hosts and
 * file paths pass through, and local= queries map to an app drawable or to bundled hot-update
 * media.
 */
package com.pritaren.galileo.image;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderAdapterTest {

    /**
     * Reflection is needed because resolveUri is private; it returns a Uri, compared here as a
     * string.
     */
    private String resolve(String url, float w, float h) throws Exception {
        Method m = ImageLoaderAdapter.class.getDeclaredMethod("resolveUri", String.class, float.class, float.class);
        m.setAccessible(true);
        return ((Uri) m.invoke(new ImageLoaderAdapter(), url, w, h)).toString();
    }

    @Test
    public void cdnSizeSegmentsAreRewrittenToTheViewSize() throws Exception {
        // A scheme-less URL gains http, and s100 takes the view size, s300 for a 300 by 200 view;
        // a -c suffix is kept.
        assertEquals("http://img1.photos.example/s300/a.jpg", resolve("//img1.photos.example/s100/a.jpg", 300, 200));
        assertEquals("http://img1.photos.example/s200-c/a.jpg", resolve("http://img1.photos.example/s100-c/a.jpg", 200, 200));
        // autoscale=0 leaves the size segment alone; the query is stripped before comparing, so
        // only the rest of the URL is checked.
        assertEquals("http://img1.photos.example/s100/a.jpg", resolve("http://img1.photos.example/s100/a.jpg?autoscale=0", 300, 200).replace("?autoscale=0", ""));
    }

    @Test
    public void scalableHostsGetAWidthQueryAndOtherHostsStay() throws Exception {
        // The existing query x=1 is replaced by width; a square 80 by 80 view also gets crop=1,
        // while a 300 by 100 view does not.
        assertEquals("http://cdn.media.example/a.png?width=300", resolve("http://cdn.media.example/a.png?x=1", 300, 100));
        assertEquals("http://cdn.media.example/a.png?width=80&crop=1", resolve("http://cdn.media.example/a.png", 80, 80));
        // Hosts without scaling and plain file paths come back unchanged.
        assertEquals("http://other.example/s100/a.png", resolve("http://other.example/s100/a.png", 300, 100));
        assertEquals("/sdcard/a.png", resolve("/sdcard/a.png", 300, 100));
    }

    @Test
    public void localImagesComeFromTheAppOrItsMedia() throws Exception {
        // local=launchImage ignores the host and resolves to a drawable resource URI in the app
        // package.
        assertEquals("android.resource://com.pritaren.game/" + com.pritaren.game.R.drawable.zui_timg,
                resolve("http://x.example/a.png?local=launchImage", 1, 1));
        // hot-update media in the assets: @2x on screens up to 750 px wide, plain with nodpi
        assertEquals("file:///android_asset/main/media/icon@2x.png", resolve("http://x.example/a.png?local=icon", 1, 1));
        assertEquals("file:///android_asset/main/media/icon.png", resolve("http://x.example/a.png?local=icon&nodpi=1", 1, 1));
    }
}
