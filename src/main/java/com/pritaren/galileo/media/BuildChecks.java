package com.pritaren.galileo.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Which kind of build is running: a debuggable build, or one of the sandbox channel.
 */
public class BuildChecks {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isSandbox(Context context) {
        return "sandbox".equals(AppInfo.getChannel());
    }
}
