// stubs/: plain stand-in for UMeng's push SDK: a handler of push messages or notification clicks.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
