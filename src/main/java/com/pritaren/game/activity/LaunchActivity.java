/*
 * Opens WeexActivity on the hot-update bundle entry URL as soon as it is created, then finishes,
 * so it never shows content of its own. Calling overridePendingTransition(0, 0) after both
 * startActivity and finish turns off the open and close animations.
 */
package com.pritaren.game.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pritaren.galileo.activity.BaseActivity;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.hotUpdate.HotUpdate;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.launchWeexPage();
    }

    private void launchWeexPage() {
        Uri uri = HotUpdate.getInstance().bundleEntryURL();
        Intent intent = new Intent(this, WeexActivity.class);
        intent.setData(uri);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }
}
