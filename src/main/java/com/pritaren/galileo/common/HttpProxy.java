/*
 * Wraps one OkHttpClient, shared by the whole process through a lazily built singleton, with fixed
 * timeouts and two network interceptors. The first interceptor wraps every network response body
 * in ProgressResponseBody, which counts bytes as the caller reads the body and reports them to a
 * ProgressDispatcher. The dispatcher finds a callback registered for that URL through
 * addProgressCallback, in static maps shared by every dispatcher instance, and posts throttled
 * updates to the main thread. The request helpers offer async GET, form POST and JSON POST through
 * enqueue, plus sync variants that throw IOException on a non-2xx status; the tag passed to each
 * request lets cancelCalls stop queued and running calls together.
 */
package com.pritaren.galileo.common;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pritaren.galileo.common.image.OkHttpProgressGlideModule;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class HttpProxy {
    private OkHttpClient client;

    private static volatile HttpProxy instance;

    /**
     * Double-checked locking; the field is volatile so another thread never sees a partly built
     * instance.
     */
    public static HttpProxy getInstance() {
        if (instance == null) {
            synchronized (HttpProxy.class) {
                if (instance == null) instance = new HttpProxy();
            }
        }

        return instance;
    }

    private HttpProxy() {
        // Network interceptors only run for responses that come over the network, so cached
        // responses are not wrapped and report no progress. A new ProgressDispatcher is made per
        // response, but its maps are static, so callbacks registered once are seen by all of them.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originRequest = chain.request();
                        Response originResponse = chain.proceed(originRequest);
                        // The progress key is the request's URL as java.net.URL; the dispatcher
                        // later compares its toString() with the string passed to
                        // addProgressCallback, so the two must match exactly.
                        return originResponse.newBuilder().body(new ProgressResponseBody(
                                originRequest.url().url(),
                                originResponse.body(),
                                new ProgressDispatcher())).build();
                    }
                })
                .addNetworkInterceptor(OkHttpProgressGlideModule.createInterceptor())
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    private String buildUrl(String url, Map<String, String> params) {
        if (url != null && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            url = builder.build().toString();
        }

        return url;
    }

    /**
     * An empty url is only logged and the callback is never called. OkHttp calls the callback on
     * its own dispatcher thread, not on the main thread.
     */
    public void getAsync(String url, Map<String, String> params, Callback callback, Object tag) {
        if (!AppUtils.isNotEmpty(url)) {
            Log.e("NetProxy", "url is wrong:" + url);
            return;
        }

        String fullUrl = buildUrl(url, params);

        Request request = new Request.Builder()
                .url(fullUrl)
                .tag(tag)
                .build();

        client.newCall(request).enqueue(callback);
    }

    public void getAsync(String url, Map<String, String> params, Callback callback) {
        getAsync(url, params, callback, null);
    }

    /**
     * Unlike getAsync, params is iterated directly here and must be non-null; the fields are sent
     * as a form-encoded POST body.
     */
    public void postForm(String url, Map<String, String> params, Callback callback, Object tag) {
        if (!AppUtils.isNotEmpty(url)) {
            Log.e("NetProxy", "url is wrong:" + url);
            return;
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(builder.build())
                .build();

        client.newCall(request).enqueue(callback);
    }

    public void postJson(String url, String json, Callback callback) {
        postJson(url, json, callback, null);
    }

    public void postJson(String url, String json, Callback callback, Object tag) {
        if (!AppUtils.isNotEmpty(url)) {
            Log.e("NetProxy", "url is wrong:" + url);
            return;
        }

        // The JSON string is sent as-is with a UTF-8 JSON content type; it is not checked or
        // re-encoded.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(body)
                .build();

        client.newCall(request).enqueue(callback);
    }

    /**
     * Returns null for an empty url, otherwise the full body as a string, which also closes the
     * response. A non-2xx status closes the response and throws; that exception and any other
     * Throwable are wrapped in a new IOException, so callers find the first error as its cause.
     */
    public String postJsonSync(String url, String json, Object tag) throws IOException {
        if (!AppUtils.isNotEmpty(url)) {
            Log.e("NetProxy", "url is wrong:" + url);
            return null;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Wrong status code:" + response);
            }

            return response.body().string();
        } catch (Throwable throwable) {
            throw new IOException(throwable);
        }
    }

    /**
     * On success the returned Response is still open, so the caller must close it or its body. A
     * non-2xx status closes it here and throws instead.
     */
    public Response getSync(String url, Map<String, String> params, Object tag) throws IOException {
        if (!AppUtils.isNotEmpty(url)) {
            Log.e("NetProxy", "url is wrong:" + url);
            return null;
        }

        String fullUrl = buildUrl(url, params);
        Request request = new Request.Builder()
                .url(fullUrl)
                .tag(tag)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Wrong status code:" + response);
        }
        return response;
    }

    /**
     * Cancels matching calls in both the waiting queue and the running set, comparing tags with
     * equals.
     */
    public void cancelCalls(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) call.cancel();
        }

        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) call.cancel();
        }
    }

    /**
     * Delegates content type and length to the wrapped body and counts bytes only as the body is
     * read, so progress reflects the caller's reading speed.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final URL url;
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(URL url, ResponseBody body, ProgressListener listener) {
            this.url = url;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The counted source is built once and cached, so repeated source() calls continue one
            // byte count rather than starting a new one.
            if (bufferedSource == null) bufferedSource = Okio.buffer(wrapSource(body.source()));

            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // At end of stream (-1) the count is set to the full length so the last report
                    // reaches 100%. With an unknown length of -1 this last report is (-1, -1),
                    // which shouldNotify still lets through.
                    long read = super.read(sink, byteCount);
                    long totalBytes = body.contentLength();
                    if (read == -1) { //读取完毕
                        bytesRead = totalBytes;
                    } else {
                        bytesRead += read;
                    }

                    listener.onProgressUpdate(url, bytesRead, totalBytes);
                    return read;
                }
            };
        }
    }

    /**
     * Holds callbacks and their last reported progress step per URL string; both maps are static
     * and concurrent because many responses can report at once from OkHttp threads.
     */
    private static class ProgressDispatcher implements ProgressListener {
        private static final Map<String, ProgressCallback> listeners = new ConcurrentHashMap<>();
        private static final Map<String, Long> lastPercents = new ConcurrentHashMap<>();

        static void removeListeners(String url) {
            listeners.remove(url);
            lastPercents.remove(url);
        }

        static void putListener(String url, ProgressCallback callback) {
            listeners.put(url, callback);
        }

        private final Handler mainHandler;

        ProgressDispatcher() {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onProgressUpdate(URL u, final long bytesRead, final long contentLength) {
            String url = u.toString();
            // URLs with no registered callback are dropped here, so unwatched downloads cost only
            // a map lookup per read.
            final ProgressCallback callback = listeners.get(url);
            if (callback == null) return;

            // -1: the length is unknown, so the end is not known here
            if (contentLength != -1 && contentLength <= bytesRead) {
                // The entry is removed before the final notify, but the callback is already held
                // in a local, so the last update still posts and later reads of the same URL are
                // ignored.
                removeListeners(url);
            }

            float granularityPercentage = callback.getGranualityPercentage();
            if (shouldNotify(url, bytesRead, contentLength, granularityPercentage)) {
                // Posted to the main looper, so onProgress always runs on the main thread, after
                // this read has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(bytesRead, contentLength);
                    }
                });
            }
        }

        /**
         * Always notifies when granularity is 0, at the first report (0 bytes) and at the end
         * (bytesRead equals length). Otherwise progress is cut into granularity-sized steps and
         * only a step change notifies: for 1000 bytes at 5, 120 bytes is 12% (step 2, notify), 140
         * is 14% (still step 2, skip), 160 is 16% (step 3, notify).
         */
        private boolean shouldNotify(String url, long bytesRead, long contentLength, float granularityPercentage) {
            if (granularityPercentage == 0.0f || bytesRead == 0 || contentLength == bytesRead)
                return true;

            float percentage = 100f * bytesRead / contentLength;
            long currentProgress = (long) (percentage / granularityPercentage);
            Long lastPercent = lastPercents.get(url);
            if (lastPercent == null || currentProgress != lastPercent) {
                lastPercents.put(url, currentProgress);
                return true;
            }

            return false;
        }
    }

    private interface ProgressListener {
        void onProgressUpdate(URL url, long bytesRead, long contentLength);
    }

    /**
     * onProgress receives bytes read so far and the total length (-1 when unknown) on the main
     * thread; getGranualityPercentage sets the percent step between calls, with 0 meaning every
     * read.
     */
    public interface ProgressCallback {
        void onProgress(long progress, long max);

        float getGranualityPercentage();
    }

    /**
     * The url must equal the request URL string exactly. The entry is removed on its own once the
     * full length is read, or earlier through removeProgressCallback.
     */
    public void addProgressCallback(String url, ProgressCallback callback) {
        ProgressDispatcher.putListener(url, callback);
    }

    public void removeProgressCallback(String url) {
        ProgressDispatcher.removeListeners(url);
    }

}
