/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
 * that reads requests as the app sends them (every call a POST whose form or multipart field
 * "d2" holds all fields as JSON, encoded by StreamHelper; file parts named "file" with the key as
 * filename) and answers [code, message, payloadJson]. Uploaded images are served back by GET.
 * Start: main(port), or StubServer.start(0) in a test. Configuration: config.json beside this file.
 */
package com.welranex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hzy.tvmao.model.legacy.api.StreamHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final String CONFIG = "stubs/server/com/welranex/stub/config.json";

	private final HttpServer http;
	private final Backend backend;

	private StubServer(int port) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("config.json");
		in = in != null ? in : Files.newInputStream(Paths.get(CONFIG));
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			backend = new Backend(new com.google.gson.Gson().fromJson(r, JsonObject.class));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts the server on the given port (0 picks a free one). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A user's coin balance, or -1 for an unknown user. */
	public int balance(String uid) {
		Backend.User u = backend.user(Backend.num(uid));
		return u == null ? -1 : u.balance;
	}

	/** A user's income that can still be withdrawn, or -1 for an unknown user. */
	public int income(String uid) {
		Backend.User u = backend.user(Backend.num(uid));
		return u == null ? -1 : u.income;
	}

	/** Where each comment so far is pinned on its photo: "x,y" in image pixels, "null,null" when not. */
	public java.util.List<String> commentPoints() {
		return backend.points();
	}

	/** Each report so far: "reporter>reported types content". */
	public java.util.List<String> reports() {
		return backend.reports();
	}

	/** The pay switch /m/iosroundlogin reports: on shows the pay entries in the app. */
	public void setPayOn(boolean on) {
		backend.payOn = on;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				out = backend.file(path);
				type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
			} else {
				Map<String, String> fields = new LinkedHashMap<>();
				Map<String, byte[]> files = new LinkedHashMap<>();
				read(ex, fields, files);
				String answer = backend.handle(path, fields, files, host != null ? "http://" + host : baseUrl());
				out = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** Reads a form or multipart body; the JSON in "d2" is decoded into the fields. */
	private static void read(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
			buf.write(chunk, 0, n);
		}
		byte[] body = buf.toByteArray();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find()) {
			byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			for (int at = indexOf(body, delim, 0), next; at >= 0 && body.length > at + delim.length + 1
					&& body[at + delim.length] != '-'; at = next) {
				int head = at + delim.length + 2, data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
				next = indexOf(body, delim, data);
				if (data < 4 || next < 0) {
					break;
				}
				String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
				byte[] value = Arrays.copyOfRange(body, data, next - 2);
				String name = attr(headers, "name"), file = attr(headers, "filename");
				if (file != null) {
					files.put(file, value);
				} else if (name != null) {
					fields.put(name, new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String d2 = fields.remove("d2");
		if (d2 != null) {
			String json = new String(StreamHelper.dec2(d2.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
			for (Map.Entry<String, JsonElement> e : new com.google.gson.Gson().fromJson(json, JsonObject.class).entrySet()) {
				fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
			}
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in listening on " + s.baseUrl());
	}
}
