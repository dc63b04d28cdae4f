/*
 * Provides a debug screen for opening Weex bundles: the user types a page name or full URL, and
 * optionally a dev-server IP, and the activity starts WeexActivity with the resolved bundle URL.
 * Up to six recent entries are kept in preferences as a comma-joined string and mirrored in the
 * dropdown adapter, most recent first. Two buttons skip the input and open the hot-update entry
 * bundle or a test script in the bundle's directory.
 */
package com.pritaren.galileo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.pritaren.galileo.media.CollectionUtil;
import com.pritaren.galileo.media.PageTracker;
import com.pritaren.galileo.media.PrefsUtil;
import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.pritaren.game.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.util.List;

public class DebugActivity extends BaseActivity implements IWXRenderListener {

	/**
	 * Kept in step with historyAdapter: openPage applies every add or remove to both, so list
	 * order equals dropdown order.
	 */
	private List<String> pageHistory;
	private ArrayAdapter<String> historyAdapter;

	private AutoCompleteTextView pageInput;
	private EditText ipInput;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);

		pageInput = findViewById(R.id.page);
		// 输入为空时也弹出历史列表
		PageTracker.setFieldValue(AutoCompleteTextView.class, pageInput, "mThreshold", 0);
		historyAdapter = new ArrayAdapter<>(this, R.layout.item_page_history, R.id.text);
		// An empty stored value splits into one empty string, so savedPages always has at least
		// one element.
		String[] savedPages = PrefsUtil.getString("debug_page_url", "").split(",");
		pageHistory = CollectionUtil.toList(savedPages);
		historyAdapter.addAll(savedPages);
		pageInput.setAdapter(historyAdapter);
		pageInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageInput.showDropDown();
			}
		});
		pageInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				openPage();
			}
		});
		if(savedPages.length > 0) {
			// The first saved entry is the most recently opened page, so the field starts with it.
			pageInput.setText(savedPages[0]);
		}
		pageInput.setVerticalScrollBarEnabled(true);
		pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				openPage();
				return true;
			}
		});


		ipInput = findViewById(R.id.ip);
		// Restores the last non-empty IP that openPage saved.
		if(!TextUtils.isEmpty(PrefsUtil.getString("debug_ip", null))) {
			ipInput.setText(PrefsUtil.getString("debug_ip", ""));
		}
	}

	@Override
	public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
		// Replaces the form with the view the Weex instance rendered.
		setContentView(view);
	}

	@Override
	public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {}

	@Override
	public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {}

	@Override
	public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg) {}

	/**
	 * Click handler dispatched by view id; any other id does nothing.
	 */
	public void tapDebug(View view) {
		switch (view.getId()) {
			case R.id.button:
				openPage();
				break;
			case R.id.show_launch:
				openLaunchPage();
				break;
			case R.id.install:
				openInstallTest();
				break;
		}

	}

	private void openPage() {
		// 记录历史
		String inputPage = pageInput.getText().toString().trim();
        // History is left alone when the entry is empty or already first; otherwise the entry is
        // moved or inserted at the top.
        if (pageHistory.indexOf(inputPage) != 0 && !TextUtils.isEmpty(inputPage)) {
				// 置顶显示
				if (pageHistory.contains(inputPage)) {
					pageHistory.remove(inputPage);
					historyAdapter.remove(inputPage);
				}
				pageHistory.add(0, inputPage);
				historyAdapter.insert(inputPage, 0);
				// Caps history at six: a seventh entry drops the oldest from both the list and the
				// adapter.
				if (pageHistory.size() > 6) {
					String removedPage = pageHistory.remove(pageHistory.size() - 1);
					historyAdapter.remove(removedPage);
				}
				// Saved as a comma-joined string that onCreate splits back.
				PrefsUtil.putString("debug_page_url", CollectionUtil.join(pageHistory, ","));
			}

		// 打开页面
		Uri bundleEntryUrl;
		if (TextUtils.isEmpty(inputPage)) {
			bundleEntryUrl = HotUpdate.getInstance().bundleEntryURL();
		} else {
			String path = inputPage;
			// The suffix is added before the scheme check, so "home" becomes "home.js", and a full
			// URL ending in "/page" also becomes "/page.js".
			if (!path.endsWith(".js")) {
				path += ".js";
			}
			if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("xygame://")) {
				bundleEntryUrl = Uri.parse(path);
			} else {
				// Input that is not a full URL is loaded from a dev server. A typed IP is
				// remembered; an empty field clears the saved IP and uses a built-in host. "home"
				// resolves to http, that host, port 12590 and /dist/home.js.
				String ip = ipInput.getText().toString();
				if (!TextUtils.isEmpty(ip)) {
					PrefsUtil.putString("debug_ip", ip);
				} else {
					PrefsUtil.remove("debug_ip");
					ip = "192.168.199.142";
				}
				bundleEntryUrl = Uri.parse("http://" + ip + ":12590/dist/" + path);
			}
		}
		Log.e("DebugActivity", "tapDebug: bundleEntryUrl: " + bundleEntryUrl.toString());

		Intent intent = new Intent(this, WeexActivity.class);
		intent.setData(bundleEntryUrl);
		startActivity(intent);
	}

	private void openLaunchPage() {
		Uri bundleEntryUrl = HotUpdate.getInstance().bundleEntryURL();
		Intent intent = new Intent(this, WeexActivity.class);
		intent.setData(bundleEntryUrl);
		startActivity(intent);
		// Zero animations are passed for both the launch and finish, so the debug screen is
		// replaced with no visible transition.
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}

	private void openInstallTest() {
		// Cuts off as many leading characters as "/android_asset/" has, leaving a relative
		// directory in which the install-test script is opened as a file URI.
		String bundlePath = HotUpdate.getInstance().bundleURL().getPath().substring("/android_asset/".length());
		Uri uri = Uri.fromFile(new File(bundlePath, "a-app-install-test.js"));
		Intent intent = new Intent(this, WeexActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

}
