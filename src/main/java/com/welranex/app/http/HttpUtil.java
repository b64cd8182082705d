/*
 * Sends form POST requests and downloads files over HttpURLConnection. post takes a RequestParams,
 * picks timeouts from whether files are attached, and hands a copy of its fields to doPost. By
 * default doPost folds those fields into one encoded JSON field, then writes them either as a
 * urlencoded body or as multipart text parts followed by the file parts, and then reads the reply.
 * doPost returns at the first stage that fails, with that stage's own HttpResult code.
 * downloadFile streams a URL into a local file and reports progress to a ProgressListener, which
 * can also stop the transfer.
 */
package com.welranex.app.http;

import com.hzy.tvmao.model.legacy.api.StreamHelper;
import com.welranex.app.util.GsonUtils;
import com.welranex.app.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class HttpUtil {
	/**
	 * Percent-encodes a value as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; the result is
	 * null only if UTF-8 were unsupported.
	 */
	public static String urlEncode(String input) {
		String result = null;
		try {
			result = URLEncoder.encode(input, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String querySeparator(String url) {
		char ch = url.charAt(url.length() - 1);
		if (ch == '?' || ch == '&') {
			return "";
		} else {
			return url.contains("?") ? "&" : "?";
		}
	}

	public static String appendQuery(String url, String query) {
		return url + querySeparator(url) + query;
	}

	public static HttpResult post(String url, RequestParams requestParams) {
		// The map is copied because doPost clears and refills it when gzip encoding is on, and the
		// caller's RequestParams must stay intact; uploads with files get 120 s connect and read
		// timeouts, plain posts 10 s.
		return doPost(url, new HashMap<>(requestParams.getParams()),
				requestParams.getFiles(),
				requestParams.getFiles() == null ? 10000 : 120000,
				requestParams.getFiles() == null ? 10000 : 120000, true);
	}

	/**
	 * Runs the stages in order: open, write fields, write files, write the closing boundary, read
	 * the reply; a failing stage disconnects and returns its code with a null body.
	 */
	private static HttpResult doPost(String url, Map<String, String> params, Map<String, File> files,
	                                 int connectTimeout, int readTimeout,
	                                 boolean supportGzipEncode) {
		// Request summary, logged both at the start and on success.
		String conf = "\nurl:" + url + "\n" +
				"params:" + buildQueryString(params) + "\n" +
				"files:" + buildFileString(files);
		log("start\nPOST send" + conf);
		String end = "\r\n";
		// A random boundary makes it unlikely that a delimiter appears inside field values or file
		// bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(readTimeout); // milliseconds
			conn.setConnectTimeout(connectTimeout); // milliseconds
			conn.setDoInput(true); // Allow Inputs
			conn.setDoOutput(true); // Allow Outputs
			conn.setUseCaches(false); // Don't use a Cached Copy
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Charsert", "UTF-8");
			// Only multipart requests set a Content-Type here.
			if (files != null) {
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new HttpResult(HttpResult.ResultCode.CONNECT_FAILED, null);
		}

		// paramsToJson first drops null keys and values, then the JSON goes through StreamHelper.a
		// and is sent as the single field d2; this rewrites params in place.
		if (supportGzipEncode) {
			String content = paramsToJson(params);
			params.clear();
			params.put("d2", StreamHelper.a(content));
		}
		// buff stays null for plain posts, and that null later selects the urlencoded branch over
		// the multipart one.
		StringBuilder buff = null;
		if (files != null) {
			buff = new StringBuilder();
			// Each field becomes one text part: boundary line, three header lines, a blank line,
			// the value, then CRLF.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				buff.append("--");
				buff.append(boundary);
				buff.append(end);
				buff.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end);
				buff.append("Content-Type: " + "text/plain" + "; " + "charset=" + "UTF-8" + end);
				buff.append("Content-Transfer-Encoding: " + "8bit" + end);
				buff.append(end);
				buff.append(entry.getValue());
				buff.append(end);
			}
		}
		DataOutputStream outputStream = null;
		try {
			// getOutputStream opens the connection, so network errors raised here are also
			// reported as WRITE_CONTENT_FAILED.
			outputStream = new DataOutputStream(conn.getOutputStream());
			if (buff != null) {
				outputStream.writeBytes(buff.toString());
				outputStream.flush();
			} else {
				outputStream.writeBytes(RequestParams.encodeParams(params));
				outputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			conn.disconnect();
			return new HttpResult(HttpResult.ResultCode.WRITE_CONTENT_FAILED, null);
		}

		if (files != null) {
			try {
				// Every file part uses the fixed form name "file", with the map key as its
				// filename; bytes are copied in 1 KB chunks, and the file stream is closed even if
				// a write fails.
				for (Map.Entry<String, File> entry : files.entrySet()) {
					String s = "Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\""
							+ entry.getKey() + "\"" + end;
					outputStream.write(("--" + boundary + end).getBytes());
					outputStream.write(s.getBytes());
					s = "Content-Type: application/octet-stream" + "; charset=" + "UTF-8" + end;
					outputStream.write(s.getBytes());
					outputStream.write((end).getBytes());
					InputStream fis = new FileInputStream(entry.getValue());
					byte[] buffer = new byte[1024];
					int len = 0;
					try {
						while ((len = fis.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
						}
					} finally {
						fis.close();
					}
					outputStream.write(end.getBytes());
					outputStream.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
				conn.disconnect();
				return new HttpResult(HttpResult.ResultCode.WRITE_FILE_FAILED, null);
			}
		}

		if (files != null) {
			try {
				// The closing delimiter "--boundary--" ends the multipart body, so it must follow
				// the last file part.
				outputStream.write(("--" + boundary + "--" + end).getBytes());
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				conn.disconnect();
				return new HttpResult(HttpResult.ResultCode.WRITE_END_FAILED, null);
			}
		}

		InputStream is = null;
		int code = 0;
		try {
			// getResponseCode sends the request and waits for the reply; getInputStream throws on
			// error statuses, which yields GET_RESP_FAILED.
			code = conn.getResponseCode();
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			conn.disconnect();
			return new HttpResult(HttpResult.ResultCode.GET_RESP_FAILED, null);
		}
		String result = null;
		try {
			// Any other status that still gives a stream leaves result null but returns SUCCESS.
			if (code == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				//字节输出流
				byte[] raw = new byte[512];
				int length;
				while ((length = is.read(raw)) > 0) {
					//保存到baos中
					baos.write(raw, 0, length);
				}
				result = baos.toString("UTF-8");
				// a body not starting with '[' is decoded by StreamHelper and then gunzipped
				if (!result.startsWith("[")) {
					// The raw bytes go through StreamHelper.dec2 and then GZIP inflation before
					// being read as UTF-8; reset lets baos be reused for the inflated output.
					byte[] byteData = baos.toByteArray();
					baos.reset();
					byte[] dec = StreamHelper.dec2(byteData);
					GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(dec));
					while ((length = gis.read(raw)) > 0) {
						baos.write(raw, 0, length);
					}
					gis.close();
					result = baos.toString("UTF-8");
				}
				baos.close();
			}
			is.close();
			outputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			conn.disconnect();
			return new HttpResult(HttpResult.ResultCode.READ_RETURN_FAILED, null);
		}
		log("start\nPOST success" + conf + "\nresult:" + result);
		return new HttpResult(HttpResult.ResultCode.SUCCESS, result);
	}

	private static void log(String msg) {
		Logger.debug("HttpUtil:" + msg);
	}

	/**
	 * Builds log text only: one key=encoded value per line, skipping null values; a null map gives
	 * "".
	 */
	private static String buildQueryString(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			result.append(entry.getKey() + "=" + HttpUtil.urlEncode(entry.getValue().toString()));
			if (i != params.size() - 1) {
				result.append("\n");
			}
			i++;
		}
		return result.toString();
	}

	/**
	 * Renders the file map the same way for the log, showing each file's URL-encoded absolute
	 * path.
	 */
	private static String buildFileString(Map<String, File> files) {
		if (files == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, File> entry : files.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			result.append(entry.getKey() + "=" + HttpUtil.urlEncode(entry.getValue().getAbsolutePath()));
			if (i != files.size() - 1) {
				result.append("\n");
			}
			i++;
		}
		return result.toString();
	}

	/**
	 * Mutates the given map: for example {a=1, b=null} loses b, and only {"a":"1"} is serialized
	 * by GsonUtils.
	 */
	public static String paramsToJson(Map<String, String> params) {
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			if (entry.getKey() == null || entry.getValue() == null) {
				iterator.remove();
			}
		}
		return GsonUtils.toJsonWithComplexKeys(params);
	}

	/**
	 * Callbacks for downloadFile: onStart fires once the response stream is open, onProgress after
	 * each read, and isCancelled is polled after each written chunk.
	 */
	public interface ProgressListener {
		void onStart();

		void onProgress(int total, int finished);

		void onComplete(int total, int finished);

		boolean isCancelled();

		void onCancel(int total, int finished);

		void onError();
	}

	/**
	 * A listener that ignores every event and never cancels.
	 */
	public static class EmptyProgressListener implements ProgressListener {

		@Override public void onStart() {

		}

		@Override public void onProgress(int total, int finished) {

		}

		@Override public void onComplete(int total, int finished) {

		}

		@Override public boolean isCancelled() {
			return false;
		}

		@Override public void onCancel(int total, int finished) {

		}

		@Override public void onError() {

		}
	}

	/**
	 * Overwrites filePath and returns true when the stream ends or the listener cancels; any
	 * exception calls onError and returns false. total comes from getContentLength, falling back
	 * to parsing the Content-Length header, and stays non-positive when neither gives a size.
	 */
	public static boolean downloadFile(String url, String filePath, ProgressListener listener) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			String length = conn.getHeaderField("Content-Length");
			int total = conn.getContentLength();
			if (total <= 0 && length != null) {
				total = Integer.parseInt(length);
			}
			is = conn.getInputStream();
			if (listener != null) {
				listener.onStart();
			}

			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			os = new FileOutputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			int finished = 0;
			// onProgress also runs on the final end-of-stream read; e.g. reads of 1024, 1024 and
			// 452 bytes report 1024, 2048, 2500 and then 2500 again before onComplete(2500, 2500).
			do {
				len = is.read(bytes);
				if (len > 0) {
					finished += len;
				}
				if (listener != null) {
					listener.onProgress(total, finished);
				}

				if (len <= 0) {
					if (listener != null) {
						listener.onComplete(total, finished);
					}
					break;
				}
				os.write(bytes, 0, len);

			} while (listener == null || !listener.isCancelled());
			if (listener != null && listener.isCancelled()) {
				listener.onCancel(total, finished);
			}
			os.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError();
			}
			return false;
		} finally {
			// Closes the file again and always disconnects, which covers exceptions thrown before
			// the explicit closes.
			try {
				if (os != null) os.close();
			} catch (IOException ignored) {
			}
			if (conn != null) conn.disconnect();
		}
	}
}
