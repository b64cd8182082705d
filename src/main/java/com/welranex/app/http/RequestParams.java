/*
 * Collects the string fields and files for one HttpUtil.post call, in insertion order. A new
 * instance is pre-filled with client and device fields such as the user id, app key, package name,
 * version numbers and a device id. The put methods add or overwrite entries and return this for
 * chaining. Files live in a separate map, and a non-null file map is what makes post send
 * multipart.
 */
package com.welranex.app.http;

import com.welranex.app.MyApplication;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.util.AppUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private Map<String, String> params;
	private Map<String, File> files;

	public RequestParams() {
		params = new LinkedHashMap<String, String>();
		putString("cv", "2");
		putString("uid", UserPrefs.getUserId());
		putString("s", "android-kookong");
		putInt("sdk", AppUtils.getSdkVersion());
		putInt("version", AppUtils.getVersionCode());
		putString("secret", MyApplication.getAppKey());
		putString("pkg", AppUtils.getPackageName());
		putString("platform", "android");
		// Re-putting cv overwrites the same key; a LinkedHashMap keeps the key's first position.
		putString("cv", "2");
		putString("imei", AppUtils.getUniqueId());
		putString("model", AppUtils.getDeviceManufacturer() + "_" + AppUtils.getDeviceModel());
		putString("sdk_vcode", String.valueOf(0));
		putString("channel", "meinvlang");
		putString("android_channel", AppUtils.getChannelName());
	}


	public RequestParams putInt(String key, int value) {
		params.put(key, value + "");
		return this;
	}

	/**
	 * A null key or value is ignored, so a field is never stored as null.
	 */
	public RequestParams putObject(String key, Object value) {
		if (value == null || key == null) {
			return this;
		}
		params.put(key, value.toString());
		return this;
	}

	public RequestParams putString(String key, String value) {
		if (key == null || value == null) {
			return this;
		}
		params.put(key, value);
		return this;
	}

	/**
	 * The file map is created on the first call even when key or file is null, and that alone
	 * switches post to multipart.
	 */
	public RequestParams putFile(String key, File file) {
		if (files == null) {
			files = new LinkedHashMap<String, File>();
		}
		if (file != null && key != null) {
			files.put(key, file);
		}
		return this;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	/**
	 * Joins key=URL-encoded value pairs with '&', e.g. {a=1, b=x y} gives "a=1&b=x+y"; keys are
	 * not encoded.
	 */
	public static String encodeParams(Map<String, String> params) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			result.append(entry.getKey() + "=" + HttpUtil.urlEncode(entry.getValue().toString()));
			if (i != params.size() - 1) {
				result.append("&");
			}
			i++;
		}
		return result.toString();
	}

	/**
	 * Applies the same encoding to this instance's fields; toString returns it.
	 */
	public String encode() {
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			result.append(entry.getKey() + "=" + HttpUtil.urlEncode(entry.getValue().toString()));
			if (i != params.size() - 1) {
				result.append("&");
			}
			i++;
		}
		return result.toString();
	}

	@Override
	public String toString() {
		return encode();
	}
}
