/*
 * Lets Weex scripts check for, and open, the device's SMS and mail composers. The can* methods ask
 * the PackageManager whether any default-category activity resolves an sms: or mailto: intent and
 * report a boolean. The send* methods store their callback in the one shared mCallback field and
 * start the composer for a result. onActivityResult then hands the raw resultCode to that
 * callback, so only the most recent send call is answered.
 */
package com.pritaren.galileo.modules;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pritaren.galileo.activity.WeexActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageModule extends WXModule {
    private final static String TAG = "MessageModule";

    /**
     * These request codes tell onActivityResult which composer returned. A result under any other
     * code is ignored.
     */
    private static final int SEND_SMS_CODE = 0x1601;
    private static final int SEND_EMAIL_CODE = 0x1600;

    /**
     * Overwritten by every sendSMS or sendMail call and never cleared, so an earlier pending
     * callback is replaced.
     */
    private JSCallback mCallback;

    @JSMethod()
    public void canSendSMS(JSCallback callback) {
        Uri smsToUri = Uri.parse("sms:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        // With MATCH_DEFAULT_ONLY, only activities that accept an implicit start count. An empty
        // list reports false.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (callback != null) {
            callback.invoke(activities.size() > 0);
        }
    }

    @JSMethod()
    public void sendSMS(String body, JSCallback callback) {
        mCallback = callback;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        if (body != null) {
            // Pre-fills the message text under the "sms_body" extra. A null body opens an empty
            // composer.
            intent.putExtra("sms_body", body);
        }
        WeexActivity.getInstance().startActivityForResult(intent, SEND_SMS_CODE);
    }

    @JSMethod()
    public void canSendMail(JSCallback callback) {
        Uri mailtoUri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailtoUri);
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (callback != null) {
            callback.invoke(activities.size() > 0);
        }
    }

    @JSMethod()
    public void sendMail(Map info, JSCallback callback) {
        mCallback = callback;

        // "to" is a list of strings; without it the mail has no recipients yet.
        List<String> toStrings = info.get("to") == null ? new ArrayList<String>() : (List<String>) info.get("to");
        // Builds a comma-joined recipient URI. For example, "to" of ["a","b"] gives "mailto:a,b,"
        // and an empty list gives just "mailto:".
        String toUri = "mailto:";
        for (String toReceiever : toStrings) {
            toUri += toReceiever + ",";
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(toUri));
        // The same recipients are also passed as the EXTRA_EMAIL array, so a composer that reads
        // either source gets them.
        intent.putExtra(Intent.EXTRA_EMAIL, toStrings.toArray(new String[0]));
        if (info.get("subject") != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, (String) info.get("subject"));
        }
        if (info.get("body") != null) {
            intent.putExtra(Intent.EXTRA_TEXT, (String) info.get("body"));
        }
        WeexActivity.getInstance().startActivityForResult(intent, SEND_EMAIL_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallback != null) {
            if (requestCode == SEND_EMAIL_CODE) {
                // Both codes pass the activity's integer resultCode through unchanged; there is no
                // success/failure mapping here.
                mCallback.invoke(resultCode);
            } else if (requestCode == SEND_SMS_CODE) {
                mCallback.invoke(resultCode);
            }
        }
    }
}
