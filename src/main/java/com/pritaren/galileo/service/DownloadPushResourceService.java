/*
 * Android service that fetches a push message's banner and image bitmaps before handing the
 * message to the push SDK's message handler. start() sends an intent with the raw message JSON and
 * a retry count of 3, and onStartCommand rebuilds the message and calls download. On success or on
 * the last attempt, the bitmaps go into static caches keyed by msg_id only while the handler runs,
 * so the handler can read them through getBanner and getImage. Otherwise the message is sent again
 * with one fewer retry, and activeCount keeps the service alive until every command has finished.
 */
package com.pritaren.galileo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import com.pritaren.galileo.media.BatchImageLoader;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPushResourceService extends Service {

    /**
     * Filled only around handler.handleMessage and cleared right after, so the getters return null
     * at any other time.
     */
    private static final Map<String, Bitmap> bannerCache = new HashMap<>(2);
    private static final Map<String, Bitmap> imageCache = new HashMap<>(2);

    public static Bitmap getBanner(UMessage msg) {
        return bannerCache.get(msg.msg_id);
    }

    public static Bitmap getImage(UMessage msg) {
        return imageCache.get(msg.msg_id);
    }

    /**
     * True when the banner URL from the message's custom JSON or the img URL is non-empty and has
     * no cached bitmap for this msg_id.
     */
    public static boolean needsDownload(UMessage msg) {
        String banner = getBannerUrl(msg);
        String image = msg.img;
        boolean needBanner = !TextUtils.isEmpty(banner) && !bannerCache.containsKey(msg.msg_id);
        boolean needImage = !TextUtils.isEmpty(image) && !imageCache.containsKey(msg.msg_id);
        return needBanner || needImage;
    }

    public static void start(Context c, UMessage msg) {
        enqueue(c, msg, 3);
    }

    /**
     * Returns null when the custom JSON has no "banner" key or does not parse, because getString
     * throws JSONException in both cases.
     */
    private static String getBannerUrl(UMessage msg) {
        String banner = null;
        try {
            JSONObject custom = new JSONObject(msg.custom);
            banner = custom.getString("banner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return banner;
    }

    /**
     * Returns false when no retries are left or startService throws. The count travels in the
     * "retry" extra, so attempts go 3, 2, 1, and at 1 the message is delivered whatever the load
     * result.
     */
    private static boolean enqueue(Context c, UMessage msg, int retry) {
        boolean ok = false;
        if (retry > 0) {
            try {
                Intent service = new Intent(c, DownloadPushResourceService.class);
                service.putExtra("body", msg.getRaw().toString());
                // Both ids are copied back onto the message rebuilt from the raw JSON in
                // onStartCommand.
                service.putExtra("message_id", msg.message_id);
                service.putExtra("task_id", msg.task_id);
                service.putExtra("retry", retry);
                c.startService(service);
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Raised once per start command, and lowered by finishTask or when a failed load is sent
     * again.
     */
    private int activeCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ++activeCount;
        int code = super.onStartCommand(intent, flags, startId);
        // A null intent carries no message, so the command ends at once.
        if (intent == null) {
            finishTask();
        } else {
            int retry = intent.getIntExtra("retry", 0);
            String body = intent.getStringExtra("body");
            try {
                JSONObject data = new JSONObject(body);
                UMessage msg = new UMessage(data);
                msg.task_id = intent.getStringExtra("task_id");
                msg.message_id = intent.getStringExtra("message_id");
                download(msg, retry);
            } catch (Exception e) {
                // Any failure to parse the body or rebuild the message ends this command.
                finishTask();
            }
        }
        return code;
    }

    private void finishTask() {
        --activeCount;
        if (activeCount <= 0) {
            stopSelf();
        }
    }

    private void download(final UMessage msg, final int retry) {
        final PushAgent agent = PushAgent.getInstance(this);
        final UHandler handler = agent.getMessageHandler();
        // Without a message handler there is nothing to deliver to, so the command ends.
        if (handler == null) {
            finishTask();
            return;
        }
        String banner = getBannerUrl(msg);
        String image = msg.img;
        BatchImageLoader.load(this, new BatchImageLoader.Listener() {
            @Override
            public void onBatchFinished(
                    BatchImageLoader.ImageItem[] items, BatchImageLoader.LoadResult result) {
                // items[0] is the banner and items[1] the image, in the order passed to load. On
                // the last attempt (retry 1) any bitmap that failed to load is stored as it came
                // back.
                if ((result == BatchImageLoader.LoadResult.All_Success) || (retry == 1)) {
                    bannerCache.put(msg.msg_id, items[0].getBitmap());
                    imageCache.put(msg.msg_id, items[1].getBitmap());
                    handler.handleMessage(DownloadPushResourceService.this, msg);
                    bannerCache.remove(msg.msg_id);
                    imageCache.remove(msg.msg_id);
                    finishTask();
                } else {
                    // When the re-send works, its own onStartCommand raises the count again, so
                    // this command drops its count without calling stopSelf.
                    boolean done = enqueue(DownloadPushResourceService.this, msg, retry - 1);
                    if (done) {
                        --activeCount;
                    } else {
                        finishTask();
                    }
                }
            }

            @Override
            public void onImageLoaded(int position, BatchImageLoader.ImageItem item) {
            }
        }, banner, image);
    }

}
