package com.pritaren.galileo.modules;

import com.bumptech.glide.Glide;
import com.pritaren.galileo.PageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Alone in its JVM: Glide keeps the cache folder of the first app that used it, and each test has its own app. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheModuleTest extends PageTest {

    @Test
    public void imageCacheIsMeasuredAndEmptiedOffTheUiThread() throws Exception {
        openEntryPage();
        File cache = Glide.getPhotoCacheDir(app);
        Files.write(new File(cache, "entry.0").toPath(), new byte[3 * 1024]);
        Thread js = new Thread(() -> {
            call("ImageCache", "getCacheSize", "['size']");
            call("ImageCache", "cleanImgCache", "['clean']");
        });
        js.start();
        js.join();
        assertEquals("3 KB", answer("size"));
        assertEquals("success", answer("clean"));
        assertFalse(new File(cache, "entry.0").exists());
    }
}
