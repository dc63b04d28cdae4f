/*
 * Makes Glide fetch GlideUrl models through the OkHttp client from HttpProxy. An interceptor from
 * createInterceptor can then report download progress for chosen URLs. Callers put a listener in
 * the shared static map with expect(url) and remove it with forget(url). The interceptor looks up
 * each response's request URL in that map and, on a match, wraps the body so that every read
 * counts bytes. Reports are thinned by the listener's granularity and delivered on the main
 * thread. The interceptor only works if it is on the client Glide uses.
 */
package com.pritaren.galileo.common.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.pritaren.galileo.common.HttpProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Glide loads images through the app's OkHttp client, whose interceptor reports the download
 * progress of each URL that a listener expects.
 */
public class OkHttpProgressGlideModule implements GlideModule {

    public interface UIProgressListener {
        void onProgress(long bytesRead, long expectedLength);

        /** Percent of the whole between two reports; 0 reports every read. */
        float getGranualityPercentage();
    }

    /**
     * Concurrent because the interceptor reads the map on OkHttp threads while expect and forget
     * run on other threads. The key must equal the request URL's string exactly for a match.
     */
    private static final Map<String, UIProgressListener> listeners = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every onProgress call runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only one listener is kept per URL, and a second expect for the same URL replaces the first.
     */
    public static void expect(String url, UIProgressListener listener) {
        listeners.put(url, listener);
    }

    public static void forget(String url) {
        listeners.remove(url);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Registering for GlideUrl to InputStream makes Glide's network loads for GlideUrl models
        // go through this client.
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpProxy.getInstance().getClient()));
    }

    public static Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The lookup happens after the response headers arrive. A listener added once the
                // body is already streaming is not attached.
                Response response = chain.proceed(chain.request());
                String url = chain.request().url().toString();
                UIProgressListener listener = listeners.get(url);
                if (listener == null) {
                    return response;
                }
                // Only the body is swapped. Headers and status pass through, and the body reports
                // as it is read.
                return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
            }
        };
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final UIProgressListener listener;
        /**
         * -1 means nothing has been reported yet, so the first read is always reported.
         */
        private long lastReported = -1;

        ProgressBody(ResponseBody body, UIProgressListener listener) {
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
            return Okio.buffer(new ForwardingSource(body.source()) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // At end of stream read is -1. The count stays the same, but it is still
                    // reported, so the last report carries the full byte count.
                    bytesRead += read == -1 ? 0 : read;
                    report(bytesRead, contentLength());
                    return read;
                }
            });
        }

        private void report(final long bytesRead, final long total) {
            float step = listener.getGranualityPercentage();
            // With total 2000 and 500 bytes read this gives 25. With an unknown total (0 or less)
            // the raw byte count stands in for the percent.
            long percent = total > 0 ? 100 * bytesRead / total : bytesRead;
            // A report is skipped only if the step is positive, something was already reported,
            // the gain is under the step, and the download is not complete. For example, with a
            // step of 1 and 24 reported last, 25 is reported because 1 is not less than 1.
            if (step > 0 && lastReported >= 0 && percent - lastReported < step && bytesRead != total) {
                return;
            }
            lastReported = percent;
            // Reports are posted rather than called directly, because reads happen on a network
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(bytesRead, total);
                }
            });
        }
    }
}
