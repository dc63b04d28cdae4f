/*
 * Base activity whose subclasses share one static count of started activities, raised in onStart
 * and lowered in onStop under a class-wide lock. When the count falls back to zero, an
 * ActivityStopEvent goes out on the default EventBus, so subscribers learn that no activity of
 * this family is started. Analytics resume and pause calls go through PageTracker when the
 * activity is a WeexActivity, and run directly otherwise.
 */
package com.pritaren.galileo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pritaren.galileo.media.ActivityInitHelper;
import com.pritaren.galileo.media.PageTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {

    /**
     * 已启动的Activity数量
     */
    private static volatile int startedCount = 0;

    /**
     * Reads the volatile count without locking, so it may briefly lag a concurrent onStart or
     * onStop.
     */
    public static boolean hasStartedActivity() {
        return startedCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitHelper.init(this);        //初始化Activity配置

        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // volatile alone does not make ++ atomic, so the increment and the decrement in onStop
        // share this class lock.
        synchronized (BaseActivity.class) {
            startedCount++;
        }
    }

    private void runTracked(Runnable block) {
        // WeexActivity's own runTracked is private and does not override this one, so
        // BaseActivity's lifecycle methods still reach this check.
        if (this instanceof WeexActivity) {
            PageTracker.track(this.getClass(), ((WeexActivity)this).getScreenUrl(), block);
        }
        else {
            block.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runTracked(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onResume(BaseActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        runTracked(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPause(BaseActivity.this);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (BaseActivity.class) {
            startedCount--;
            // Example: A is started (count 1) and opens B; B.onStart runs before A.onStop, so the
            // count goes 2 then 1 and no event fires; stopping B afterwards reaches 0 and posts.
            if (startedCount == 0) {
                EventBus.getDefault().post(new ActivityStopEvent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        //先标记状态未保存，再执行返回
        onStateNotSaved();
        super.onBackPressed();
    }

    /**
     * Empty marker type; receiving it is the whole message.
     */
    public static class ActivityStopEvent {
    }
}
