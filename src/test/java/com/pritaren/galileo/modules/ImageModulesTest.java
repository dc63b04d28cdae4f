/*
 * Robolectric tests of the image modules, each run on a page opened before the test by the
 * PageTest base. call invokes a module method with arguments written as a script array, the last
 * usually a callback id, and answer reads back the result sent for that id. Test images are real
 * PNGs written into the app's files folder with ImageIO. The tests cover component screenshots by
 * ref, image size over a local HTTP server, the preview screen with its save button and toasts,
 * the photo picker with compression and cancel, and saving to the photo library.
 */
package com.pritaren.galileo.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritaren.galileo.PageTest;
import com.pritaren.galileo.activity.ImagePreviewActivity;
import com.pritaren.game.R;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.FileHandler;
import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageModulesTest extends PageTest {

    @Before
    public void setUp() {
        openEntryPage();
    }

    /**
     * Writes a black RGB PNG of the given size into the app's files folder, replacing any file of
     * that name, and returns the file.
     */
    private File png(String name, int width, int height) throws IOException {
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void screenshotOfAComponentIsAPngOfItsView() throws IOException {
        WXDomObject dom = new WXDomObject();
        dom.setRef("shot");
        WXComponent<View> component = new WXComponent<View>(page, dom, null) {
            @Override
            protected View initComponentHostView(Context context) {
                return new FrameLayout(context);
            }
        };
        component.createView();
        // Laid out to 40 by 30 so the screenshot has a non-empty size.
        component.getHostView().layout(0, 0, 40, 30);

        // Arguments are the component ref and the callback id; the answer is a map with success
        // and the saved shotPath.
        call("ScreenShot", "getScreentShot", "['shot', 's']");
        Map<?, ?> answer = (Map<?, ?>) answer("s");
        assertEquals(true, answer.get("success"));
        byte[] saved = Files.readAllBytes(new File((String) answer.get("shotPath")).toPath());
        // The first four bytes are the PNG signature, so a real PNG file was written.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(saved, 4));

        // No component has ref none, so the module answers success false.
        call("ScreenShot", "getScreentShot", "['none', 'n']");
        assertEquals(false, ((Map<?, ?>) answer("n")).get("success"));

        // a file where the screenshot folder should be: the save fails, and the page is told so
        File folder = new File((String) answer.get("shotPath")).getParentFile();
        // The folder must be emptied first, since File.delete fails on a non-empty directory and a
        // plain file could not then take its name.
        for (File shot : folder.listFiles()) {
            shot.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        call("ScreenShot", "getScreentShot", "['shot', 'f']");
        assertEquals(false, ((Map<?, ?>) answer("f")).get("success"));
    }

    @Test
    public void imageSizeOfALoadedImageAndFailureOfAMissingOne() throws IOException {
        png("a.png", 30, 20);
        // Serves the files folder under that host on port 80, so the module's HTTP request is
        // answered locally.
        LocalServer.start(app.getFilesDir(), 80).route("download.example", "/", new FileHandler(app.getFilesDir()));
        call("ImageMeta", "getImageSize", "['http://download.example/a.png', 'i']");
        Map<?, ?> size = (Map<?, ?>) answer("i");
        assertEquals(true, size.get("success"));
        // Width and height are the PNG's pixel size, 30 by 20.
        assertEquals(30, size.get("width"));
        assertEquals(20, size.get("height"));

        // The server has no such file, so loading fails and success is false.
        call("ImageMeta", "getImageSize", "['http://download.example/missing.png', 'm']");
        assertEquals(false, ((Map<?, ?>) answer("m")).get("success"));
    }

    @Test
    public void previewPagesTheImagesFromTheStartAndSavesTheShownOne() throws IOException {
        // Two images, start index 1, and a true flag that goes with the save button being visible
        // below.
        call("ImagePreview", "show", "[[{url: '" + png("a.png", 30, 20) + "'}, {url: '" + png("b.png", 30, 20) + "'}], 1, true]");
        // show only starts the preview activity, so the test builds it from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        // Runs queued main-thread work so the pager has shown its page before the position label
        // is read.
        idle();
        // Start index 1 is the second of two images, so the label reads 2/2.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.image_position)).getText().toString());

        View save = preview.findViewById(R.id.image_download);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // A successful save inserts a row into the external images table of MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("保存图片成功", toast());
        // a page that has drawn nothing yet has nothing to save, and the toast says so
        View shown = preview.findViewById(R.id.view_pager).findViewWithTag("photoViewTag2");
        shown.layout(0, 0, 0, 0);
        shown.destroyDrawingCache();
        save.performClick();
        assertEquals("保存图片失败", toast());
        // The failure toast carries the error icon as its left compound drawable.
        assertEquals(R.drawable.ic_toast_error, shadowOf(toastLabel().getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /** The text of the page's latest toast banner. */
    private String toast() {
        return toastLabel().getText().toString();
    }

    /**
     * The newest window is taken as the toast; its label is the first child of the first child of
     * that window, so a different toast layout would break this.
     */
    private TextView toastLabel() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        return (TextView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void pickedPhotosAreCompressedBeforeTheAnswerAndACancelAnswersSo() throws IOException {
        File photo = png("c.png", 60, 40);
        // count 3 reaches the picker intent as MAX_COUNT; compression 0.5 makes the module
        // compress the picked file before it answers.
        call("ImagePicker", "showPickerView", "[{count: 3, compression: 0.5}, 'p']");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.intent.getIntExtra("MAX_COUNT", 0));
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath())));
        // Returns the picked path as if the picker had finished, which starts compression and then
        // the answer.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        Map<?, ?> answer = (Map<?, ?>) answer("p");
        assertEquals(true, answer.get("compressed"));
        List<?> images = (List<?>) answer.get("images");
        File compressed = new File(Uri.parse((String) images.get(0)).getPath());
        assertTrue(compressed.exists());
        // The compressed copy goes to images/ under the cache folder and keeps the file name.
        assertEquals(new File(app.getCacheDir(), "images/c.png"), compressed);

        call("ImagePicker", "showPickerView", "[{count: 1}, 'q']");
        // A cancelled picker answers the string isCancelled instead of a map.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("isCancelled", answer("q"));
    }

    @Test
    public void savingToThePhotoLibraryScansTheFile() throws IOException {
        String path = png("d.png", 10, 10).getPath();
        call("ImagePicker", "saveImageToPhotoLibrary", "['" + path + "', 's']");
        assertEquals(true, answer("s"));
        // The latest broadcast is the media scanner request for the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        // An empty path makes the save fail and answer false.
        call("ImagePicker", "saveImageToPhotoLibrary", "['', 'e']");
        assertEquals(false, answer("e"));
    }
}
