/*
 * Checks the image components. A local resource image is shown with its resize mode, and an
 * ar-gif's progress bar is driven by its progress target. A network image fetched from a local
 * server fires a load event. The first two need no network. The served case starts a LocalServer
 * that routes a host name to a temp folder holding a 6x4 PNG. It then lays the root out at 300x200
 * and polls the main looper until load arrives.
 */
package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritaren.galileo.views.ARImageView;
import com.pritaren.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.FileHandler;
import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageComponentTest {
    private final WeexPage page = new WeexPage();

    @Test
    public void aLocalImageIsShownWithItsResizeMode() throws Exception {
        ImageComponent image = page.make("image", null, "src", "local:///zui_timg", "resize", "cover");
        ImageView view = image.getImageView();
        assertTrue(view instanceof ARImageView);
        assertNotNull(view.getDrawable());
        // cover maps to CENTER_CROP; contain, below, maps to FIT_CENTER.
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        image.setResizeMode("contain");
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
        // list recycling refreshes another image component from this one
        ImageComponent recycled = page.make("image", null);
        // The new component has no src, so its drawable can only come from image.
        recycled.refreshData(image);
        assertNotNull(recycled.getImageView().getDrawable());
    }

    @Test
    public void showProgressShowsTheDownloadOfTheImagesUrl() throws Exception {
        ImageComponent gif = page.make("ar-gif", null, "show-progress", true);
        ProgressBar bar = gif.getHostView().findViewById(R.id.progress);
        // mTarget is private, so it is read by reflection and its load callbacks are driven by
        // hand instead of by a real download.
        java.lang.reflect.Field f = ImageComponent.class.getDeclaredField("mTarget");
        f.setAccessible(true);
        com.pritaren.galileo.common.image.ProgressTarget target = (com.pritaren.galileo.common.image.ProgressTarget) f.get(gif);
        target.setModel("http://a.example/x.gif");
        target.onLoadStarted(null);
        // Moves the shadow system clock 200 ms past the load start before progress arrives and the
        // bar is checked.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
        target.onProgress(512, 2048);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 512 of 2048 bytes is 512 * 100 / 2048 = 25 percent.
        assertEquals(25, bar.getProgress());
        target.onLoadFailed(null, null);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void aServedImageLoadsAndFiresLoad() throws Exception {
        File folder = Files.createTempDirectory("images").toFile();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a.png"));
        // Port 80 with a route for download.example makes the image URL below resolve to the temp
        // folder.
        LocalServer.start(folder, 80).route("download.example", "/", new FileHandler(folder));
        ImageComponent image = page.make("image", null, "src", "http://download.example/a.png", "@load", null);
        // Exact 300x200 specs give the image view a size before the load is awaited.
        page.root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        page.root.layout(0, 0, 300, 200);
        // Up to 250 rounds, 20 ms apart (about 5 s), running main-looper tasks until a load event
        // has been received.
        for (int i = 0; i < 250 && page.events("load").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Map<?, ?> load = (Map<?, ?>) page.events("load").get(0);
        assertEquals(true, load.get("success"));
        assertNotNull(image.getImageView().getDrawable());
    }
}
