package com.pritaren.galileo.common.image;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Glide target wrapping another, which follows the download progress of its model's URL:
 * progress is shown once the load has run a while and updated at most once an interval.
 */
public class ProgressTarget<T, Z> implements Target<Z>, OkHttpProgressGlideModule.UIProgressListener {
    private final Target<Z> target;
    private T model;
    private long updateInterval;
    private long showDelay;
    private long startTime;
    private long lastUpdate;
    private boolean showing;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
    }

    /**
     * updateInterval: least milliseconds between two progress updates; showDelay: milliseconds
     * after the load starts before the progress shows.
     */
    public void setUpdateIntervals(long updateInterval, long showDelay) {
        this.updateInterval = updateInterval;
        this.showDelay = showDelay;
    }

    /**
     * The model's string is the URL whose download progress is followed.
     */
    public void setModel(T model) {
        if (this.model != null) {
            OkHttpProgressGlideModule.forget(this.model.toString());
        }
        this.model = model;
        if (model != null) {
            OkHttpProgressGlideModule.expect(model.toString(), this);
        }
    }

    /**
     * Least part of the whole download between two progress reports.
     */
    public float getMinProgressRatio() {
        return 0.01f;
    }

    @Override
    public float getGranualityPercentage() {
        return getMinProgressRatio() * 100;
    }

    @Override
    public void onProgress(long bytesRead, long expectedLength) {
        long now = SystemClock.uptimeMillis();
        // Only a known length gives a progress; the end is shown by finishing the load.
        if (expectedLength <= 0 || bytesRead >= expectedLength || now - startTime < showDelay) {
            return;
        }
        if (!showing) {
            showing = true;
            showProgress();
        } else if (now - lastUpdate < updateInterval) {
            return;
        }
        lastUpdate = now;
        updateProgress(bytesRead, expectedLength);
    }

    protected void showProgress() {
    }

    protected void updateProgress(long bytesRead, long totalBytes) {
    }

    protected void onLoadFinished() {
    }

    protected void hideProgress() {
    }

    private void finish() {
        if (model != null) {
            OkHttpProgressGlideModule.forget(model.toString());
        }
        onLoadFinished();
        if (showing) {
            showing = false;
            hideProgress();
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        startTime = SystemClock.uptimeMillis();
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        finish();
        target.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        finish();
        target.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        finish();
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
