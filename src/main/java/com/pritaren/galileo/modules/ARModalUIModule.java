/*
 * Replaces the Weex alert, confirm and prompt dialogs with themed AlertDialogs. Each method
 * decodes a URL-encoded JSON options string into a title, a message and button labels, falling
 * back to empty text and "OK"/"Cancel" labels. It then builds a dialog that only its buttons can
 * close and reports the pressed button's label to the JavaScript callback. Every shown dialog is
 * handed to tracking, which remembers the newest one so destroy can dismiss it if it is still on
 * screen when the module goes away.
 */
package com.pritaren.galileo.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritaren.game.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.module.WXModalUIModule;
import com.taobao.weex.utils.WXLogUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ARModalUIModule extends WXModalUIModule {
    public static final String TITLE = "title";
    /**
     * Most recently shown dialog, set by tracking and cleared when that same dialog is dismissed;
     * only one is held, so an earlier dialog that is still open is no longer referenced.
     */
    private Dialog activeDialog;

    @JSMethod(uiThread = true)
    @Override
    public void alert(String message, final JSCallback callback) {
        // Dialogs need an Activity context to show a window; any other context only logs an error
        // and the callback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            String titleStr = "";
            String messageStr = "";
            String okTitleStr = "OK";
            if (!TextUtils.isEmpty(message)) {
                try {
                    // The message arrives URL-encoded, for example %7B%22title%22%3A%22Hi%22%7D
                    // decodes to {"title":"Hi"}. A parse failure is logged and leaves the defaults
                    // in place, while keys missing from valid JSON come back as null and are
                    // handled below.
                    JSONObject options = JSON.parseObject(URLDecoder.decode(message, "utf-8"));
                    titleStr = options.getString(TITLE);
                    messageStr = options.getString("message");
                    okTitleStr = options.getString("okTitle");
                } catch (Exception e) {
                    WXLogUtils.e("[WXModalUIModule] alert param parse error ", e);
                }
            }
            if (TextUtils.isEmpty(messageStr)) {
                messageStr = "";
            }
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = "";
            }

            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(mWXSDKInstance.getContext(), R.style.AppTheme_Alert);
            alertDialog.setMessage(messageStr);
            alertDialog.setTitle(titleStr);
            // okTitleStr is null when parsing succeeded without an okTitle key, so both that case
            // and an empty label fall back to "OK"; this final copy is what the click handler
            // returns to JavaScript.
            final String okStr = TextUtils.isEmpty(okTitleStr) ? "OK" : okTitleStr;
            alertDialog.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        // The callback receives the button label itself, e.g. "OK" or a custom
                        // okTitle such as "Got it".
                        callback.invoke(okStr);
                    }
                }
            });
            Dialog dialog = alertDialog.create();
            // Outside taps and the back key cannot close the dialog, so apart from destroy a
            // button press is the only way it ends.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // Recorded last so destroy can dismiss it if the page goes away while it is open.
            tracking(dialog);
        } else {
            WXLogUtils.e("[WXModalUIModule] when call alert mWXSDKInstance.getContext() must instanceof Activity");
        }
    }

    @JSMethod(uiThread = true)
    @Override
    public void confirm(String message, final JSCallback callback) {
        // Same Activity requirement and option parsing as alert, plus a cancelTitle key for the
        // negative button.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            String titleStr = "";
            String messageStr = "";
            String okTitleStr = "OK";
            String cancelTitleStr = "Cancel";
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject options = JSON.parseObject(URLDecoder.decode(message, "utf-8"));
                    titleStr = options.getString(TITLE);
                    messageStr = options.getString("message");
                    okTitleStr = options.getString("okTitle");
                    cancelTitleStr = options.getString("cancelTitle");
                } catch (Exception e) {
                    WXLogUtils.e("[WXModalUIModule] confirm param parse error ", e);
                }
            }
            if (TextUtils.isEmpty(messageStr)) {
                messageStr = "";
            }
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = "";
            }

            AlertDialog.Builder confirmDialog =
                    new AlertDialog.Builder(mWXSDKInstance.getContext(), R.style.AppTheme_Alert);
            confirmDialog.setMessage(messageStr);
            confirmDialog.setTitle(titleStr);
            final String okStr = TextUtils.isEmpty(okTitleStr) ? "OK" : okTitleStr;
            confirmDialog.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.invoke(okStr);
                    }
                }
            });
            // A missing or empty cancelTitle falls back to "Cancel". Pressing that button passes
            // the cancel label to the same callback, so JavaScript tells the buttons apart by
            // comparing the returned string with the labels it sent.
            final String cancelStr = TextUtils.isEmpty(cancelTitleStr) ? "Cancel" : cancelTitleStr;
            confirmDialog.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.invoke(cancelStr);
                    }
                }
            });
            Dialog dialog = confirmDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            tracking(dialog);
        } else {
            WXLogUtils.e("[WXModalUIModule] when call confirm mWXSDKInstance.getContext() must instanceof Activity");
        }
    }

    @JSMethod(uiThread = true)
    @Override
    public void prompt(String message, final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            String titleStr = "";
            String messageStr = "";
            // Initial text for the input field, read from the default key; a missing key leaves it
            // null, and the EditText then starts empty.
            String defaultStr = "";
            String okTitleStr = "OK";
            String cancelTitleStr = "Cancel";
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject options = JSON.parseObject(URLDecoder.decode(message, "utf-8"));
                    titleStr = options.getString(TITLE);
                    messageStr = options.getString("message");
                    okTitleStr = options.getString("okTitle");
                    cancelTitleStr = options.getString("cancelTitle");
                    defaultStr = options.getString("default");
                } catch (Exception e) {
                    WXLogUtils.e("[WXModalUIModule] confirm param parse error ", e);
                }
            }
            if (TextUtils.isEmpty(messageStr)) {
                messageStr = "";
            }
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = "";
            }

            AlertDialog.Builder promptDialog =
                    new AlertDialog.Builder(mWXSDKInstance.getContext(), R.style.AppTheme_Alert);
            promptDialog.setMessage(messageStr);
            promptDialog.setTitle(titleStr);
            // Plain EditText used as the dialog's custom view; its text is read only when a button
            // is pressed.
            final EditText editText = new EditText(mWXSDKInstance.getContext());
            editText.setText(defaultStr);
            promptDialog.setView(editText);
            final String okStr = TextUtils.isEmpty(okTitleStr) ? "OK" : okTitleStr;
            final String cancelStr = TextUtils.isEmpty(cancelTitleStr) ? "Cancel" : cancelTitleStr;
            promptDialog.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        // Both buttons report a map like {result: "OK", data: "typed text"}, so
                        // the typed input is returned even on cancel.
                        Map result = new HashMap();
                        result.put("result", okStr);
                        result.put("data", editText.getText().toString());
                        callback.invoke(result);
                    }
                }
            }).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        Map result = new HashMap();
                        result.put("result", cancelStr);
                        result.put("data", editText.getText().toString());
                        callback.invoke(result);
                    }
                }
            });
            Dialog dialog = promptDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            tracking(dialog);
        } else {
            WXLogUtils.e("when call prompt mWXSDKInstance.getContext() must instanceof Activity");
        }
    }

    private void tracking(Dialog dialog) {
        // Each new dialog replaces the previous reference, even if that earlier dialog is still
        // showing.
        activeDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // a newer dialog that is still showing stays tracked
                if (activeDialog == dialog) activeDialog = null;
            }
        });
    }

    @Override
    public void destroy() {
        // Only a dialog still on screen is dismissed. Dismissing it fires the tracking listener,
        // which clears activeDialog, and no button callback is invoked for a dialog closed this
        // way.
        if (activeDialog != null && activeDialog.isShowing()) {
            WXLogUtils.w("Dismiss the active dialog");
            activeDialog.dismiss();
        }
    }
}
