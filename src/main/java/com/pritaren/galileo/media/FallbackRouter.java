package com.pritaren.galileo.media;

import android.content.Context;
import android.content.Intent;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.game.activity.LaunchActivity;

/**
 * Starts the app at its launch screen when a link arrives and no screen runs.
 */
public class FallbackRouter {

    public static void launch() {
        Context context = AppUtils.getContext();
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
