package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritaren.galileo.views.ARImageView;
import com.pritaren.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageComponentTest {
    private final WeexPage page = new WeexPage();

    @Test
    public void aLocalImageIsShownWithItsResizeMode() throws Exception {
        ImageComponent image = page.make("image", null, "src", "local:///zui_timg", "resize", "cover");
        ImageView view = image.getImageView();
        assertTrue(view instanceof ARImageView);
        assertNotNull(view.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        image.setResizeMode("contain");
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }

    @Test
    public void showProgressShowsTheDownloadOfTheImagesUrl() throws Exception {
        ImageComponent gif = page.make("ar-gif", null, "show-progress", true);
        ProgressBar bar = gif.getHostView().findViewById(R.id.progress);
        java.lang.reflect.Field f = ImageComponent.class.getDeclaredField("mTarget");
        f.setAccessible(true);
        com.pritaren.galileo.common.image.ProgressTarget target = (com.pritaren.galileo.common.image.ProgressTarget) f.get(gif);
        target.setModel("http://a.example/x.gif");
        target.onLoadStarted(null);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
        target.onProgress(512, 2048);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(25, bar.getProgress());
        target.onLoadFailed(null, null);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
