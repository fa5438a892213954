/*
 * Stand-in for the app's backend, which cannot be had here: one small server on 127.0.0.1, http
 * on port 80 and https on port 443, whatever the host name (stubs/hosts points the app's host
 * names here). Its content comes from data.json beside it; what the app sends (usage logs,
 * sessions, ...) is kept for as long as it runs; the files under media/ are served
 * as they are. Replies are application/json; charset=utf-8, success is code 1 with a result.
 * Tests and the start run it in-process through start().
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
	/** The folder of data.json, media/ and the key store. */
	public static final File DIR = new File(System.getProperty("apiserver.dir", "stubs/apiserver"));
	private static ApiServer running;

	/** One call as the server received it. */
	public static class Call {
		public final String path;
		public final Map<String, String> headers;
		public final Map<String, String> params;

		Call(String path, Map<String, String> headers, Map<String, String> params) {
			this.path = path;
			this.headers = headers;
			this.params = params;
		}
	}

	private interface Api {
		JsonElement answer(Call call);
	}

	private final JsonObject data;
	private final HttpServer http;
	private final HttpsServer https;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	/** token -> user */
	final Map<String, JsonObject> sessions = Collections.synchronizedMap(new HashMap<String, JsonObject>());
	private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());

	/**
	 * Starts a server with the content of data.json, or of the given file; a server already
	 * running is stopped first, so that each start begins from its data alone.
	 */
	public static synchronized ApiServer start(File dataFile) throws Exception {
		if (running != null) {
			running.stop();
		}
		running = new ApiServer(dataFile);
		return running;
	}

	public static ApiServer start() throws Exception {
		return start(new File(DIR, "data.json"));
	}

	private ApiServer(File dataFile) throws Exception {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")).getAsJsonObject();
		register();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "apiserver".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(new File(DIR, "server.jks"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** Every call received so far, oldest first. */
	public List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The usage rows that the app has sent. */
	public List<JsonObject> logs() {
		synchronized (logs) {
			return new ArrayList<JsonObject>(logs);
		}
	}

	// ---- the API

	private void register() {
		apis.put("/api/signature", new Api() {
			public JsonElement answer(Call call) {
				JsonObject result = new JsonObject();
				result.addProperty("signature", UUID.randomUUID().toString().replace("-", ""));
				return result;
			}
		});
		apis.put("/api/show1", new Api() {
			public JsonElement answer(Call call) {
				JsonObject result = data.getAsJsonObject("start").deepCopy();
				result.addProperty("msg", data.getAsJsonArray("messages").size() > 0);
				return result;
			}
		});
		apis.put("/api/update", new Api() {
			public JsonElement answer(Call call) {
				JsonObject app = data.getAsJsonObject("app");
				JsonObject result = new JsonObject();
				boolean newer = compareVersions(app.get("version").getAsString(), call.headers.get("buildversion")) > 0;
				result.addProperty("update", newer ? 1 : 0);
				result.addProperty("is_true", app.get("force").getAsInt());
				result.addProperty("url", app.get("apk").getAsString());
				return result;
			}
		});
		apis.put("/api/userinfo", new Api() {
			public JsonElement answer(Call call) {
				JsonObject user = user(call);
				if (user == null) {
					throw new Refused(2, "请先登录");
				}
				JsonObject result = user.deepCopy();
				result.remove("passwd");
				return result;
			}
		});
		apis.put("/api/log", new Api() {
			public JsonElement answer(Call call) {
				JsonArray rows = JsonParser.parseString(call.params.get("recode_list")).getAsJsonArray();
				for (JsonElement row : rows) {
					logs.add(row.getAsJsonObject());
				}
				return new JsonObject();
			}
		});
		apis.put("/api/home1", new Api() {
			public JsonElement answer(Call call) {
				return data.getAsJsonObject("home");
			}
		});
		apis.put("/api/icon", new Api() {
			public JsonElement answer(Call call) {
				return data.getAsJsonArray("icons");
			}
		});
	}

	/** The signed-in user of a call, known by its TOKEN header. */
	JsonObject user(Call call) {
		String token = call.headers.get("token");
		return token == null ? null : sessions.get(token);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** A refusal: another code than 1, with a message. */
	static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static JsonObject refusal(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		return reply;
	}

	// ---- transport

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
				headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = headers.get("content-type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			}
			Call call = new Call(path, headers, params);
			calls.add(call);
			String host = headers.get("host");
			String base = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
					+ (host == null ? "127.0.0.1" : host);
			if (path.startsWith("/media/")) {
				sendFile(exchange, new File(DIR, path.substring(1)));
				return;
			}
			Api api = apis.get(path);
			if (api == null) {
				send(exchange, 404, refusal(404, "没有这个接口"));
				return;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 1);
			reply.addProperty("message", "成功");
			reply.add("result", absolute(api.answer(call), base));
			send(exchange, 200, reply);
		} catch (Refused e) {
			send(exchange, 200, refusal(e.code, e.getMessage()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, refusal(500, String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	/** Media paths of the data become URLs of this server, under the name the app called it by. */
	private static JsonElement absolute(JsonElement element, String base) {
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
				&& element.getAsString().startsWith("/media/")) {
			return new JsonPrimitive(base + element.getAsString());
		}
		if (element.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
				copy.add(e.getKey(), absolute(e.getValue(), base));
			}
			return copy;
		}
		if (element.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement e : element.getAsJsonArray()) {
				copy.add(absolute(e, base));
			}
			return copy;
		}
		return element;
	}

	private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
		byte[] bytes = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(DIR.getCanonicalPath())) {
			send(exchange, 404, refusal(404, "没有这个文件"));
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}
}
