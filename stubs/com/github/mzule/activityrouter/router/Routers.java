// stubs/: small working replacement for ActivityRouter: opens a link in the activity mapped to its host
// and path; a link no route matches goes to the application's RouterCallback.notFound.
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Routers {
    private static final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    /** Routes the links whose host and path are format (e.g. "game/detail") to the activity. */
    public static void map(String format, Class<? extends Activity> activity) {
        routes.put(format, activity);
    }

    public static boolean open(Context context, String url) {
        return open(context, Uri.parse(url));
    }

    public static boolean open(Context context, Uri uri) {
        Context app = context.getApplicationContext();
        RouterCallback callback = app instanceof RouterCallbackProvider
                ? ((RouterCallbackProvider) app).provideRouterCallback() : null;
        if (callback != null && callback.beforeOpen(context, uri)) {
            return false;
        }
        Class<? extends Activity> target = routes.get(uri.getHost() + uri.getPath());
        if (target == null) {
            if (callback != null) {
                callback.notFound(context, uri);
            }
            return false;
        }
        Intent intent = new Intent(context, target).setData(uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.error(context, uri, e);
            }
            return false;
        }
        if (callback != null) {
            callback.afterOpen(context, uri);
        }
        return true;
    }
}
