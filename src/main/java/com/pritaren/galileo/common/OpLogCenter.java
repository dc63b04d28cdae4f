/*
 * Collects log lines in two buffers, one for general logs and one for search logs, joining entries
 * with "^". Each batch is sent as the "data" parameter of an async GET to its own endpoint, with
 * the common device query string added. A buffer is flushed when it grows past 200 characters or
 * when an ActivityStopEvent arrives over EventBus; that subscription is made in the private
 * constructor, so events only reach this class once getInstance has been called. A failed send
 * retries the same data after ten seconds.
 */
package com.pritaren.galileo.common;

import android.util.Log;

import com.pritaren.galileo.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OpLogCenter {
    private static volatile OpLogCenter instance;

    private OpLogCenter() {
        EventBus.getDefault().register(this);
    }

    public static OpLogCenter getInstance() {
        if (instance == null) {
            synchronized (OpLogCenter.class) {
                if (instance == null) instance = new OpLogCenter();
            }
        }

        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A character count, not an entry count; a buffer is sent once its length exceeds it, so a
     * batch can pass 200 by up to one entry, e.g. 190 buffered plus a 30-character line gives 221
     * and is sent.
     */
    private final int maxBatchSize = 200;

    private final StringBuffer logBuffer = new StringBuffer(maxBatchSize);

    public void log(String log) {
        // Null or empty lines are ignored, so no empty entry is ever added between "^" separators.
        if (!AppUtils.isNotEmpty(log)) return;

        synchronized (logBuffer) {
            if (logBuffer.length() > 0) {
                logBuffer.append("^" + log);
            } else {
                logBuffer.append(log);
            }

            // The send and the clear happen under the same lock, so no line can arrive between
            // them and be lost; send only enqueues the request, so the lock is not held for the
            // network call.
            if (logBuffer.length() > maxBatchSize) {
                send(logBuffer.toString(), false);
                logBuffer.delete(0, logBuffer.length());
            }
        }
    }

    private final StringBuffer searchLogBuffer = new StringBuffer(maxBatchSize);

    public void logSearch(String log) {
        if (AppUtils.isNotEmpty(log)) {
            synchronized (searchLogBuffer) {
                if (searchLogBuffer.length() > 0) {
                    searchLogBuffer.append("^" + log);
                } else {
                    searchLogBuffer.append(log);
                }

                if (searchLogBuffer.length() > maxBatchSize) {
                    send(searchLogBuffer.toString(), true);
                    searchLogBuffer.delete(0, searchLogBuffer.length());
                }
            }
        }
    }

    private void send(final String data, final boolean search) {
        if (data == null || data.length() <= 0) return;

        // The device query string is already in this URL, and getAsync then adds "data" through
        // Uri, which encodes the batch.
        String url = (search ? "http://log.applog.example/searchlog" : "http://log.applog.example/log") +
                "?" + AppUtils.buildQueryString();
        Map<String, String> params = new HashMap<>();
        params.put("data", data);

        HttpProxy.getInstance().getAsync(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null) e.printStackTrace();
                // Each failure makes a new daemon Timer that calls send again after 10000 ms with
                // the same data, and there is no limit on attempts; being a daemon, the timer
                // thread does not keep the process alive.
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        send(data, search);
                    }
                }, 10000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("OPLogCenter", "send op log success");
                if (response.isSuccessful())
                    Log.i("OPLogCenter", "op log respons body:" + response.body().string());
                response.close();
            }
        });
    }

    /**
     * Flushes both buffers when an activity stops, so lines shorter than a full batch are not held
     * back; each buffer is flushed under its own lock.
     */
    @Subscribe
    public void onAppEnterBackground(BaseActivity.ActivityStopEvent event) {
        synchronized (logBuffer) {
            if (logBuffer.length() > 0) {
                send(logBuffer.toString(), false);
                logBuffer.delete(0, logBuffer.length());
            }
        }

        synchronized (searchLogBuffer) {
            if (searchLogBuffer.length() > 0) {
                send(searchLogBuffer.toString(), true);
                searchLogBuffer.delete(0, searchLogBuffer.length());
            }
        }
    }
}
