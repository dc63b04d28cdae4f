/*
 * Persists remote config state in a private shared-preferences file: app key, node list, data
 * sign, last update time, and the configs object as JSON text. All writes share one editor and use
 * apply, so they reach disk asynchronously. getConfig parses the stored JSON again on each call.
 */
package com.pritaren.galileo.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * configs 读写
 */
public class ConfigStorage {

	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;

	public ConfigStorage(Context context) {
		prefs = context.getSharedPreferences("instafig", Context.MODE_PRIVATE);
		// One editor is reused for every save, and each save applies right after its put.
		edit = prefs.edit();
	}

	public void saveAppKey(String key) {
		edit.putString("InstafigAppKey", key);
		edit.apply();
	}

	public String getAppKey(String defaultValue) {
		return prefs.getString("InstafigAppKey", defaultValue);
	}

	public void saveNodeList(String nodes) {
		edit.putString("InstafigNodeList", nodes);
		edit.apply();
	}

	public ArrayList getNodeList(String defaultValue) {
		String nodes = prefs.getString("InstafigNodeList", defaultValue);
		// A stored "a,b," splits to ["a","b"] because String.split drops trailing empty items; an
		// empty stored string gives a one-element list holding "".
		String[] nodeItems = splitNodeList(nodes);
		return new ArrayList(Arrays.asList(nodeItems));
	}

	public void saveDataSign(String dataSign) {
		edit.putString("InstafigDataSign", dataSign);
		edit.apply();
	}

	public String getDataSign(String defaultValue) {
		return prefs.getString("InstafigDataSign", defaultValue);
	}

	public void saveLastUpdateTime(long time) {
		edit.putLong("InstafigLastUpdateTime", time);
		edit.apply();
	}

	public long getLastUpdateTime(long defaultValue) {
		return prefs.getLong("InstafigLastUpdateTime", defaultValue);
	}

	public void saveConfigs(JSONObject configs) {
		String text = configs.toString();
		edit.putString("Instafigconf", text);
		edit.apply();
	}

	public String getConfig(String key, String defaultValue) {
		String configsContent = prefs.getString("Instafigconf", "");
		JSONObject configsObject = null;
		String ret = defaultValue;
		try {
			// Empty or unparsable stored text, or a missing key, throws JSONException, and the
			// default is returned.
			configsObject = new JSONObject(configsContent);
			ret = configsObject.getString(key);
		} catch (JSONException e) {
			// 解析失败时忽略，返回默认值
		}
		return ret;
	}

	private String[] splitNodeList(String nodes) {
		return nodes.split(",");
	}
}
