/*
 * Forwards Weex JavaScript exceptions to the log and to Bugtags, wrapping the exception text in a
 * new Throwable so the report carries it as the message.
 */
package com.pritaren.galileo.common;

import android.util.Log;

import com.bugtags.library.Bugtags;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;

public class WeexExceptionReporter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        Log.e("JSExceptionAdapter", exception.toString());
        Bugtags.sendException(new Throwable(exception.toString()));
    }

}
