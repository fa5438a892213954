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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
		/** The files of a multipart body, by field name. */
		public final Map<String, byte[]> files;
		/** Whether it came over https. */
		public final boolean secure;

		Call(String path, Map<String, String> headers, Map<String, String> params, Map<String, byte[]> files, boolean secure) {
			this.path = path;
			this.headers = headers;
			this.params = params;
			this.files = files;
			this.secure = secure;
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
	public final Map<String, JsonObject> sessions = Collections.synchronizedMap(new HashMap<String, JsonObject>());
	private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** mobile -> the last code texted to it */
	private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	/** Files that the app uploaded, served under their path. */
	private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final List<JsonObject> opinions = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** uid -> the icon ids in the order the user gave them */
	private final Map<String, List<String>> iconOrders = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/** uid -> the user's favourites, each with its fid, the id of what it marks and its type ("" a unit) */
	private final Map<String, List<JsonObject>> favourites = Collections.synchronizedMap(new HashMap<String, List<JsonObject>>());
	private int lastFid;
	/** unit id -> votes, and the "uid/unit/date" of each vote given */
	private final Map<String, Integer> votes = Collections.synchronizedMap(new HashMap<String, Integer>());
	private final List<String> voted = Collections.synchronizedList(new ArrayList<String>());
	/** unit id -> times played */
	private final Map<String, Integer> hits = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** uid + "/" + type (1 channel, 2 topic) -> the ids subscribed to */
	private final Map<String, List<String>> subscriptions = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/** "uid/r_id" of each message read, and of each deleted */
	private final List<String> read = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> deleted = Collections.synchronizedList(new ArrayList<String>());
	/** The id of the newest work uploaded */
	private int lastWork;
	private final Random random = new Random();
	private volatile int pace;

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

	/** The code last texted to a number (the SMS gateway prints it instead of sending it). */
	public String smsCode(String mobile) {
		return codes.get(mobile);
	}

	/** An account by its mobile number, as the server now holds it. */
	public JsonObject account(String mobile) {
		for (JsonElement user : data.getAsJsonArray("users")) {
			if (user.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	/** A file that the app uploaded, by the path that the data names it with. */
	public byte[] upload(String path) {
		return uploads.get(path);
	}

	/** The opinions (feedback and comments) that the app has sent. */
	public List<JsonObject> opinions() {
		synchronized (opinions) {
			return new ArrayList<JsonObject>(opinions);
		}
	}

	/** How often a unit was played (api/playhits). */
	public int hits(String unit) {
		Integer count = hits.get(unit);
		return count == null ? 0 : count;
	}

	/** The ids that a user has as favourites. */
	public List<String> favourites(String uid) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject favourite : favouritesOf(uid)) {
			ids.add(favourite.get("id").getAsString());
		}
		return ids;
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
				result.addProperty("msg", unread(call));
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
				for (String field : PROFILE) {
					if (call.params.containsKey(field)) {
						user.addProperty(field, call.params.get(field));
					}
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
		registerAccounts();
		registerBrowsing();
		registerUnits();
		registerCourses();
		registerMine();
		registerWorks();
	}

	/** The fields of a profile that api/userinfo saves. */
	private static final String[] PROFILE = { "username", "age", "birthday", "card_id", "company", "job", "tel",
			"gender", "address" };

	private void registerAccounts() {
		apis.put("/api/login", new Api() {
			public JsonElement answer(Call call) {
				JsonObject user = account(call.params.get("mobile"));
				if (user == null) {
					throw new Refused(0, "该手机号未注册");
				}
				if (!user.get("passwd").getAsString().equals(call.params.get("passwd"))) {
					throw new Refused(0, "密码错误");
				}
				return session(user);
			}
		});
		Api sms = new Api() {
			public JsonElement answer(Call call) {
				String mobile = call.params.get("mobile");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(mobile, code);
				System.out.println("SMS to " + mobile + ": " + code);
				return new JsonObject();
			}
		};
		apis.put("/api/uRegsms", sms);
		apis.put("/api/ufindpass/sendsms", sms);
		apis.put("/api/agreement", new Api() {
			public JsonElement answer(Call call) {
				JsonObject result = new JsonObject();
				result.add("agree", data.get("agreement"));
				return result;
			}
		});
		apis.put("/api/uReg", new Api() {
			public JsonElement answer(Call call) {
				String mobile = call.params.get("mobile");
				checkCode(mobile, call.params.get("vcode"));
				if (account(mobile) != null) {
					throw new Refused(0, "该手机号已注册");
				}
				JsonArray users = data.getAsJsonArray("users");
				JsonObject user = new JsonObject();
				user.addProperty("uid", String.valueOf(users.size() + 1));
				user.addProperty("mobile", mobile);
				user.addProperty("passwd", call.params.get("passwd"));
				user.addProperty("email", call.params.get("email"));
				user.addProperty("avatar", "");
				user.addProperty("avatar_thumb", "");
				for (String field : PROFILE) {
					user.addProperty(field, "");
				}
				users.add(user);
				codes.remove(mobile);
				return session(user);
			}
		});
		apis.put("/api/ufindpass", new Api() {
			public JsonElement answer(Call call) {
				String mobile = call.params.get("mobile");
				checkCode(mobile, call.params.get("vcode"));
				JsonObject user = account(mobile);
				if (user == null) {
					throw new Refused(0, "该手机号未注册");
				}
				user.addProperty("passwd", call.params.get("passwd"));
				codes.remove(mobile);
				return new JsonObject();
			}
		});
		apis.put("/api/logout", new Api() {
			public JsonElement answer(Call call) {
				String token = call.headers.get("token");
				if (token != null) {
					sessions.remove(token);
				}
				return new JsonObject();
			}
		});
		apis.put("/api/uvatar", new Api() {
			public JsonElement answer(Call call) {
				JsonObject user = user(call);
				byte[] image = call.files.get("image");
				if (user == null) {
					throw new Refused(2, "请先登录");
				}
				if (image == null) {
					throw new Refused(0, "没有图片");
				}
				String path = "/media/avatar/" + user.get("uid").getAsString() + "-" + System.nanoTime() + ".jpg";
				uploads.put(path, image);
				user.addProperty("avatar", path);
				user.addProperty("avatar_thumb", path);
				JsonObject result = new JsonObject();
				result.addProperty("avatar", path);
				return result;
			}
		});
		apis.put("/api/opinion/add", new Api() {
			public JsonElement answer(Call call) {
				String content = call.params.get("content");
				if (content == null || content.trim().isEmpty()) {
					throw new Refused(0, "内容不能为空");
				}
				JsonObject user = user(call);
				JsonObject opinion = new JsonObject();
				if (call.params.containsKey("id")) {
					// a comment on a unit, kept for review; feedback may come without a login
					opinion.addProperty("unit", call.params.get("id"));
					uid(call);
				}
				opinion.addProperty("uid", user == null ? "" : user.get("uid").getAsString());
				opinion.addProperty("content", content);
				opinions.add(opinion);
				return new JsonObject();
			}
		});
	}

	private void registerBrowsing() {
		apis.put("/api/home1", new Api() {
			public JsonElement answer(Call call) {
				JsonObject home = data.getAsJsonObject("home");
				JsonObject result = new JsonObject();
				result.add("top", home.get("top"));
				JsonArray unit = new JsonArray(), lib = new JsonArray(), media = new JsonArray(), activ = new JsonArray();
				for (JsonElement id : home.getAsJsonArray("unit")) {
					unit.add(pick(find("courses", id.getAsString()), "id", "title", "type", "pic", "url", "cate", "name"));
				}
				for (JsonElement id : home.getAsJsonArray("lib")) {
					lib.add(pick(find("libs", id.getAsString()), "id", "name", "head", "type"));
				}
				for (JsonElement id : home.getAsJsonArray("media")) {
					media.add(pick(find("libs", id.getAsString()), "id", "m_pic", "m_title"));
				}
				for (JsonElement id : home.getAsJsonArray("activ")) {
					activ.add(pick(find("tours", id.getAsString()), "title", "sub_title", "pic", "href"));
				}
				result.add("unit", unit);
				result.add("lib", lib);
				result.add("media", media);
				result.add("activ", activ);
				return result;
			}
		});
		apis.put("/api/icon", new Api() {
			public JsonElement answer(Call call) {
				JsonObject user = user(call);
				List<String> order = user == null ? null : iconOrders.get(user.get("uid").getAsString());
				JsonArray result = new JsonArray();
				for (String id : order == null ? new ArrayList<String>() : order) {
					result.add(find("icons", id));
				}
				// those that the order leaves out (the trailing "more" icon) come after it
				for (JsonElement icon : data.getAsJsonArray("icons")) {
					if (order == null || !order.contains(icon.getAsJsonObject().get("id").getAsString())) {
						result.add(icon);
					}
				}
				return result;
			}
		});
		apis.put("/api/icon/order", new Api() {
			public JsonElement answer(Call call) {
				String uid = uid(call);
				List<String> order = new ArrayList<String>();
				for (String id : call.params.get("order").split(",")) {
					if (find("icons", id) == null) {
						throw new Refused(0, "没有这个图标：" + id);
					}
					order.add(id);
				}
				iconOrders.put(uid, order);
				return new JsonObject();
			}
		});
		apis.put("/api/classify1", new Api() {
			public JsonElement answer(Call call) {
				String type = call.params.get("type");
				JsonArray result = new JsonArray();
				JsonArray categories = data.getAsJsonObject("categories").getAsJsonArray(type);
				for (JsonElement category : categories == null ? new JsonArray() : categories) {
					JsonObject item = category.getAsJsonObject().deepCopy();
					item.add("id", item.get("c_id"));
					item.addProperty("type", type);
					result.add(item);
				}
				return result;
			}
		});
		apis.put("/api/labelpeo/category", new Api() {
			public JsonElement answer(Call call) {
				JsonArray labels = data.getAsJsonObject("labels").getAsJsonArray(call.params.get("type"));
				return labels == null ? new JsonArray() : labels;
			}
		});
		apis.put("/api/list1", new Api() {
			public JsonElement answer(Call call) {
				int type = Integer.parseInt(call.params.get("type"));
				String cid = call.params.get("c_id");
				List<JsonElement> items = new ArrayList<JsonElement>();
				if (type == 3) {
					// the channels, each known by the id of its owner
					for (JsonElement lib : data.getAsJsonArray("libs")) {
						JsonObject owner = lib.getAsJsonObject();
						if (owner.has("m_title") && inCategory(owner.get("m_cid"), cid)) {
							JsonObject item = pick(owner, "id", "attribute");
							item.add("title", owner.get("m_title"));
							item.add("pic", owner.get("m_pic"));
							item.addProperty("dy", subscribed(call, "1").contains(owner.get("id").getAsString()) ? 1 : 0);
							items.add(item);
						}
					}
				} else if (type == 4 || type == 5) {
					// 风采 are the libs of type 3, 专题 those of type 4
					for (JsonElement lib : data.getAsJsonArray("libs")) {
						JsonObject owner = lib.getAsJsonObject();
						if (owner.get("type").getAsInt() == type - 1 && inCategory(owner.get("c_id"), cid)) {
							JsonObject item = pick(owner, "id", "name", "attribute");
							item.add("pic", owner.get("head"));
							item.addProperty("dy", subscribed(call, "2").contains(owner.get("id").getAsString()) ? 1 : 0);
							items.add(item);
						}
					}
				} else {
					for (JsonElement course : data.getAsJsonArray("courses")) {
						JsonObject item = course.getAsJsonObject();
						if (item.get("type").getAsInt() == type && inCategory(item.get("c_id"), cid)) {
							items.add(courseItem(item));
						}
					}
				}
				JsonObject result = new JsonObject();
				result.add("course", page(items, call));
				return result;
			}
		});
		apis.put("/api/labelpeo", new Api() {
			public JsonElement answer(Call call) {
				List<JsonElement> people = new ArrayList<JsonElement>();
				for (JsonElement lib : data.getAsJsonArray("libs")) {
					JsonObject person = lib.getAsJsonObject();
					if (person.get("type").getAsInt() <= 2 && inCategory(person.get("c_id"), call.params.get("id"))) {
						people.add(pick(person, "id", "name", "head", "attribute"));
					}
				}
				return page(people, call);
			}
		});
		apis.put("/api/tour", new Api() {
			public JsonElement answer(Call call) {
				return page(data.getAsJsonArray("tours").asList(), call);
			}
		});
		apis.put("/api/subscribe/add", new Api() {
			public JsonElement answer(Call call) {
				uid(call);
				List<String> ids = subscribed(call, call.params.get("type"));
				if (!ids.contains(call.params.get("id"))) {
					ids.add(call.params.get("id"));
				}
				return new JsonObject();
			}
		});
		apis.put("/api/subscribe/cancel", new Api() {
			public JsonElement answer(Call call) {
				uid(call);
				subscribed(call, call.params.get("type")).remove(call.params.get("id"));
				return new JsonArray(); // the subscriptions' page reads the reply as a list
			}
		});
		apis.put("/api/famous/new_ver", new Api() {
			public JsonElement answer(Call call) {
				JsonObject person = lib(call.params.get("id"));
				JsonObject result = pick(person, "type", "name", "head", "attribute", "m_title", "apply", "is_dynamic", "dynamic",
						"pay_url");
				result.addProperty("url", pageOf(person));
				result.add("folder", folders(person));
				return result;
			}
		});
		apis.put("/api/famous/course1", new Api() {
			public JsonElement answer(Call call) {
				return units(folder(call));
			}
		});
		apis.put("/api/list1/media", new Api() {
			public JsonElement answer(Call call) {
				JsonObject owner = lib(call.params.get("id"));
				if (!owner.has("m_title")) {
					throw new Refused(0, "没有这个频道");
				}
				JsonObject result = pick(owner, "name", "head", "attribute", "type");
				result.add("title", owner.get("m_title"));
				result.addProperty("url", pageOf(owner));
				result.add("media", units(owner.getAsJsonArray("media")));
				return result;
			}
		});
		apis.put("/api/exh", new Api() {
			public JsonElement answer(Call call) {
				JsonObject owner = lib(call.params.get("id"));
				JsonObject result = pick(owner, "name", "head", "attribute", "type", "banner", "dynamic", "dynamic_url");
				result.add("title", owner.get("name"));
				result.addProperty("url", pageOf(owner));
				result.add("prod", units(owner.has("prod") ? owner.getAsJsonArray("prod") : new JsonArray()));
				if (!owner.has("banner")) {
					result.add("banner", new JsonArray());
				}
				return result;
			}
		});
		apis.put("/api/instruct", new Api() {
			public JsonElement answer(Call call) {
				JsonObject result = new JsonObject();
				JsonObject instruct = data.getAsJsonObject("instruct");
				result.add("banner", instruct.get("banner"));
				result.add("rec", page(instruct.getAsJsonArray("rec").asList(), call));
				return result;
			}
		});
		apis.put("/api/enjoy", new Api() {
			public JsonElement answer(Call call) {
				uid(call);
				List<JsonElement> courses = new ArrayList<JsonElement>();
				for (JsonElement course : data.getAsJsonArray("courses")) {
					if (course.getAsJsonObject().get("is_expense").getAsInt() == 1) {
						courses.add(courseItem(course.getAsJsonObject()));
					}
				}
				return page(courses, call);
			}
		});
	}

	private void registerUnits() {
		apis.put("/api/getList1", new Api() {
			public JsonElement answer(Call call) {
				String id = call.params.get("id");
				JsonObject course = find("courses", id);
				if (course == null) {
					throw new Refused(0, "没有这个课程");
				}
				JsonObject result = pick(course, "name", "title", "pic", "cate", "is_expense", "review");
				result.add("sub_title", course.get("name"));
				result.add("introduction", course.has("intro") ? course.get("intro") : course.get("title"));
				result.addProperty("href", "/media/page/whole.html");
				result.addProperty("is_vote", 1);
				result.addProperty("vote", votes.containsKey(id) ? votes.get(id) : 0);
				result.addProperty("opinion", opinions(id).size());
				result.addProperty("trailer", 0);
				result.addProperty("is_collect", favourite(call, id, "") == null ? 0 : 1);
				result.add("lesson", lesson(course));
				JsonArray people = new JsonArray();
				if (course.has("people")) {
					for (int i = 0; i < course.getAsJsonArray("people").size(); i++) {
						JsonObject person = lib(course.getAsJsonArray("people").get(i).getAsString());
						JsonObject item = pick(person, "id", "name", "head", "attribute");
						item.addProperty("type", person.get("type").getAsString());
						item.addProperty("href", pageOf(person));
						item.add("url", course.getAsJsonArray("clips").get(i));
						people.add(item);
					}
				}
				result.add("people", people);
				// the album is the series the unit is part of; the related units share its category
				JsonArray series = new JsonArray(), related = new JsonArray();
				for (JsonElement each : data.getAsJsonArray("albums")) {
					if (each.getAsJsonArray().contains(course.get("id"))) {
						series = each.getAsJsonArray();
					}
				}
				for (JsonElement other : data.getAsJsonArray("courses")) {
					JsonObject item = other.getAsJsonObject();
					if (related.size() < 4 && related(course, item) && !series.contains(item.get("id"))) {
						related.add(albumItem(item));
					}
				}
				result.add("album", albumItems(series));
				result.add("rel", related);
				return result;
			}
		});
		apis.put("/api/getList1/icon", new Api() {
			public JsonElement answer(Call call) {
				JsonObject course = find("courses", call.params.get("id"));
				String[] titles = { "收藏", "分享", "缓存", "字幕", "录音", "完整", "投票" };
				int[] types = course.get("cate").getAsInt() == 1 ? new int[] { 0, 1, 2, 3, 4, 5, 6 } : new int[] { 0, 1, 5, 6 };
				JsonArray result = new JsonArray();
				for (int type : types) {
					JsonObject icon = new JsonObject();
					icon.addProperty("title", titles[type]);
					icon.addProperty("type", type);
					icon.addProperty("more", type == 0 && favourite(call, call.params.get("id"), "") != null ? "1" : "0");
					result.add(icon);
				}
				return result;
			}
		});
		apis.put("/api/opinion", new Api() {
			public JsonElement answer(Call call) {
				List<JsonElement> comments = opinions(call.params.get("id"));
				Collections.sort(comments, new java.util.Comparator<JsonElement>() {
					public int compare(JsonElement a, JsonElement b) {
						return b.getAsJsonObject().get("add_time").getAsString().compareTo(a.getAsJsonObject().get("add_time").getAsString());
					}
				});
				JsonArray result = new JsonArray();
				for (JsonElement comment : comments) {
					result.add(pick(comment.getAsJsonObject(), "username", "avatar", "content", "add_time"));
				}
				return result;
			}
		});
		apis.put("/api/favorites/add", new Api() {
			public JsonElement answer(Call call) {
				if (favourite(call, call.params.get("id"), kind(call)) == null) {
					JsonObject favourite = new JsonObject();
					favourite.addProperty("fid", String.valueOf(++lastFid));
					favourite.addProperty("id", call.params.get("id"));
					favourite.addProperty("type", kind(call));
					favouritesOf(uid(call)).add(favourite);
				}
				throw new Refused(1, "收藏成功"); // a success with its own message
			}
		});
		apis.put("/api/favorites/delete", new Api() {
			public JsonElement answer(Call call) {
				List<JsonObject> favourites = favouritesOf(uid(call));
				if (call.params.containsKey("fid")) {
					// the favourites list deletes by fid, several at once
					final List<String> fids = Arrays.asList(call.params.get("fid").split(","));
					favourites.removeIf(favourite -> fids.contains(favourite.get("fid").getAsString()));
				} else {
					favourites.remove(favourite(call, call.params.get("id"), kind(call)));
				}
				throw new Refused(1, "取消收藏成功"); // a success with its own message
			}
		});
		apis.put("/api/getList1/vote", new Api() {
			public JsonElement answer(Call call) {
				String id = call.params.get("id");
				String vote = uid(call) + "/" + id + "/" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
				if (voted.contains(vote)) {
					throw new Refused(0, "今天已经投过票了");
				}
				voted.add(vote);
				votes.put(id, (votes.containsKey(id) ? votes.get(id) : 0) + 1);
				JsonObject result = new JsonObject();
				result.addProperty("vote", String.valueOf(votes.get(id)));
				return result;
			}
		});
		apis.put("/api/playhits", new Api() {
			public JsonElement answer(Call call) {
				String id = call.params.get("lid");
				hits.put(id, hits(id) + 1);
				return new JsonObject();
			}
		});
	}

	/** The course player, a person's column, the filters and the search of the courses' lists. */
	private void registerCourses() {
		apis.put("/api/getList", new Api() {
			public JsonElement answer(Call call) {
				JsonObject course = find("courses", call.params.get("id"));
				if (course == null) {
					throw new Refused(0, "没有这个课程");
				}
				JsonObject result = courseOf(call, course);
				result.add("introduction", course.has("intro") ? course.get("intro") : course.get("title"));
				JsonObject lesson = lesson(course);
				lesson.add("alt", course.get("title"));
				JsonArray lessons = new JsonArray();
				lessons.add(lesson);
				result.add("lesson", lessons);
				return result;
			}
		});
		apis.put("/api/relevance", new Api() {
			public JsonElement answer(Call call) {
				JsonObject course = find("courses", call.params.get("id"));
				JsonArray result = new JsonArray();
				for (JsonElement other : data.getAsJsonArray("courses")) {
					JsonObject item = other.getAsJsonObject();
					if (related(course, item)) {
						result.add(courseOf(call, item));
					}
				}
				return result;
			}
		});
		apis.put("/api/famous", new Api() {
			public JsonElement answer(Call call) {
				JsonObject person = lib(call.params.get("id"));
				JsonObject result = pick(person, "id", "name", "head", "attribute");
				result.addProperty("url", pageOf(person));
				result.add("dynamic", person.has("is_dynamic") ? person.get("dynamic") : new JsonPrimitive(""));
				result.addProperty("is_collect", favourite(call, call.params.get("id"), "2") == null ? 0 : 1);
				result.add("folder", folders(person));
				return result;
			}
		});
		apis.put("/api/famous/course", new Api() {
			public JsonElement answer(Call call) {
				JsonArray result = new JsonArray();
				for (JsonElement id : folder(call)) {
					result.add(courseOf(call, find("courses", id.getAsString())));
				}
				return result;
			}
		});
		apis.put("/api/apply", new Api() {
			public JsonElement answer(Call call) {
				uid(call);
				JsonObject person = lib(call.params.get("id"));
				JsonObject result = new JsonObject();
				if (person.has("apply")) {
					result.add("url", person.get("pay_url"));
				} else {
					result.addProperty("is_apply", 0);
				}
				return result;
			}
		});
		apis.put("/api/classify", apis.get("/api/classify1"));
		apis.put("/api/lecturer", new Api() {
			public JsonElement answer(Call call) {
				JsonArray result = new JsonArray();
				for (JsonElement lib : data.getAsJsonArray("libs")) {
					if (lib.getAsJsonObject().get("type").getAsString().equals(call.params.get("type"))) {
						result.add(pick(lib.getAsJsonObject(), "id", "name", "head", "type"));
					}
				}
				return result;
			}
		});
		apis.put("/api/List", new Api() {
			public JsonElement answer(Call call) {
				String type = call.params.get("type"), words = call.params.get("keywords");
				List<JsonElement> courses = new ArrayList<JsonElement>();
				for (JsonElement each : data.getAsJsonArray("courses")) {
					JsonObject course = each.getAsJsonObject();
					if ((type == null || course.get("type").getAsString().equals(type)) && inCategory(course.get("c_id"), call.params.get("c_id"))
							&& (words == null || holds(course, words))) {
						courses.add(courseOf(call, course));
					}
				}
				// people are searched for by name, as the search asks with keywords
				JsonArray people = new JsonArray();
				for (JsonElement lib : data.getAsJsonArray("libs")) {
					JsonObject person = lib.getAsJsonObject();
					if (words != null && person.get("type").getAsInt() <= 2 && person.get("name").getAsString().contains(words)) {
						people.add(pick(person, "id", "name", "head", "type"));
					}
				}
				JsonObject result = new JsonObject();
				result.add("course", page(courses, call));
				result.add("lecturer", people);
				result.add("hotwords", data.get("hotwords"));
				return result;
			}
		});
	}

	/** Mine's and 空间's lists: favourites, subscriptions, messages and the search of units and people. */
	private void registerMine() {
		apis.put("/api/favorites/new_ver", new Api() {
			public JsonElement answer(Call call) {
				List<JsonElement> items = new ArrayList<JsonElement>();
				for (JsonObject favourite : favouritesOf(uid(call))) {
					JsonObject course = find("courses", favourite.get("id").getAsString());
					if (favourite.get("type").getAsString().isEmpty() && course.get("cate").getAsString().equals(call.params.get("cate"))) {
						JsonObject item = courseItem(course);
						item.add("fid", favourite.get("fid"));
						items.add(item);
					}
				}
				return page(items, call);
			}
		});
		apis.put("/api/subscribe/each", new Api() {
			public JsonElement answer(Call call) {
				uid(call);
				List<JsonElement> items = new ArrayList<JsonElement>();
				for (String id : subscribed(call, call.params.get("type"))) {
					JsonObject owner = lib(id);
					JsonObject item = pick(owner, "id", "name", "attribute", "m_title", "type");
					item.add("pic", owner.has("m_pic") ? owner.get("m_pic") : owner.get("head"));
					items.add(item);
				}
				return page(items, call);
			}
		});
		apis.put("/api/umsg", new Api() {
			public JsonElement answer(Call call) {
				String uid = uid(call);
				List<JsonElement> items = new ArrayList<JsonElement>();
				for (JsonElement each : messages(uid)) {
					JsonObject message = each.getAsJsonObject();
					JsonObject course = find("courses", message.get("unit").getAsString());
					JsonObject item = pick(message, "r_id", "title", "add_time");
					item.add("id", course.get("id"));
					item.add("cate", course.get("cate"));
					item.add("pic", course.get("pic"));
					item.add("name", course.get("name"));
					item.add("title_course", course.get("title"));
					item.addProperty("read", read.contains(uid + "/" + message.get("r_id").getAsString()) ? "1" : "0");
					items.add(item);
				}
				return page(items, call);
			}
		});
		apis.put("/api/umsg/read", new Api() {
			public JsonElement answer(Call call) {
				read.add(uid(call) + "/" + call.params.get("r_id"));
				return new JsonObject();
			}
		});
		apis.put("/api/umsg/del", new Api() {
			public JsonElement answer(Call call) {
				deleted.add(uid(call) + "/" + call.params.get("r_id"));
				return new JsonObject();
			}
		});
		apis.put("/api/search", new Api() {
			public JsonElement answer(Call call) {
				String words = call.params.get("keywords");
				List<JsonElement> people = new ArrayList<JsonElement>(), courses = new ArrayList<JsonElement>();
				for (JsonElement lib : data.getAsJsonArray("libs")) {
					if (lib.getAsJsonObject().get("name").getAsString().contains(words)) {
						people.add(pick(lib.getAsJsonObject(), "id", "type", "name", "head", "attribute"));
					}
				}
				for (JsonElement each : data.getAsJsonArray("courses")) {
					JsonObject course = each.getAsJsonObject();
					if (holds(course, words)) {
						JsonObject item = courseItem(course);
						item.addProperty("head", "");
						courses.add(item);
					}
				}
				JsonObject result = new JsonObject();
				result.add("lecturer", page(people, call));
				result.add("course", page(courses, call));
				return result;
			}
		});
	}

	/** A user's recorded works: uploaded, listed, shared, sent for review, released, renamed and deleted. */
	private void registerWorks() {
		for (JsonObject work : allWorks()) {
			lastWork = Math.max(lastWork, work.get("id").getAsInt());
		}
		apis.put("/api/ushare", new Api() {
			public JsonElement answer(Call call) {
				List<JsonElement> works = new ArrayList<JsonElement>();
				for (JsonElement work : works(call)) {
					works.add(work);
				}
				works.sort((a, b) -> Long.compare(b.getAsJsonObject().get("rec_time").getAsLong(), a.getAsJsonObject().get("rec_time").getAsLong()));
				return page(works, call);
			}
		});
		apis.put("/api/usershare", new Api() {
			public JsonElement answer(Call call) {
				JsonObject work;
				if (call.params.containsKey("link_id")) {
					work = work(call);
				} else {
					// a new upload: the recording as it was sent, served back under its mp3_url
					byte[] file = call.files.get("file");
					if (file == null) {
						throw new Refused(0, "没有文件");
					}
					JsonArray works = works(call);
					work = new JsonObject();
					for (String field : new String[] { "title", "notes", "rec_time", "time" }) {
						work.addProperty(field, call.params.get(field));
					}
					work.addProperty("id", String.valueOf(++lastWork));
					work.addProperty("mp3_url", "/media/works/" + lastWork + ".amr");
					work.addProperty("status", 0);
					work.addProperty("score", 0);
					work.addProperty("url", "");
					uploads.put(work.get("mp3_url").getAsString(), file);
					works.add(work);
				}
				String type = call.params.get("type");
				if ("1".equals(type) && work.get("url").getAsString().isEmpty()) {
					work.addProperty("url", "/works/" + work.get("id").getAsString() + ".html");
				} else if ("2".equals(type)) {
					work.addProperty("review", 1);
				} else if ("3".equals(type)) {
					if (work.get("status").getAsInt() != 1 || work.get("score").getAsDouble() < 8) {
						throw new Refused(0, "作品未通过审核");
					}
					work.addProperty("released", 1);
				}
				return pick(work, "id", "url");
			}
		});
		apis.put("/api/usershare/edit", new Api() {
			public JsonElement answer(Call call) {
				JsonObject work = work(call);
				work.addProperty("title", call.params.get("title"));
				work.addProperty("notes", call.params.get("notes"));
				return new JsonObject();
			}
		});
		apis.put("/api/usershare/del", new Api() {
			public JsonElement answer(Call call) {
				works(call).remove(work(call));
				return new JsonObject();
			}
		});
	}

	/** The works of the call's user; a call without a login is refused. */
	private JsonArray works(Call call) {
		uid(call);
		JsonObject user = user(call);
		if (!user.has("works")) {
			user.add("works", new JsonArray());
		}
		return user.getAsJsonArray("works");
	}

	/** Every user's works. */
	private List<JsonObject> allWorks() {
		List<JsonObject> works = new ArrayList<JsonObject>();
		for (JsonElement user : data.getAsJsonArray("users")) {
			for (JsonElement work : user.getAsJsonObject().has("works") ? user.getAsJsonObject().getAsJsonArray("works") : new JsonArray()) {
				works.add(work.getAsJsonObject());
			}
		}
		return works;
	}

	/** The work of the call's user that the call names by link_id (or id). */
	private JsonObject work(Call call) {
		String id = call.params.containsKey("link_id") ? call.params.get("link_id") : call.params.get("id");
		for (JsonElement work : works(call)) {
			if (work.getAsJsonObject().get("id").getAsString().equals(id)) {
				return work.getAsJsonObject();
			}
		}
		throw new Refused(0, "没有这个作品");
	}

	/** The messages of the data that a user has not deleted (all of them when logged out). */
	private List<JsonElement> messages(String uid) {
		List<JsonElement> messages = new ArrayList<JsonElement>();
		for (JsonElement message : data.getAsJsonArray("messages")) {
			if (!deleted.contains(uid + "/" + message.getAsJsonObject().get("r_id").getAsString())) {
				messages.add(message);
			}
		}
		return messages;
	}

	/** Whether the user of a call has messages not yet read (when logged out: any at all). */
	private boolean unread(Call call) {
		JsonObject user = user(call);
		String uid = user == null ? "" : user.get("uid").getAsString();
		for (JsonElement message : messages(uid)) {
			if (!read.contains(uid + "/" + message.getAsJsonObject().get("r_id").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A course as the course player and its lists read it, with the people of its name: lecturers
	 * of a course, authors of a work.
	 */
	private JsonObject courseOf(Call call, JsonObject course) {
		JsonObject result = pick(course, "title", "c_id", "pic", "type", "is_expense");
		result.addProperty("id", course.get("id").getAsString());
		result.add("sub_title", course.get("name"));
		boolean work = course.get("type").getAsInt() == 2;
		result.addProperty("is_collect", favourite(call, course.get("id").getAsString(), work ? "3" : "1") == null ? 0 : 1);
		JsonArray people = new JsonArray();
		for (JsonElement lib : data.getAsJsonArray("libs")) {
			if (lib.getAsJsonObject().get("name").equals(course.get("name"))) {
				JsonObject person = pick(lib.getAsJsonObject(), "id", "name", "head");
				person.addProperty("type", work ? "2" : "1");
				people.add(person);
			}
		}
		result.add("people", people);
		return result;
	}

	/** A unit's comments: those of the data (the reviewed ones). */
	private List<JsonElement> opinions(String unit) {
		List<JsonElement> comments = new ArrayList<JsonElement>();
		for (JsonElement comment : data.getAsJsonArray("opinions")) {
			if (comment.getAsJsonObject().get("unit").getAsString().equals(unit)) {
				comments.add(comment);
			}
		}
		return comments;
	}

	private List<JsonObject> favouritesOf(String uid) {
		List<JsonObject> list = favourites.get(uid);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<JsonObject>());
			favourites.put(uid, list);
		}
		return list;
	}

	/**
	 * The favourite of the call's user that marks the id as a thing of the type (1 course, 2
	 * person, 3 works, "" a unit), or null (also when logged out).
	 */
	private JsonObject favourite(Call call, String id, String type) {
		JsonObject user = user(call);
		for (JsonObject favourite : user == null ? new ArrayList<JsonObject>() : favouritesOf(user.get("uid").getAsString())) {
			if (favourite.get("id").getAsString().equals(id) && favourite.get("type").getAsString().equals(type)) {
				return favourite;
			}
		}
		return null;
	}

	/** Whether another course is of the same type and category as a course. */
	private static boolean related(JsonObject course, JsonObject other) {
		return other.get("type").equals(course.get("type")) && other.get("c_id").equals(course.get("c_id"))
				&& !other.get("id").equals(course.get("id"));
	}

	/** Whether a course's title or its people's name holds the words. */
	private static boolean holds(JsonObject course, String words) {
		return course.get("title").getAsString().contains(words) || course.get("name").getAsString().contains(words);
	}

	/** A person's folders, each with the count of its courses. */
	private static JsonArray folders(JsonObject person) {
		JsonArray folders = new JsonArray();
		for (JsonElement folder : person.has("folder") ? person.getAsJsonArray("folder") : new JsonArray()) {
			JsonObject item = pick(folder.getAsJsonObject(), "c_id", "c_title");
			item.addProperty("count", folder.getAsJsonObject().getAsJsonArray("items").size());
			folders.add(item);
		}
		return folders;
	}

	/** The course ids of the folder that a call names by the person's id and the folder's c_id. */
	private JsonArray folder(Call call) {
		JsonObject person = lib(call.params.get("id"));
		for (JsonElement folder : person.has("folder") ? person.getAsJsonArray("folder") : new JsonArray()) {
			if (folder.getAsJsonObject().get("c_id").getAsString().equals(call.params.get("c_id"))) {
				return folder.getAsJsonObject().getAsJsonArray("items");
			}
		}
		throw new Refused(0, "没有这个专辑");
	}

	/** The type of favourite that a call names; the unit pages name none. */
	private static String kind(Call call) {
		return call.params.containsKey("type") ? call.params.get("type") : "";
	}

	/** A course's one lesson: a tone under media/audio/ for an audio course, else placeholder video bytes. */
	private static JsonObject lesson(JsonObject course) {
		String id = course.get("id").getAsString();
		JsonObject lesson = new JsonObject();
		lesson.add("subtitle", course.has("subtitle") ? course.get("subtitle") : course.get("title"));
		lesson.addProperty("number", 1);
		lesson.addProperty("url", course.get("cate").getAsInt() == 1 ? "/media/audio/" + id + ".wav" : "/media/video/" + id + ".mp4");
		lesson.addProperty("align", 2);
		lesson.addProperty("is_toll", 0);
		lesson.addProperty("expense", 0);
		return lesson;
	}

	private JsonArray albumItems(JsonArray ids) {
		JsonArray items = new JsonArray();
		for (JsonElement id : ids) {
			items.add(albumItem(find("courses", id.getAsString())));
		}
		return items;
	}

	/** A course as the lists name it. */
	private static JsonObject courseItem(JsonObject course) {
		return pick(course, "id", "title", "name", "pic", "cate", "url", "attribute");
	}

	/** The web page of a person, showcase or topic (see famousPage). */
	private static String pageOf(JsonObject lib) {
		return "/famous/" + lib.get("id").getAsString() + ".html";
	}

	private static JsonObject albumItem(JsonObject course) {
		return pick(course, "id", "title", "cate", "pic", "name", "url");
	}

	/** The uid of the signed-in user of a call; a call without one is refused. */
	private String uid(Call call) {
		JsonObject user = user(call);
		if (user == null) {
			throw new Refused(2, "请先登录");
		}
		return user.get("uid").getAsString();
	}

	/** The ids that the user of the call subscribes to, of a type (1 channel, 2 topic); none when logged out. */
	private List<String> subscribed(Call call, String type) {
		JsonObject user = user(call);
		if (user == null) {
			return new ArrayList<String>();
		}
		String key = user.get("uid").getAsString() + "/" + type;
		List<String> ids = subscriptions.get(key);
		if (ids == null) {
			ids = Collections.synchronizedList(new ArrayList<String>());
			subscriptions.put(key, ids);
		}
		return ids;
	}

	/** An item of a list of the data by its id, or null. */
	private JsonObject find(String list, String id) {
		for (JsonElement item : data.getAsJsonArray(list)) {
			if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	/** A person, showcase or topic by its id; an unknown one is refused. */
	private JsonObject lib(String id) {
		JsonObject lib = find("libs", id);
		if (lib == null) {
			throw new Refused(0, "没有找到");
		}
		return lib;
	}

	/** The courses of the given ids, as the unit lists of the detail pages name them. */
	private JsonArray units(JsonArray ids) {
		JsonArray units = new JsonArray();
		for (JsonElement id : ids) {
			units.add(pick(find("courses", id.getAsString()), "id", "title", "cate", "pic", "url", "is_expense"));
		}
		return units;
	}

	private static JsonObject pick(JsonObject from, String... fields) {
		JsonObject copy = new JsonObject();
		for (String field : fields) {
			if (from.has(field)) {
				copy.add(field, from.get(field));
			}
		}
		return copy;
	}

	/** Category "0" (or "", or none) is every category. */
	private static boolean inCategory(JsonElement category, String wanted) {
		return wanted == null || wanted.isEmpty() || "0".equals(wanted) || (category != null && category.getAsString().equals(wanted));
	}

	/** The page that the call asks for, by page (from 1) and pagesize. */
	private static JsonArray page(List<JsonElement> items, Call call) {
		int page = Integer.parseInt(call.params.containsKey("page") ? call.params.get("page") : "1");
		int size = Integer.parseInt(call.params.containsKey("pagesize") ? call.params.get("pagesize") : "10");
		JsonArray result = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
			result.add(items.get(i));
		}
		return result;
	}

	/** Opens a session for the user: uid and token. */
	private JsonObject session(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		JsonObject result = new JsonObject();
		result.add("uid", user.get("uid"));
		result.addProperty("token", token);
		return result;
	}

	private void checkCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			throw new Refused(0, "验证码错误");
		}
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

	/** A refusal: another code than 1, with a message (or code 1 for a success with its own message). */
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
		// no kept-alive connections: the app's clients keep theirs across a stop and a new start
		exchange.getResponseHeaders().set("Connection", "close");
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
				headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = headers.get("content-type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			} else if (type.startsWith("multipart/")) {
				parseMultipart(body, params, files);
			}
			boolean secure = exchange instanceof com.sun.net.httpserver.HttpsExchange;
			Call call = new Call(path, headers, params, files, secure);
			calls.add(call);
			String host = headers.get("host");
			String base = (secure ? "https://" : "http://")
					+ (host == null ? "127.0.0.1" : host);
			byte[] upload = uploads.get(path);
			if (upload != null) {
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, upload.length);
				exchange.getResponseBody().write(upload);
				return;
			}
			if (path.matches("/(famous|works)/\\d+\\.html")) {
				// a person's, showcase's or topic's page, from the template media/famous.html; a work's share page
				String id = path.replaceAll("\\D", "");
				sendPage(exchange, path.startsWith("/famous/") ? famousPage(id) : workPage(id));
				return;
			}
			if (path.startsWith("/media/") || path.startsWith("/activity/")) {
				// the web pages that the app names (activity/20.html, ...) are files under media/
				sendFile(exchange, new File(DIR, path.startsWith("/media/") ? path.substring(1) : "media" + path), headers.get("range"));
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
				&& element.getAsString().matches("/(media|famous|activity|works)/.*")) {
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

	/**
	 * A multipart/form-data body: text fields into params, files into files. The boundary is read
	 * from the body's first line, as a Content-Type header may come without it.
	 */
	private static void parseMultipart(byte[] body, Map<String, String> params, Map<String, byte[]> files)
			throws UnsupportedEncodingException {
		String text = new String(body, "ISO-8859-1");
		int end = text.indexOf("\r\n");
		if (!text.startsWith("--") || end < 0) {
			return;
		}
		String boundary = "\r\n" + text.substring(0, end);
		for (String part : ("\r\n" + text).split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (split < 0 || !name.find() || name.start() > split) {
				continue;
			}
			byte[] content = part.substring(split + 4).getBytes("ISO-8859-1");
			if (part.substring(0, split).contains("filename=")) {
				files.put(name.group(1), content);
			} else {
				params.put(name.group(1), new String(content, "UTF-8"));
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

	/** An HTML page, or 404 where there is none. */
	private static void sendPage(HttpExchange exchange, String page) throws IOException {
		if (page == null) {
			send(exchange, 404, refusal(404, "没有这个页面"));
			return;
		}
		byte[] bytes = page.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** The page of a person, showcase or topic, or null. */
	private String famousPage(String id) throws IOException {
		JsonObject lib = find("libs", id);
		if (lib == null) {
			return null;
		}
		String page = new String(Files.readAllBytes(new File(DIR, "media/famous.html").toPath()), "UTF-8");
		for (String field : new String[] { "name", "head", "attribute" }) {
			page = page.replace("{" + field + "}", lib.get(field).getAsString());
		}
		return page;
	}

	/** The share page of a work: its title, notes and recording; or null. */
	private String workPage(String id) {
		for (JsonObject work : allWorks()) {
			if (work.get("id").getAsString().equals(id)) {
				return "<html><body><h1>" + work.get("title").getAsString() + "</h1><p>" + work.get("notes").getAsString()
						+ "</p><audio controls src=\"" + work.get("mp3_url").getAsString() + "\"></audio></body></html>";
			}
		}
		return null;
	}

	/** Sends a file, or with a Range from an offset within it ("bytes=N-"), the rest of it from there as 206. */
	private void sendFile(HttpExchange exchange, File file, String range) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(DIR.getCanonicalPath())) {
			send(exchange, 404, refusal(404, "没有这个文件"));
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		byte[] bytes = Files.readAllBytes(file.toPath());
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : -1;
		if (from >= 0 && from < bytes.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
			exchange.sendResponseHeaders(206, bytes.length - from);
		} else {
			from = 0;
			exchange.sendResponseHeaders(200, bytes.length);
		}
		OutputStream out = exchange.getResponseBody();
		for (int at = from; at < bytes.length; at += 1024) {
			out.write(bytes, at, Math.min(1024, bytes.length - at));
			if (pace > 0) {
				out.flush();
				try {
					Thread.sleep(1000L * 1024 / pace);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		out.close();
	}

	/** Serves the media files at this many bytes a second, as a slow network would (0: at once). */
	public void pace(int bytesPerSecond) {
		pace = bytesPerSecond;
	}
}
