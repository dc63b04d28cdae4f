/*
 * Shows an action list as a centred DialogPlus list dialog on the WeexActivity instance. showAlert
 * keeps the titles of actions whose style is 0 and shows them as rows. Tapping a row returns its
 * title to the JavaScript callback and closes the dialog. Footer taps, cancelling and dismissal
 * close it without calling back.
 */
package com.pritaren.galileo.modules;

import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.image.TextListAdapter;
import com.pritaren.game.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AlertControllerModule extends WXModule {
    private static final String TAG = "AlertControllerModule";

    @JSMethod
    public void showAlert(final Map map, final JSCallback callback) {
        // Expects map to hold an "actions" list of maps, each with a "title" string and an Integer
        // "style".
        List<Map> buttons = (List<Map>) map.get("actions");
        List<String> lables = new LinkedList<>();
        for (int i = 0; i < buttons.size(); ++i) {
            Map btn = buttons.get(i);
            String lable = (String) btn.get("title");
            Integer type = (Integer) btn.get("style");
            // Only style 0 actions become rows; for actions [A style 0, B style 1, C style 0] the
            // rows are A and C.
            if (type == 0) {
                lables.add(lable);
            }
        }

        final String[] lableArray = lables.toArray(new String[0]);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                int id = view.getId();
                // Footer and view clicks only call dialog.dismiss() and never invoke the callback.
                dialog.dismiss();
            }
        };

        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // Row positions index the filtered array, so in that example tapping position 1
                // returns "C"; a position past the array's end returns nothing but still
                // dismisses.
                if (position < lableArray.length && callback != null) {
                    callback.invoke(lableArray[position]);
                }
                dialog.dismiss();
            }
        };

        // The dismiss and cancel listeners do nothing, so closing the cancelable dialog by back
        // key or outside tap gives JavaScript no answer.
        OnDismissListener dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
            }
        };

        OnCancelListener cancelListener = new OnCancelListener() {
            @Override
            public void onCancel(DialogPlus dialog) {
            }
        };

        // The adapter and the dialog are both built on the static WeexActivity instance rather
        // than on this module's own page context.
        WeexActivity activity = WeexActivity.getInstance();
        TextListAdapter adapter = new TextListAdapter(activity, lableArray);
        showNoHeaderDialog(new ListHolder(), Gravity.CENTER, adapter, onClickListener, onItemClickListener, dismissListener, cancelListener, false);
    }

    private void showNoHeaderDialog(Holder holder, int gravity,
                                    BaseAdapter adapter, OnClickListener onClickListener,
                                    OnItemClickListener onItemClickListener,
                                    OnDismissListener dismissListener, OnCancelListener cancelListener, boolean isExpanded) {
        // Builds the dialog with the alert_footer layout and cancelable set, then shows it at
        // once; gravity, holder, adapter, listeners and the expanded flag come from the caller.
        DialogPlus
                .newDialog(WeexActivity.getInstance())
                .setContentHolder(holder)
                .setFooter(R.layout.alert_footer)
                .setCancelable(true)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnClickListener(onClickListener)
                .setOnItemClickListener(onItemClickListener)
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(isExpanded)
                .create()
                .show();
    }
}
