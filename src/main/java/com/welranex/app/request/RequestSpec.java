/*
 * Holds a request's URL, params and method code, and turns relative paths into absolute URLs on
 * ApiConfig.baseUrl.
 */
package com.welranex.app.request;

import com.welranex.app.config.ApiConfig;
import com.welranex.app.http.HttpUtil;
import com.welranex.app.http.RequestParams;

public class RequestSpec {
	String url;
	private RequestParams params;
	int method;

	public RequestSpec(String url,RequestParams params, int method) {
		super();

		if(!url.startsWith("http://") && !url.startsWith("https://")){
			url = ApiConfig.baseUrl + (url.startsWith("/") ? url : "/" + url);
		}
		this.url = url;
		this.params = params;
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}

	public String getFullUrl() {
		if(params == null){
			return url;
		}
		return HttpUtil.appendQuery(url, params.encode());
	}

	@Override
	public String toString() {
		String str;
		// Method 1 prints as POST, 2 as GET, and any other code as UNKNOW.
		switch (method) {
		case 1:
			str = "POST:" + getFullUrl();
			break;
		case 2:
			str = "GET:" + getFullUrl();
			break;
		default:
			str = "UNKNOW:" + getFullUrl();
		}
		return str;
	}

}
