// stubs/: stand-in for the Weex engine (no JavaScript runs); base of the modules whose @JSMethod methods pages call.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/**
 * One object per page and module name, made by the page when first called; the page passes its
 * host activity's lifecycle to it through the onActivity* hooks.
 */
public abstract class WXModule {

    /** The page this module object belongs to; set when the page makes it. */
    public WXSDKInstance mWXSDKInstance;

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    /** True when the module handled the back press. */
    public boolean onActivityBack() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
