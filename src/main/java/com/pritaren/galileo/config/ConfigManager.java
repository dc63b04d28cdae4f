/*
 * Fetches remote key-value config from a list of node hosts, stores it through ConfigStorage, and
 * posts the outcome as a ConfigUpdateEvent on EventBus. init saves the app key and starts the
 * first fetch. Each fetch tries the first host; on any failure that host is removed and
 * fetchConfig runs again, after 5 seconds when it was the current host. The host list is reloaded
 * at most twice in a row, and once hosts run out a failure event is posted and the counters reset.
 * A successful reply saves configs, data sign and a shuffled node list for later fetches.
 */
package com.pritaren.galileo.config;

import android.app.Application;
import android.os.Build;

import com.pritaren.galileo.common.HttpProxy;
import com.pritaren.galileo.media.AppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instafig管理器，负责加载/刷新配置、数据签名、node节点等
 */
public class ConfigManager {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile ConfigManager instance;

	private ConfigStorage storage;
	/**
	 * Host-list reloads since the last success or give-up; fetchConfig allows at most two.
	 */
	private int retryCount = 0; //自动重试次数
	/**
	 * True while a request is in flight; fetchConfig and refreshIfIdle start nothing while it is
	 * set.
	 */
	private boolean fetching = false;
	private ArrayList hosts = new ArrayList();
	private String currentHost = null;
	/**
	 * Pending delayed retry; fetchConfig cancels it when it starts so it does not fire on top of a
	 * newer fetch.
	 */
	private Timer retryTimer = null;

	private static Application appContext;

	private ConfigManager() {
		fetching = false;
		retryCount = 0;
	}

	public static ConfigManager getInstance() {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化数据
	 */
	public void init(Application context, String appKey) {
		// Must run before getConfig or getLastUpdateTime, because storage is only created here.
		appContext = context;
		storage = new ConfigStorage(context);
		if (appKey != null && appKey.length() > 0) {
			storage.saveAppKey(appKey);
		}
		fetchConfig();
	}

	/**
	 * refresh Instafig data if possible
	 */
	public void refreshIfIdle() {
		if (!fetching) {
			fetchConfig();
		}
	}

	public String getConfig(String key, String defaultValue) {
		return storage.getConfig(key, defaultValue);
	}

	/**
	 * return date of the last successful config update
	 */
	public Date getLastUpdateTime() {
		// Before any successful update the default 0 gives the epoch date.
		long timestamp = storage.getLastUpdateTime(0);
		return new Date(timestamp);
	}

	private void fetchConfig() {
		if (fetching) return; //已经在处理了，不重复发起请求
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}

		//读取node列表/重试操作
		if ((hosts == null || hosts.size() <= 0) && retryCount < 2) {
			// Example: with hosts empty and retryCount 0, the stored list, or the default node
			// when none is stored, is loaded and retryCount becomes 1. After a second list runs
			// out retryCount is 2 and no reload happens, so host stays null and the failure branch
			// runs.
			retryCount += 1;
			String defaultNodes = "http://node.config.example:17070";
			ArrayList nodesFromFile = storage.getNodeList(defaultNodes);
			if (nodesFromFile.size() > 0) {
				hosts = nodesFromFile;
			} else {
				hosts.add(0, defaultNodes);
			}
		}
		String host = null;
		if (hosts != null && hosts.size() > 0) {
			host = (String) hosts.get(0);
			host = normalizeHost(host);
		}
		if (host == null || host.length() <= 0) {
			//无法获取数据
			fetching = false;
			retryCount = 0;
			currentHost = null;
			ConfigUpdateEvent event = new ConfigUpdateEvent();
			event.success = false;
			EventBus.getDefault().post(event);
			return;
		}

		requestConfig(host);

		if (hosts.size() > 0) { //保证节点数量大于0才可以设置当前节点
			// Recorded after the request starts; scheduleRetry compares the failed host with it to
			// choose a delayed or an immediate retry.
			currentHost = host;
		}
	}

