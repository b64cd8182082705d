/*
 * Stand-in for the app's backend service (not that service): the state of users, photo groups,
 * comments, gifts, messages, letters, orders and withdrawals, kept in memory, and the answer of
 * every /m/... path the app calls, computed from earlier requests. StubServer does the HTTP.
 */
package com.welranex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Backend {
	static final int KISS = 2, FEED_PAGE = 10, USER_PAGE = 8, PAGE = 20, RANK_PAGE = 30;

	static class User {
		int id, balance, income, searches;
		String name, img, bgImg, sex = "u", sign = "", cityName = "";
		Set<Integer> follows = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>(), gifted = new HashSet<>();
		Map<Integer, Integer> contributors = new HashMap<>();
	}

	static class Photo {
		int id, fee;
		String img;
	}

	static class Group {
		int id, uid, commentNum, income;
		long time;
		String desc;
		List<Photo> photos = new ArrayList<>();
		Set<Integer> likers = new HashSet<>();
	}

	static class Comment {
		int cid, tid, pid, gid, uid, ctype, replyUid;
		Integer x, y;
		String content;
		long time;
	}

	/** A notice for a group's owner; ctype 0 comment, 1 gift, 2 kiss. */
	static class Message {
		int id, owner, from, gid, pid, cid, tid, ctype;
		String content;
		long time;
		boolean read;
	}

	static class Letter {
		int id, from, to, giftId;
		String content;
		long time;
		boolean read;
	}

	static class Record {
		int uid, from, price;
		String name, status;
		long time;
	}

	/** A refusal: answered as [0, message, "{}"]. */
	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final JsonObject cfg;
	volatile boolean payOn;
	private String base;
	private long clock;
	private int nextId = 1;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, User> logins = new HashMap<>();
	private final List<Group> groups = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final List<Letter> letters = new ArrayList<>();
	private final List<Record> incomes = new ArrayList<>(), withdrawals = new ArrayList<>();
	private final Map<String, int[]> orders = new HashMap<>(); // order -> {uid, coins, paid}
	private final Set<String> unlocked = new HashSet<>(); // "uid:groupId" after a kiss
	private final Map<Integer, byte[]> images = new HashMap<>();
	private final List<String> reports = new ArrayList<>(); // "reporter>reported types content"

	Backend(JsonObject cfg) {
		this.cfg = cfg;
		payOn = cfg.get("payOn").getAsBoolean();
	}

	synchronized User user(int id) {
		return users.get(id);
	}

	synchronized List<String> points() {
		List<String> r = new ArrayList<>();
		for (Comment c : comments) {
			r.add(c.x + "," + c.y);
		}
		return r;
	}

	synchronized List<String> reports() {
		return new ArrayList<>(reports);
	}

	/** Bytes for a GET: an uploaded image (/img/N.jpg) or the configured upgrade file. */
	synchronized byte[] file(String path) throws IOException {
		if (path.startsWith("/img/")) {
			return images.get(num(path.substring(5).replace(".jpg", "")));
		}
		File apk = new File(cfg.getAsJsonObject("upgrade").get("file").getAsString());
		return path.equals("/download/" + apk.getName()) && apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
	}

	/** The whole answer body for a POST, or null for an unknown path. */
	synchronized String handle(String path, Map<String, String> f, Map<String, byte[]> files, String base) {
		this.base = base;
		User me = users.get(num(f.get("uid")));
		try {
			Object payload = answer(path, f, files, me);
			if (payload == null) {
				return null;
			}
			return payload instanceof Object[] ? reply(1, (String) ((Object[]) payload)[0], ((Object[]) payload)[1])
					: reply(1, "ok", payload);
		} catch (Refused r) {
			return reply(0, r.getMessage(), m());
		}
	}

	private String reply(int code, String message, Object payload) {
		return gson.toJson(Arrays.asList(code, message, gson.toJson(payload)));
	}

	/** The payload of a success, or {message, payload} where the app reads the message. */
	private Object answer(String path, Map<String, String> f, Map<String, byte[]> files, User me) {
		switch (path.replaceFirst("^/+", "/")) {
			case "/m/exlogin": {
				if (f.get("openid") == null) {
					throw new Refused("登录信息不全");
				}
				String key = f.get("source") + ":" + f.get("openid");
				User u = logins.get(key);
				if (u == null) {
					u = new User();
					u.id = nextId++;
					u.name = or(f.get("name"), "用户" + u.id);
					u.img = f.get("thumbUrl");
					u.sex = or(f.get("sex"), "u");
					u.cityName = or(f.get("city"), "");
					users.put(u.id, u);
					logins.put(key, u);
				}
				return m("id", u.id, "name", u.name, "img", url(u.img));
			}
			case "/m/iosroundlogin":
				return new Object[]{payOn ? "0" : "1", m()};
			case "/m/userinfo": {
				User u = user(f.get("fuid"), me);
				Map<String, Object> r = m("id", u.id, "img", url(u.img), "name", u.name, "bgImg", url(u.bgImg),
						"sign", u.sign, "type", relation(me, u), "model", !groupsOf(u).isEmpty(),
						"fansNum", fans(u).size(), "concernNum", u.follows.size(),
						"dynamics", String.valueOf(sum(u.contributors.values())), "cityName", u.cityName, "sex", u.sex);
				if (u == me) {
					r.put("balance", u.balance);
					r.put("income", u.income);
				}
				return r;
			}
			case "/m/updateuser": {
				User u = need(me);
				u.name = or(f.get("username"), u.name);
				u.sex = or(f.get("sex"), u.sex);
				u.sign = or(f.get("signature"), u.sign);
				if (f.get("areaId") != null) {
					u.cityName = cityOf(num(f.get("areaId")));
				}
				return m();
			}
			case "/m/updateuserbgimg":
				need(me).bgImg = store(files.get("file"));
				return m();
			case "/m/updateuseravatar":
				need(me).img = store(files.get("file"));
				return m();
			case "/m/uploadphoto": {
				need(me);
				if (files.get("file0") == null) {
					throw new Refused("请选择图片");
				}
				Group g = new Group();
				g.id = nextId++;
				g.uid = me.id;
				g.time = now();
				g.desc = or(f.get("desc"), "");
				String[] fees = or(f.get("fees"), "").split(",");
				for (int i = 0; files.containsKey("file" + i); i++) {
					Photo p = new Photo();
					p.id = nextId++;
					p.img = store(files.get("file" + i));
					p.fee = i < fees.length && "1".equals(fees[i]) ? 1 : 0;
					g.photos.add(p);
				}
				groups.add(g);
				return groupJson(g, me);
			}
			case "/m/refresh": {
				// op 0: every group newer than the top marker; op 1: a page older than the bottom one.
				boolean marked = f.get("refreshtime") != null || f.get("groupId") != null, newer = !"1".equals(f.get("op"));
				List<Group> page = new ArrayList<>();
				for (Group g : newestFirst(groups)) {
					int c = g.time != lnum(f.get("refreshtime")) ? Long.compare(g.time, lnum(f.get("refreshtime")))
							: Integer.compare(g.id, num(f.get("groupId")));
					if (!marked || (newer ? c > 0 : c < 0)) {
						page.add(g);
					}
				}
				if (!(marked && newer)) {
					page = first(page, 0, FEED_PAGE);
				}
				return m("refreshTime", now(), "groups", groupsJson(page, me));
			}
			case "/m/getuserphotogroup": {
				// A time cursor asks for newer groups when start is 0 (a refresh), otherwise for a page
				// of older ones.
				User u = user(f.get("fuid"), me);
				String op = or(f.get("op"), "0"), ts = f.get("time");
				List<Group> all = new ArrayList<>(), page = new ArrayList<>();
				for (Group g : newestFirst(groups)) {
					if (op.equals("0") ? g.uid == u.id
							: op.equals("1") ? g.likers.contains(u.id) : op.equals("2") && u.gifted.contains(g.id)) {
						all.add(g);
					}
				}
				boolean newer = ts != null && num(f.get("start")) == 0;
				for (Group g : all) {
					if (ts == null || (newer ? g.time > lnum(ts) : g.time < lnum(ts))) {
						page.add(g);
					}
				}
				return m("refreshTime", now(), "groups", groupsJson(newer ? page : first(page, 0, USER_PAGE), me));
			}
			case "/m/likephotogroup":
				// One like per user and group; the group is then listed among the user's liked posts.
				if (!group(num(f.get("pgid"))).likers.add(need(me).id)) {
					throw new Refused("已经赞过了");
				}
				return m();
			case "/m/delphotogroup": {
				Group g = group(num(f.get("pgid")));
				if (g.uid != need(me).id) {
					throw new Refused("只能删除自己的组图");
				}
				groups.remove(g);
				return m();
			}
			case "/m/photocomment": {
				Group g = group(num(f.get("pgid")));
				List<Object> pcs = new ArrayList<>();
				int total = 0;
				for (Comment c : comments) {
					if (c.gid == g.id) {
						total++;
						if (c.cid > num(f.get("cid")) && pcs.size() < PAGE) {
							User u = users.get(c.uid), r = users.get(c.replyUid);
							pcs.add(m("tid", c.tid, "pid", c.pid, "cid", c.cid, "ctype", c.ctype, "uid", c.uid,
									"uname", u.name, "userPic", url(u.img), "content", c.content, "time", c.time,
									"replyUid", r == null ? null : r.id, "replyUname", r == null ? null : r.name));
						}
					}
				}
				return m("totalNum", total, "pcs", pcs);
			}
			case "/m/addcomment": {
				need(me);
				int pid = num(f.get("pid")), rcid = num(f.get("rcid"));
				if (or(f.get("content"), "").trim().isEmpty()) {
					throw new Refused("评论内容不能为空");
				}
				Comment parent = null;
				for (Comment c : comments) {
					parent = c.cid == rcid ? c : parent;
				}
				if (rcid != 0 && parent == null) {
					throw new Refused("评论不存在");
				}
				Comment c = comment(groupOfPhoto(pid), me, pid, 0, f.get("content"));
				c.x = f.get("x") == null ? null : num(f.get("x"));
				c.y = f.get("y") == null ? null : num(f.get("y"));
				if (parent != null) {
					c.tid = parent.tid;
					c.replyUid = parent.uid;
				}
				return m("id", c.cid, "x", c.x, "y", c.y);
			}
			case "/m/allgift":
				return m("list", cfg.get("gifts"));
			case "/m/giftgiven": {
				JsonObject gift = gift(num(f.get("id")));
				User to = user(f.get("fuid"), null);
				if (to == need(me)) {
					throw new Refused("不能给自己送礼物");
				}
				int total = give(me, to, gift, num(f.get("num")), "余额不足");
				if (f.get("pid") != null) {
					Group g = groupOfPhoto(num(f.get("pid")));
					boolean kiss = gift.get("id").getAsInt() == KISS;
					g.income += total;
					me.gifted.add(g.id);
					if (kiss) {
						unlocked.add(me.id + ":" + g.id);
					}
					comment(g, me, num(f.get("pid")), gift.get("id").getAsInt(),
							kiss ? "给图主献吻" : "给图主送" + gift.get("name").getAsString());
				}
				return m();
			}
			case "/m/ranklist":
			case "/m/ranklistdetail": {
				User u = user(f.get("fuid"), me);
				List<Map.Entry<Integer, Integer>> rank = new ArrayList<>(u.contributors.entrySet());
				rank.sort((a, b) -> b.getValue() - a.getValue());
				List<Object> list = new ArrayList<>();
				boolean detail = path.endsWith("detail");
				for (Map.Entry<Integer, Integer> e : detail ? first(rank, num(f.get("start")) * RANK_PAGE, RANK_PAGE) : first(rank, 0, 3)) {
					User c = users.get(e.getKey());
					list.add(detail ? m("id", c.id, "img", url(c.img), "name", c.name, "value", e.getValue()) : url(c.img));
				}
				return m("list", list);
			}
			case "/m/userop": {
				User u = user(f.get("fuid"), null);
				if (u == need(me)) {
					throw new Refused("不能对自己操作");
				}
				switch (num(f.get("action"))) {
					case 0: me.follows.remove(u.id); break;
					case 1: me.follows.add(u.id); break;
					case 2: me.blacklist.add(u.id); me.follows.remove(u.id); break;
					case 3: me.blacklist.remove(u.id); break;
					default: throw new Refused("未知操作");
				}
				return m();
			}
			case "/m/fans":
			case "/m/focus":
			case "/m/blacklist": {
				// A blacklist is only ever the caller's own.
				User u = path.endsWith("blacklist") ? need(me) : user(f.get("fuid"), me);
				List<Object> list = new ArrayList<>();
				for (User v : path.endsWith("fans") ? fans(u) : usersOf(path.endsWith("focus") ? u.follows : u.blacklist)) {
					list.add(m("uid", v.id, "img", url(v.img), "name", v.name, "sign", v.sign, "type", relation(me, v)));
				}
				return m("list", list);
			}
			case "/m/report":
				reports.add(need(me).id + ">" + user(f.get("fuid"), null).id + " " + or(f.get("types"), "") + " " + or(f.get("content"), ""));
				return m();
			case "/m/searchuser": {
				List<Object> list = new ArrayList<>();
				String key = or(f.get("key"), "").trim();
				for (User u : users.values()) {
					if (!key.isEmpty() && u.name.contains(key) && list.size() < PAGE) {
						list.add(m("uid", u.id, "img", url(u.img), "name", u.name, "fans", String.valueOf(fans(u).size())));
					}
				}
				return m("list", list, "token", f.get("token"));
			}
			case "/m/hsuserlog":
				user(f.get("fuid"), null).searches++;
				return m();
			case "/m/hsuser": {
				List<User> hot = new ArrayList<>();
				for (User u : users.values()) {
					if (u.searches > 0) {
						hot.add(u);
					}
				}
				hot.sort((a, b) -> b.searches - a.searches);
				List<Object> list = new ArrayList<>();
				for (User u : first(hot, 0, USER_PAGE)) {
					list.add(m("uid", u.id, "name", u.name));
				}
				return m("title", "热门搜索", "list", list);
			}
			case "/m/recommenduser": {
				List<Object> list = new ArrayList<>();
				Set<Integer> seen = new HashSet<>();
				for (Group g : newestFirst(groups)) {
					if (seen.add(g.uid)) {
						User u = users.get(g.uid);
						list.add(m("userId", u.id, "user_name", u.name, "photo_url", photoJson(g.photos.get(0), false).get("url")));
					}
				}
				return m("list", list);
			}
			case "/m/historymessage": {
				need(me);
				long ltime = f.get("ltime") == null ? Long.MAX_VALUE : lnum(f.get("ltime"));
				int mid = f.get("mid") == null ? 0 : num(f.get("mid"));
				List<Object> list = new ArrayList<>();
				for (Message x : newestFirst(messages)) {
					if (x.owner == me.id && (x.time < ltime || (x.time == ltime && x.id < mid)) && list.size() < PAGE) {
						User from = users.get(x.from);
						Group g = find(x.gid);
						list.add(m("msgIg", x.id, "type", 0, "status", x.read ? 1 : 0, "time", x.time, "content", x.content,
								"fromUserName", from.name, "fromUserAvatar", url(from.img),
								"commentGroup", m("group", g == null ? null : groupJson(g, me), "photoId", x.pid,
										"commentId", x.cid, "threadId", x.tid, "ctype", x.ctype)));
					}
					x.read |= x.owner == me.id;
				}
				return m("list", list);
			}
			case "/m/messagecount": {
				int n = 0;
				for (Message x : messages) {
					n += x.owner == need(me).id && !x.read ? 1 : 0;
				}
				return n;
			}
			case "/m/privatelettercount": {
				int n = 0;
				for (Letter l : letters) {
					n += l.to == need(me).id && !l.read ? 1 : 0;
				}
				return n;
			}
			case "/m/privateletterlist": {
				// One row per contact (plsId is the contact's id), latest letter first.
				Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
				for (Letter l : newestFirst(letters)) {
					int other = l.from == need(me).id ? l.to : l.to == me.id ? l.from : 0;
					if (other != 0 && !rows.containsKey(other)) {
						User o = users.get(other);
						rows.put(other, m("plsId", o.id, "userId", o.id, "fromUserAvatar", url(o.img), "fromUserName", o.name,
								"content", l.giftId > 0 ? "[" + gift(l.giftId).get("name").getAsString() + "]" : l.content,
								"time", l.time, "unreadNum", 0));
					}
					if (other != 0 && l.to == me.id && !l.read) {
						rows.get(other).put("unreadNum", (Integer) rows.get(other).get("unreadNum") + 1);
					}
				}
				List<Object> list = new ArrayList<>(rows.values());
				int at = new ArrayList<>(rows.keySet()).indexOf(num(f.get("plsid")));
				return m("list", first(list, at + 1, PAGE));
			}
			case "/m/privateletterdetail": {
				// op 1: letters after plid, oldest first; op 0: a page before plid (or time), newest first.
				User o = user(f.get("fuid"), null);
				int plid = num(f.get("plid"));
				long time = f.get("time") == null ? Long.MAX_VALUE : lnum(f.get("time"));
				boolean after = "1".equals(f.get("op"));
				List<Object> list = new ArrayList<>();
				for (Letter l : after ? letters : newestFirst(letters)) {
					boolean ours = (l.from == need(me).id && l.to == o.id) || (l.from == o.id && l.to == me.id);
					boolean in = after ? l.id > plid : plid > 0 ? l.id < plid : l.time <= time;
					if (ours && in && (after || list.size() < PAGE)) {
						list.add(m("plid", l.id, "content", l.content, "time", l.time, "toMe", l.to == me.id, "giftId", l.giftId));
					}
					l.read |= ours && l.to == me.id;
				}
				return m("fromUserAvatar", url(o.img), "privateLetterOn", !o.blacklist.contains(me.id), "list", list);
			}
			case "/m/postprivateletter": {
				User to = user(f.get("tuid"), null);
				if (to == need(me)) {
					throw new Refused("不能给自己发私信");
				}
				if (to.blacklist.contains(me.id)) {
					throw new Refused("对方不接收你的私信");
				}
				Letter l = new Letter();
				if (f.get("gid") != null) {
					JsonObject gift = gift(num(f.get("gid")));
					give(me, to, gift, 1, "你的美豆不足");
					l.giftId = gift.get("id").getAsInt();
					l.content = gift.get("name").getAsString();
				} else if (or(f.get("content"), "").trim().isEmpty()) {
					throw new Refused("内容不能为空");
				} else {
					l.content = f.get("content");
				}
				l.id = nextId++;
				l.from = me.id;
				l.to = to.id;
				l.time = now();
				letters.add(l);
				return m();
			}
			case "/m/cashinpage": {
				JsonObject r = cfg.getAsJsonObject("cashIn").deepCopy();
				r.addProperty("balance", need(me).balance);
				return r;
			}
			case "/m/createorder": {
				int coins = -1;
				for (JsonElement p : cfg.getAsJsonObject("cashIn").getAsJsonArray("prices")) {
					JsonObject o = p.getAsJsonObject();
					coins = o.get("id").getAsInt() == num(f.get("pid")) ? o.get("num").getAsInt() + o.get("extra_num").getAsInt() : coins;
				}
				if (coins < 0) {
					throw new Refused("充值档位不存在");
				}
				String order = "order-" + nextId++ + "-" + need(me).id;
				orders.put(order, new int[]{me.id, coins, 0});
				return new Object[]{order, m()};
			}
			case "/m/alipaynotify": {
				// Billing reports an order paid: its coins reach the balance once.
				int[] o = orders.get(f.get("order"));
				if (o == null) {
					throw new Refused("订单不存在");
				}
				if (o[2] == 0) {
					o[2] = 1;
					users.get(o[0]).balance += o[1];
				}
				return m();
			}
			case "/m/userincome": {
				// income: all ever earned (User.income is what is left to withdraw); balance: the coins.
				List<Object> list = new ArrayList<>();
				int earned = 0;
				for (Record r : newestFirst(incomes)) {
					if (r.uid == need(me).id) {
						earned += r.price;
						User from = users.get(r.from);
						list.add(m("id", r.from, "name", from.name, "img", url(from.img), "uid", from.id, "price", r.price,
								"unit", cfg.getAsJsonObject("cashIn").get("unit").getAsString(), "time", format("yyyy-MM-dd", r.time)));
					}
				}
				return m("income", earned, "balance", me.balance, "list", list);
			}
			case "/m/cashoutpage": {
				JsonObject r = cfg.getAsJsonObject("cashOut").deepCopy();
				r.addProperty("price", String.valueOf(need(me).income));
				return r;
			}
			case "/m/applywithdraw": {
				int price = num(f.get("price")), min = cfg.getAsJsonObject("cashOut").get("minPrice").getAsInt();
				if (price < min) {
					throw new Refused("提现金额不能少于" + min);
				}
				if (price > need(me).income) {
					throw new Refused("可提现余额不足");
				}
				if (or(f.get("account"), "").isEmpty()) {
					throw new Refused("请填写提现账号");
				}
				me.income -= price;
				Record r = new Record();
				r.uid = me.id;
				r.price = price;
				r.status = "审核中";
				r.time = now();
				withdrawals.add(r);
				return m();
			}
			case "/m/cashouthistory": {
				List<Object> list = new ArrayList<>();
				for (Record r : newestFirst(withdrawals)) {
					if (r.uid == need(me).id) {
						list.add(m("price", String.valueOf(r.price), "time", format("yyyy-MM-dd HH:mm", r.time), "status", r.status));
					}
				}
				return m("list", first(list, num(f.get("start")) * PAGE, PAGE));
			}
			case "/m/address":
				return m("list", cfg.get("areas"));
			case "/m/appupgrade": {
				JsonObject u = cfg.getAsJsonObject("upgrade");
				if (num(f.get("version")) >= u.get("curVersion").getAsInt()) {
					return m();
				}
				return m("upgrade", m("curVersion", u.get("curVersion"), "url", base + "/download/" + new File(u.get("file").getAsString()).getName(),
						"forceUpgrade", u.get("forceUpgrade"), "releaseNote", u.get("releaseNote")));
			}
			default:
				return null;
		}
	}

	/** Moves price*num coins from the giver's balance to the receiver's income and ranking. */
	private int give(User from, User to, JsonObject gift, int num, String shortMessage) {
		int total = gift.get("price").getAsInt() * num;
		if (num <= 0) {
			throw new Refused("数量不正确");
		}
		if (from.balance < total) {
			throw new Refused(shortMessage);
		}
		from.balance -= total;
		to.income += total;
		to.contributors.merge(from.id, total, Integer::sum);
		Record r = new Record();
		r.uid = to.id;
		r.from = from.id;
		r.price = total;
		r.time = now();
		incomes.add(r);
		return total;
	}

	/** Adds a comment on a group and a message for its owner (unless the owner wrote it). */
	private Comment comment(Group g, User from, int pid, int ctype, String content) {
		Comment c = new Comment();
		c.cid = c.tid = nextId++;
		c.gid = g.id;
		c.pid = pid;
		c.uid = from.id;
		c.ctype = ctype;
		c.content = content;
		c.time = now();
		comments.add(c);
		g.commentNum++;
		if (from.id != g.uid) {
			Message x = new Message();
			x.id = nextId++;
			x.owner = g.uid;
			x.from = from.id;
			x.gid = g.id;
			x.pid = pid;
			x.cid = c.cid;
			x.tid = c.tid;
			x.ctype = ctype == 0 ? 0 : ctype == KISS ? 2 : 1;
			x.content = content;
			x.time = c.time;
			messages.add(x);
		}
		return c;
	}

	private List<Object> groupsJson(List<Group> list, User viewer) {
		List<Object> r = new ArrayList<>();
		for (Group g : list) {
			r.add(groupJson(g, viewer));
		}
		return r;
	}

	/** The owner and a viewer who kissed the group see its paid photos unlocked (fee 0). */
	private Map<String, Object> groupJson(Group g, User viewer) {
		User o = users.get(g.uid);
		boolean open = viewer != null && (viewer.id == g.uid || unlocked.contains(viewer.id + ":" + g.id));
		List<Object> photos = new ArrayList<>();
		for (Photo p : g.photos) {
			photos.add(photoJson(p, open));
		}
		return m("id", g.id, "uid", g.uid, "time", g.time, "img", url(o.img), "name", o.name, "cityName", o.cityName,
				"desc", g.desc, "likeNum", g.likers.size(), "commentNum", g.commentNum, "income", g.income, "model", true, "photos", photos);
	}

	private Map<String, Object> photoJson(Photo p, boolean open) {
		String s = url(p.img), locked = p.fee == 1 && !open ? s + "?locked=1" : s;
		return m("id", p.id, "url", locked, "burl", locked, "surl", s, "sburl", s, "fee", open ? 0 : p.fee);
	}

	private String store(byte[] image) {
		if (image == null || image.length == 0) {
			throw new Refused("请选择图片");
		}
		int id = nextId++;
		images.put(id, image);
		return "/img/" + id + ".jpg";
	}

	/** Stored images are kept as paths and answered as URLs on the host the request came to. */
	private String url(String img) {
		return img != null && img.startsWith("/") ? base + img : img;
	}

	private String cityOf(int areaId) {
		for (JsonElement p : cfg.getAsJsonArray("areas")) {
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("list")) {
				for (JsonElement a : c.getAsJsonObject().getAsJsonArray("list")) {
					if (a.getAsJsonObject().get("id").getAsInt() == areaId) {
						return c.getAsJsonObject().get("name").getAsString();
					}
				}
			}
		}
		throw new Refused("地区不存在");
	}

	private JsonObject gift(int id) {
		for (JsonElement g : cfg.getAsJsonArray("gifts")) {
			if (g.getAsJsonObject().get("id").getAsInt() == id) {
				return g.getAsJsonObject();
			}
		}
		throw new Refused("礼物不存在");
	}

	private Group find(int id) {
		for (Group g : groups) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	private Group group(int id) {
		Group g = find(id);
		if (g == null) {
			throw new Refused("组图不存在");
		}
		return g;
	}

	private Group groupOfPhoto(int pid) {
		for (Group g : groups) {
			for (Photo p : g.photos) {
				if (p.id == pid) {
					return g;
				}
			}
		}
		throw new Refused("图片不存在");
	}

	private List<Group> groupsOf(User u) {
		List<Group> r = new ArrayList<>();
		for (Group g : groups) {
			if (g.uid == u.id) {
				r.add(g);
			}
		}
		return r;
	}

	private List<User> fans(User u) {
		List<User> r = new ArrayList<>();
		for (User v : users.values()) {
			if (v.follows.contains(u.id)) {
				r.add(v);
			}
		}
		return r;
	}

	private List<User> usersOf(Set<Integer> ids) {
		List<User> r = new ArrayList<>();
		for (int id : ids) {
			r.add(users.get(id));
		}
		return r;
	}

	/** 0 the viewer does not follow u, 1 follows, 2 both follow each other. */
	private static int relation(User me, User u) {
		return me == null || !me.follows.contains(u.id) ? 0 : u.follows.contains(me.id) ? 2 : 1;
	}

	/** The user named by id, or dflt when id is absent. */
	private User user(String id, User dflt) {
		User u = id == null ? need(dflt) : users.get(num(id));
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	private static User need(User me) {
		if (me == null) {
			throw new Refused("请先登录");
		}
		return me;
	}

	private long now() {
		return clock = Math.max(clock + 1, System.currentTimeMillis());
	}

	private static <T> List<T> newestFirst(List<T> list) {
		List<T> r = new ArrayList<>(list);
		Collections.reverse(r);
		return r;
	}

	private static <T> List<T> first(List<T> list, int from, int n) {
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(Math.max(0, from), Math.min(list.size(), from + n)));
	}

	private static int sum(Iterable<Integer> values) {
		int s = 0;
		for (int v : values) {
			s += v;
		}
		return s;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static String or(String s, String dflt) {
		return s == null ? dflt : s;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static long lnum(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}
}
