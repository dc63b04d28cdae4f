/*
 * Exercises the UploadImage bridge module against a local server that plays both the upload-auth
 * service and the chunked upload host. Each test opens the launch page in WeexActivity and calls
 * uploadImages through the bridge with file URIs. It then polls the page's callback results until
 * a final answer arrives. The success test checks each answer's size, gif flag and stored bytes,
 * the auth request body, the chunk paths and the progress events. The failure test swaps route
 * handlers so that the auth step or the upload fails.
 */
package com.pritaren.galileo.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.activity.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import localserver.LocalServer;
import localserver.QiniuUploadHandler;
import localserver.UploadAuthHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadImageModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private File stored;
    private WXSDKInstance page;

    @Before
    public void openPageWithServers() throws Exception {
        // Listens on 80 and 443; the auth request is later expected to have come in over TLS.
        server = LocalServer.start(tmp.getRoot(), 80, 443);
        stored = tmp.newFolder("qiniu");
        server.route("upload-auth.example", "/1/upload/auth", new UploadAuthHandler());
        server.route("upload.qiniu.com", "/", new QiniuUploadHandler(stored));
        // Forgets anything received so far, so received() later lists only requests made during
        // the test.
        server.clearReceived();
        Intent intent = new Intent().setData(Uri.parse("file:///main/launch.js"));
        // Every bridge call below targets this instance, and it holds the callback results read
        // back later.
        page = Robolectric.buildActivity(WeexActivity.class, intent).setup().get().getActiveInstance();
    }

    @Test
    public void twoImagesAreStoredAndAnsweredOnePerImage() throws Exception {
        File png = image("png", 4, 3, 0);
        File gif = image("gif", 5, 7, 600 * 1024); // above the 512 KiB threshold: sent in chunks
        // Both files go in one call, so both answers come under the id "done", expected in file
        // order.
        WXSDKInstance.CallbackResult[] answers = upload("done", png, gif);

        assertEquals(2, answers.length);
        // Every answer but the last keeps the callback alive; upload stops polling at the first
        // answer without keepAlive.
        assertTrue(answers[0].keepAlive);
        assertResult(answers[0], png, 4, 3, false);
        assertEquals(false, answers[1].keepAlive);
        assertResult(answers[1], gif, 5, 7, true);

        List<String> paths = new ArrayList<>();
        JSONObject auth = null;
        for (LocalServer.Request request : server.received()) {
            // Keeps only the first path segment, e.g. "/bput/ctx/0" becomes "/bput/", so chunk
            // requests match whatever follows; a bare "/" stays as it is.
            paths.add(request.path.replaceFirst("^(/[a-z]+/).*", "$1"));
            if (request.host.equals("upload-auth.example")) {
                assertTrue("the auth is asked over TLS", request.tls);
                auth = JSON.parseObject(request.bodyText());
            }
        }
        // These three steps are expected from the gif, the file padded past the chunk threshold.
        assertTrue(paths.toString(), paths.containsAll(Arrays.asList("/mkblk/", "/bput/", "/mkfile/")));
        // auth holds the last auth body seen in the loop, expected to be the gif's, the second
        // file uploaded.
        assertEquals(gif.length(), auth.getLongValue("file_size"));
        assertEquals(1, auth.getIntValue("file_blocks"));
        assertEquals("image", auth.getString("file_type"));

        List<Object> progress = new ArrayList<>();
        for (WXSDKInstance.CallbackResult result : page.getCallbackResults()) {
            // Only events reporting 1.0 count, so each file must have reached full progress; they
            // arrive under the "progress" id that upload registers as the globalEvent listener.
            if (result.callbackId.equals("progress") && ((Map<?, ?>) result.data).get("progress").equals(1.0)) {
                progress.add(((Map<?, ?>) result.data).get("filePath"));
            }
        }
        assertTrue(progress.containsAll(Arrays.asList(uri(png), uri(gif))));
    }

    @Test
    public void authRefusalAndFailedUploadGiveTheirErrors() throws Exception {
        File png = image("png", 2, 2, 0);
        // a refusal, a reply without data, and one that is not JSON
        for (String reply : new String[]{"{\"status\":false}", "{\"status\":true}", "busy"}) {
            // The route is replaced for each reply, so each attempt meets a different auth answer;
            // all three must give the same "auth fail" error.
            server.route("upload-auth.example", "/1/upload/auth",
                    (request, exchange) -> LocalServer.send(exchange, 200, "application/json", reply));
            assertFailure(upload("refused " + reply, png)[0], "auth fail");
        }

        server.route("upload-auth.example", "/1/upload/auth", new UploadAuthHandler());
        // Auth succeeds again, but the upload host answers 401, which must come back as "load
        // fail".
        server.route("upload.qiniu.com", "/", (request, exchange) -> {
            exchange.getResponseHeaders().set("X-Reqid", "r1");
            LocalServer.send(exchange, 401, "application/json", "{\"error\":\"expired token\"}");
        });
        assertFailure(upload("failed", png)[0], "load fail");
        // Neither the refused-auth attempts nor the failed upload may leave a file in the storage
        // folder.
        assertEquals(0, stored.list().length);
    }

    /** Calls UploadImage.uploadImages through the bridge; the answers to that callback id once the last has come. */
    private WXSDKInstance.CallbackResult[] upload(String callbackId, File... images) throws InterruptedException {
        JSONArray uris = new JSONArray();
        for (File image : images) {
            uris.add(uri(image));
        }
        // The progress listener is registered before the upload starts, so the upload's progress
        // events reach the page.
        WXSDKManager.getInstance().getWXBridgeManager().callNativeModule(page.getInstanceId(), "globalEvent",
                "addEventListener", new JSONArray(Arrays.<Object>asList("ARKUploadImageProgress", "progress")), null);
        WXSDKManager.getInstance().getWXBridgeManager().callNativeModule(page.getInstanceId(), "UploadImage",
                "uploadImages", new JSONArray(Arrays.<Object>asList(uris, callbackId)), null);
        List<WXSDKInstance.CallbackResult> answers = new ArrayList<>();
        // Polls for up to 20 s, every 10 ms, because the answers come back asynchronously; each
        // pass first runs the pending main-looper tasks so posted callbacks are delivered.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt on each pass from the page's results, so results seen on an
            // earlier pass are not counted twice.
            answers.clear();
            for (WXSDKInstance.CallbackResult result : page.getCallbackResults()) {
                if (result.callbackId.equals(callbackId)) {
                    answers.add(result);
                }
            }
            // An answer without keepAlive is final; on timeout whatever arrived is returned,
            // possibly an empty array.
            if (!answers.isEmpty() && !answers.get(answers.size() - 1).keepAlive) {
                break;
            }
        }
        return answers.toArray(new WXSDKInstance.CallbackResult[0]);
    }

    private void assertResult(WXSDKInstance.CallbackResult answer, File image, int width, int height, boolean gif)
            throws Exception {
        Map<?, ?> result = (Map<?, ?>) answer.data;
        assertEquals(true, result.get("success"));
        assertEquals(uri(image), result.get("filePath"));
        // Width, height and the gif flag are compared as one list, so a failure shows all three
        // together.
        assertEquals(Arrays.asList(width, height, gif), Arrays.asList(result.get("width"), result.get("height"), result.get("gif")));
        String url = (String) result.get("imgurl");
        assertTrue(url, url.startsWith("http://images.example/"));
        // The stored file's name is the URL's last path segment, and its bytes must equal the
        // local file's exactly.
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                Files.readAllBytes(new File(stored, Uri.parse(url).getLastPathSegment()).toPath()));
    }

    private static void assertFailure(WXSDKInstance.CallbackResult answer, String error) {
        Map<?, ?> result = (Map<?, ?>) answer.data;
        assertEquals(false, answer.keepAlive);
        assertEquals(Arrays.asList(false, error), Arrays.asList(result.get("success"), result.get("error")));
    }

    /**
     * Writes a black width by height image in the given ImageIO format, then appends padding zero
     * bytes to grow the file without touching its pixels; image("gif", 5, 7, n) gives a file named
     * "gif5.gif".
     */
    private File image(String format, int width, int height, int padding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        out.write(new byte[padding]);
        File file = tmp.newFile(format + width + "." + format);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static String uri(File file) {
        return Uri.fromFile(file).toString();
    }
}
