/*
 * Reports tab selections from a page script as page transitions to PageTracker and Bugtags. The
 * module remembers the last selected page name. On a change of page it ends the old page with
 * Bugtags.onPause and starts the new one with Bugtags.onResume. Both calls use the same
 * placeholder Fragment, so the two calls refer to one object.
 */
package com.pritaren.galileo.modules;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pritaren.galileo.media.PageTracker;
import com.bugtags.library.Bugtags;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class TabBarTrackModule extends WXModule {

    private String mLastPageName;
    private Fragment mMockFragment;

    @JSMethod
    public void onSelected(String pageName, JSCallback callback) {
        // 兼容Bugtags
        if (null != callback) {
            // The callback gets "success" before any tracking is done, even when pageName is null
            // or unchanged.
            callback.invoke("success");
        }
        if (null == mMockFragment) {
            // The placeholder fragment is created once per module instance and reused, so each
            // onPause matches the earlier onResume on the same object.
            mMockFragment = new Fragment();
        }
        // Colons become ".." before the comparison, so "tab:home" is stored and compared as
        // "tab..home". Selecting the current page again does nothing.
        if (null != pageName && !pageName.replaceAll(":", "..").equals(mLastPageName)) {
            pageName = pageName.replaceAll(":", "..");
            // On the first selection there is no previous page, so only the resume side is
            // tracked.
            if (!TextUtils.isEmpty(mLastPageName)) {
                PageTracker.trackPage(mMockFragment.getClass(), mLastPageName, new Runnable() {
                    @Override
                    public void run() {
                        Bugtags.onPause(mMockFragment);
                    }
                });
            }
            PageTracker.trackPage(mMockFragment.getClass(), pageName, new Runnable() {
                @Override
                public void run() {
                    Bugtags.onResume(mMockFragment);
                }
            });
            mLastPageName = pageName;
        }
    }
}
