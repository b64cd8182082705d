/*
 * Base for a request: it keeps the resolved URL, params and method in a RequestSpec, leaves
 * execute to subclasses, and turns response JSON into a LoadResult. Its cache hooks default to no
 * cache.
 */
package com.welranex.app.request;

import com.google.gson.reflect.TypeToken;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.http.HttpResult;
import com.welranex.app.http.RequestParams;

public abstract class BaseRequest<T> {

	/**
	 * 前置条件, 请求参数
	 */
	protected RequestSpec config;
	private Class responseClass;
	private TypeToken typeToken;

	public BaseRequest(String url, RequestParams params, int method) {
		this(url, params, null, null, method);
	}

	public BaseRequest(String url, RequestParams params, Class entityClass, int method) {
		this(url, params, entityClass, null, method);
	}

	private BaseRequest(String url, RequestParams params, Class entityClass, TypeToken typeToken, int method) {
		config = new RequestSpec(url, params, method);
		responseClass = entityClass;
		this.typeToken = typeToken;
	}

	public abstract HttpResult execute();

	public LoadResult<T> parse(String json) {
		// Parses by responseClass when one is given, else by typeToken, else by the generic
		// parseJson; both public constructors pass a null typeToken, so with no class the generic
		// path is taken.
		LoadResult<T> result = responseClass != null ? LoadResult.parseClass(json, responseClass)
				: typeToken != null ? LoadResult.parseToken(json, typeToken) : LoadResult.<T>parseJson(json);
		return result;
	}

	public RequestSpec getConfig() {
		return config;
	}

	/**
	 * 获取缓存数据
	 * 默认为空
	 */
	public String getCache(){
		return null;
	}

	/**
	 * 缓存数据
	 * 默认为空实现
	 */
	public void putCache(String json){
	};
	
	
}