	/**
	 * 发起数据获取请求
	 */
	private void requestConfig(final String host) {
		// Stays true until onResponse or scheduleRetry clears it.
		fetching = true;
		String url = buildConfigUrl(host);
		Callback callback = new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (hosts.size() > 0) {
					hosts.remove(0);
				}
				scheduleRetry(host);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				fetching = false;
				if (response != null) {
					String content = response.body().string();
					try {
						JSONObject object = new JSONObject(content);
						if (object.has("data")) {
							// Success resets currentHost and retryCount. The timestamp is saved
							// before applyConfig, so getLastUpdateTime moves even if a section
							// fails to parse.
							currentHost = null;
							retryCount = 0;
							Date now = new Date();
							storage.saveLastUpdateTime(now.getTime()); //更新时间
							applyConfig(object.getJSONObject("data"));
							ConfigUpdateEvent event = new ConfigUpdateEvent();
							event.success = true;
							EventBus.getDefault().post(event);
						} else {// 更新失败
							// A reply without "data" is treated like a parse error or network
							// failure: the host is dropped and a retry scheduled.
							if (hosts.size() > 0) {
								hosts.remove(0);
							}
							scheduleRetry(host);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (hosts.size() > 0) {
							hosts.remove(0);
						}
						scheduleRetry(host);
					}
				} else {
					//请求失败的时候
					if (hosts.size() > 0) {
						hosts.remove(0);
					}
					scheduleRetry(host);
				}
			}
		};
		HttpProxy.getInstance().getAsync(url, null, callback, "TAG_GET_CONFIG");
	}

	private void scheduleRetry(String host) {
		fetching = false;
		// Example: if the failing host equals currentHost, the retry waits 5 seconds on a Timer
		// thread; otherwise fetchConfig runs at once with the next host.
		if (currentHost != null && currentHost.equals(host)) {
			//间隔一段时间
			retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					fetchConfig();
				}
			}, 5 * 1000); //间隔5秒重试
		} else {
			fetchConfig();
		}
	}

	private void applyConfig(JSONObject object) {
		// Each section is saved on its own, so a malformed section does not stop the others.
		if (object.has("configs")) {
			try {
				JSONObject configs = object.getJSONObject("configs");
				storage.saveConfigs(configs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (object.has("data_sign")) {
			try {
				storage.saveDataSign(object.getString("data_sign"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (object.has("nodes")) {
			try {
				JSONArray array = object.getJSONArray("nodes");
				String[] nodes = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					nodes[i] = (String) array.get(i);
				}
				String fileNodesString = shuffleToCsv(nodes);
				storage.saveNodeList(fileNodesString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String buildConfigUrl(String baseURL) {
		// Sends the last saved data_sign and app key with the OS level, app version, display
		// language and device serial.
		return baseURL +
				"/client/config?data_sign=" + storage.getDataSign("") +
				"&app_key=" + storage.getAppKey("") +
				"&os_type=android" + "&os_version=" + Build.VERSION.SDK_INT +
				"&app_version=" + AppInfo.getAppVersion() + "&lang=" + Locale.getDefault().getDisplayLanguage() +
				"&device_id=" + Build.SERIAL;
	}

	private String normalizeHost(String host) {
		String normalized = host;

		if (host != null &&
				host.length() > 0 &&
				!host.startsWith("http://") && !host.startsWith("https://")) {
			normalized = "http://" + host;
		}
		return normalized;
	}

	private String shuffleToCsv(String[] nodes) {
		String[] outNodes = new String[nodes.length];
		int m = 0;
		// Each step picks one of the count-n remaining slots and moves the last remaining node
		// into the slot just taken, so each node is output once; ["a","b","c"] can give "b,a,c,".
		for (int n = 0, count = nodes.length; n < count; n++, m++) {
			Random rand = new Random();
			int position = rand.nextInt(count - n);
			outNodes[m] = nodes[position];
			nodes[position] = nodes[count - n - 1];
		}

		// Each node is followed by a comma; String.split in ConfigStorage drops the trailing empty
		// item when the list is read back.
		StringBuilder builder = new StringBuilder();
		for (String s : outNodes) {
			builder.append(s);
			builder.append(",");
		}
		return builder.toString();
	}

	/**
	 * Posted when a fetch cycle ends: true after data is saved, false when no host is left.
	 */
	public static class ConfigUpdateEvent {
		public boolean success = false;
	}
}
