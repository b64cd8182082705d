/*
 * POST request whose response can be kept in Prefs under a key built from the URL plus the encoded
 * params, so a later identical request can read it back through getCache. With debugLog on, every
 * response body is copied to the clipboard.
 */
package com.welranex.app.request;

import com.welranex.app.util.AppUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.cache.CacheKeyHelper;
import com.welranex.app.http.HttpResult;
import com.welranex.app.http.HttpUtil;
import com.welranex.app.http.RequestParams;
import com.welranex.app.prefs.Prefs;

/**
 * 可以被缓存的请求
 */
public class CacheableRequest<T> extends BaseRequest<T> {
	public static boolean debugLog = false;

	public CacheableRequest(String url, RequestParams params) {
		// Method code 1, which RequestSpec prints as POST.
		super(url, params, 1);
	}

	public CacheableRequest(String url, RequestParams params, Class entityClass) {
		super(url, params, entityClass, 1);
	}

	@Override
	public HttpResult execute() {
		HttpResult result = HttpUtil.post(getConfig().getUrl(), getConfig().getParams());
		if (debugLog) {
			AppUtils.copyToClipboard(result.body);
		}
		return result;
	}

	@Override
	public String getCache() {
		// The raw key must be built exactly as in putCache, or stored JSON is never found; params
		// must be non-null here, since encode is called on them.
		String rawKey = getConfig().getUrl() + getConfig().getParams().encode();
		Logger.debug("get cache:" + rawKey);
		String key = CacheKeyHelper.createKey(rawKey);
		String cached = Prefs.get(key);
		Logger.debug("get cache:" + key + "<==>" + cached);
		return cached;
	}

	@Override
	public void putCache(String json) {
		String rawKey = getConfig().getUrl() + getConfig().getParams().encode();
		Logger.debug("oldkey:" + rawKey);
		String key = CacheKeyHelper.createKey(rawKey);
		Logger.debug("put cache:" + key + "<==>" + json);
		Prefs.put(key, json);
		String cached = Prefs.get(key);
		Logger.debug("strGet:" + cached);
		
	}
}
