/*
 * Receives vendor push messages through Umeng's notification click activity and replays each one
 * as a notification click. onMessage reads the "body" extra, parses it as JSON into a UMessage,
 * marks it clicked and hands it to the click handler registered on PushAgent, then finishes. If no
 * handler is registered or the body is not valid JSON, it logs and returns without handling the
 * message or calling finish.
 */
package com.pritaren.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pritaren.galileo.media.ActivityInitHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClickActivity extends UmengNotifyClickActivity {
    private static String logTag = PushClickActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitHelper.beforeCreate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.i(logTag, "收到小米或华为推送消息：\n" + body);
        Message message = Message.obtain();
        message.obj = body;
        final UHandler handler = PushAgent.getInstance(this).getNotificationClickHandler();

        if (handler == null) {
            Log.e(logTag, "未注册umeng通知点击处理：NotificationClickHandler");
            return;
        }


        final UMessage msg;
        try {
            msg = new UMessage(new JSONObject(body));
        } catch (JSONException e) {
            Log.e(logTag, "解析umeng UMessage出错", e);
            return;
        }

        // treat the message as clicked
        msg.clickOrDismiss = true;

        // Both the handler call and finish run on the UI thread, and finish comes only after the
        // handler returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.handleMessage(PushClickActivity.this, msg);
                finish();
            }
        });
    }
}
