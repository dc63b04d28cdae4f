// stubs/: stand-in for the Weex engine (no JavaScript runs); the application the engine was started with.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {

    /** Set by WXSDKEngine.initialize. */
    public static Application sApplication;

    /** True when the app's ApplicationInfo is marked debuggable. */
    public static boolean isApkDebugable() {
        Application application = sApplication;
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
