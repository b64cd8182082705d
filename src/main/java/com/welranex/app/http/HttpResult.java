/*
 * Immutable outcome of one HTTP call: SUCCESS or the code of the stage that failed, plus the
 * response body when one was read.
 */
package com.welranex.app.http;

public class HttpResult {
	public enum ResultCode {
		SUCCESS,
		CONNECT_FAILED,
		WRITE_FILE_FAILED,
		WRITE_CONTENT_FAILED,
		READ_RETURN_FAILED,
		WRITE_END_FAILED,
		GET_RESP_FAILED,
	}

	public final ResultCode code;
	public final String body;

	public HttpResult(ResultCode code, String body) {
		this.code = code;
		this.body = body;
	}

	public boolean isSuccess() {
		return ResultCode.SUCCESS == code;
	}
}
