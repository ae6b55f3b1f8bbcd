/*
 * Stand-in for the app's own server (/SurpriseShake2.0.0), which can't be had: a small HTTP server
 * on loopback for tests and runs. Core: server, routing on actionName, the reply envelope, form and
 * multipart parsing, the state model, seed loading (stubserver/seed.json) and caller lookup. The
 * actions live in one file per area (AccountActions, ShakeActions, PrizeActions, MarketActions,
 * FriendActions, MessageActions, SettingActions). SMS codes it sends are read with smsCode(phone).
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class StubServer {
	public static final String ROOT = "/SurpriseShake2.0.0/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private HttpServer http;
	private String base;
	private final Area[] areas;

	// state, seeded from stubserver/seed.json
	public JSONObject rules, version;
	public String gameUrl;
	public Random random;
	public final List<JSONObject> cities = new ArrayList<JSONObject>();
	public final List<JSONObject> activities = new ArrayList<JSONObject>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Business> businesses = new LinkedHashMap<String, Business>();
	public final Map<String, Product> products = new LinkedHashMap<String, Product>();
	public final TreeMap<Long, Award> awards = new TreeMap<Long, Award>();
	public final TreeMap<Long, Listing> listings = new TreeMap<Long, Listing>();
	public final TreeMap<Long, Message> messages = new TreeMap<Long, Message>();
	public final Map<String, Sms> sms = new HashMap<String, Sms>();
	public final List<String[]> feedback = new ArrayList<String[]>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final LinkedList<String> shakePlan = new LinkedList<String>();
	long nextAward = 1, nextMsg = 1, nextUser = 100001, nextInvi = 20150001;

	private StubServer() {
		areas = new Area[] { new AccountActions(this), new ShakeActions(this), new PrizeActions(this),
				new MarketActions(this), new FriendActions(this), new MessageActions(this), new SettingActions(this) };
	}

	/** Starts a server on a free loopback port and points the app at it (system property evvaro.server). */
	public static StubServer start() {
		return start(0);
	}

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.load();
		s.http.start();
		System.setProperty("evvaro.server", s.base);
		return s;
	}

	public void stop() {
		http.stop(0);
		if (base.equals(System.getProperty("evvaro.server"))) {
			System.clearProperty("evvaro.server");
		}
	}

	public String url() {
		return base;
	}

	/** The last SMS code sent to this phone (the SMS gateway's stand-in), or null. */
	public synchronized String smsCode(String phone) {
		Sms m = sms.get(phone);
		return m == null ? null : m.code;
	}

	/** Queues the outcomes of the next shakes: a product id, "friend" or "none"; then draws are random. */
	public synchronized void planShake(String... outcomes) {
		for (String o : outcomes) {
			shakePlan.add(o);
		}
	}

	public synchronized User user(String phone) {
		if (phone.equals("")) {
			return null;
		}
		for (User u : users.values()) {
			if (phone.equals(u.phone) || phone.equals(u.openID)) {
				return u;
			}
		}
		return null;
	}

	/** A stored file or seed image as a URL on this server. */
	String img(String name) {
		return name == null || name.equals("") || name.startsWith("http") ? name : base + ROOT + "file/" + name;
	}

	// ---- transport

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		if (path.startsWith(ROOT + "file/")) {
			String name = path.substring(ROOT.length() + 5);
			out = file(name);
			type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
			if (out == null) {
				out = new byte[0];
				status = 404;
			}
		} else if (path.startsWith(ROOT)) {
			Req q = new Req(ex);
			JSONObject reply;
			synchronized (this) {
				reply = dispatch(q);
			}
			out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		} else {
			out = new byte[0];
			status = 404;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// the sign-in page (a file:// asset) reads the reply of signIn
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized byte[] file(String name) throws IOException {
		if (files.containsKey(name)) {
			return files.get(name);
		}
		InputStream in = name.contains("/") ? null : StubServer.class.getResourceAsStream("/stubserver/files/" + name);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	JSONObject dispatch(Req q) {
		String action = q.p("actionName");
		try {
			for (Area a : areas) {
				JSONObject r = a.handle(action, q);
				if (r != null) {
					return r;
				}
			}
			return fail("404", "未知的操作：" + action);
		} catch (Fail f) {
			return fail(f.code, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return fail("500", "服务器错误：" + e);
		}
	}

	static JSONObject ok(Object data, String msg) {
		JSONObject r = new JSONObject(true);
		r.put("errorCode", "0");
		r.put("errorMsg", msg);
		r.put("responseData", data == null ? "" : data);
		return r;
	}

	static JSONObject fail(String code, String msg) {
		JSONObject r = new JSONObject(true);
		r.put("errorCode", code);
		r.put("errorMsg", msg);
		r.put("responseData", "");
		return r;
	}

	/** An ordered JSON object of key, value pairs; values become strings. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
		}
		return o;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String daysFromNow(int days) {
		return LocalDateTime.now().plusDays(days).format(TIME);
	}

	// ---- caller and lookups

	/** The caller named by telephone (phone or openID) and accessToken (no other identity is sent). */
	User caller(Req q) {
		User u = q.p("telephone").equals("") ? null : user(q.p("telephone"));
		if (u == null || !u.token.equals(q.p("accessToken"))) {
			throw new Fail("9001", "登录已失效，请重新登录");
		}
		return u;
	}

	/** A user by sUserID, phone or public number (inviCode). */
	User anyUser(String id) {
		if (id.equals("") || users.containsKey(id)) {
			return users.get(id);
		}
		for (User u : users.values()) {
			if (id.equals(u.phone) || id.equals(u.inviCode)) {
				return u;
			}
		}
		return null;
	}

	boolean friends(User a, User b) {
		return a.friends.containsKey(b.id);
	}

	/** The remark the viewer gave the user, or the user's nickname. */
	String nameFor(User viewer, User u) {
		String mark = viewer == null ? null : viewer.friends.get(u.id);
		return mark == null || mark.trim().equals("") ? u.nick : mark;
	}

	Award newAward(User owner, Product p, String getDate) {
		Award a = new Award();
		a.id = nextAward++;
		a.owner = owner.id;
		a.product = p.id;
		a.busi = p.busi;
		a.code = String.format("%08d", random.nextInt(100000000));
		a.getDate = getDate;
		awards.put(a.id, a);
		return a;
	}

	Message message(User to, User from, String type, String text, Product p) {
		Message m = new Message();
		m.id = nextMsg++;
		m.to = to.id;
		m.from = from == null ? "" : from.id;
		m.type = type;
		m.text = text;
		m.avatar = from == null ? "" : from.avatar;
		m.busi = p == null ? "" : p.busi;
		m.product = p == null ? "" : p.id;
		m.date = now();
		messages.put(m.id, m);
		return m;
	}

	/** The user's stored awards, newest first: kind "m" = fragments, else prizes (s, c). */
	List<Award> stored(User u, String kind) {
		List<Award> l = new ArrayList<Award>();
		for (Award a : awards.descendingMap().values()) {
			if (a.owner.equals(u.id) && a.state.equals("stored") && products.get(a.product).type.equals("m") == kind.equals("m")) {
				l.add(a);
			}
		}
		return l;
	}

	String trade(Award a) {
		return businesses.get(a.busi).trade;
	}

	/** "全部分类" and "" stand for every trade. */
	static boolean inTrade(String filter, String trade) {
		return filter.equals("") || filter.equals("全部分类") || filter.equals(trade);
	}

	/** Awards grouped by their business's trade: busiTrade, count (and the first one's imgThumbImage). */
	JSONArray categories(List<Award> list, boolean thumb) {
		Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
		for (Award a : list) {
			JSONObject c = m.get(trade(a));
			if (c == null) {
				c = thumb ? obj("imgThumbImage", img(products.get(a.product).thumb), "busiTrade", trade(a), "count", 0)
						: obj("busiTrade", trade(a), "count", 0);
				m.put(trade(a), c);
			}
			c.put("count", String.valueOf(c.getIntValue("count") + 1));
		}
		return new JSONArray(new ArrayList<Object>(m.values()));
	}

	/** A stored prize as StoragePrizeParser reads it; the code is shown to its owner only. */
	JSONObject storageItem(User viewer, Award a) {
		Product p = products.get(a.product);
		Business b = businesses.get(a.busi);
		User from = users.get(a.source);
		return obj("awardID", a.id, "sUserProID", p.id, "sBusinessID", b.id, "sType", p.type, "sProductName", p.name,
				"imgThumbImage", img(p.thumb), "imgOneImage", img(p.one),
				"sVerificationCode", viewer.id.equals(a.owner) ? a.code : "", "dtGetDate", a.getDate,
				"timeOut", p.timeOut > 0 ? p.timeOut : "", "dtToday", today(), "dtEndDate", p.end, "sLocationX", b.x, "sLocationY", b.y,
				"sFinshProID", p.finish, "sSourceFriendID", a.source, "sMarkedName", from == null ? "" : nameFor(viewer, from));
	}

	/** The page a shared prize links to. */
	String shareKey(Product p) {
		return img("page.html?product=" + p.id);
	}

	/** Past timeOut days (0 = no limit) after it was won, or past the product's end date. */
	boolean expired(Award a) {
		Product p = products.get(a.product);
		return p.timeOut > 0 && LocalDate.parse(a.getDate.substring(0, 10)).plusDays(p.timeOut).isBefore(LocalDate.now())
				|| p.end.compareTo(now()) < 0;
	}

	/** Metres from x/y (longitude/latitude in degrees, as the app sends them) to the business; -1 if unknown. */
	static double distance(Business b, String x, String y) {
		double lon, lat;
		try {
			lon = Double.parseDouble(x);
			lat = Double.parseDouble(y);
		} catch (NumberFormatException e) {
			return -1;
		}
		if (lon == 0 && lat == 0) {
			return -1;
		}
		double dLat = Math.toRadians(b.y - lat), dLon = Math.toRadians(b.x - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(b.y)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	int rule(String name) {
		return rules.getIntValue(name);
	}

	User newUser(String phone, String password, String nick) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.inviCode = String.valueOf(nextInvi++);
		u.phone = phone;
		u.password = password;
		u.nick = nick;
		u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.id;
		u.gold = rule("initialGold");
		u.harvest = System.currentTimeMillis();
		users.put(u.id, u);
		message(u, null, " ", rules.getString("welcome"), null);
		return u;
	}

	// ---- seed

	private void load() {
		JSONObject seed;
		try {
			InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		rules = seed.getJSONObject("rules");
		version = seed.getJSONObject("version");
		gameUrl = seed.getString("gameUrl");
		random = new Random(rules.getLongValue("randomSeed"));
		for (Object o : seed.getJSONArray("cities")) {
			cities.add((JSONObject) o);
		}
		for (Object o : seed.getJSONArray("activities")) {
			activities.add((JSONObject) o);
		}
		for (Business b : seed.getJSONArray("businesses").toJavaList(Business.class)) {
			businesses.put(b.id, b);
		}
		for (Product p : seed.getJSONArray("products").toJavaList(Product.class)) {
			p.begin = daysFromNow(p.beginDays);
			p.end = daysFromNow(p.endDays);
			products.put(p.id, p);
		}
		for (Object o : seed.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			nextUser = Long.parseLong(j.getString("id"));
			User u = newUser(j.getString("phone"), j.getString("password"), j.getString("nick"));
			u.sex = j.getString("sex");
			u.city = j.getString("city");
			u.avatar = j.getString("avatar");
			u.gold = j.getIntValue("gold");
			u.harvest -= j.getLongValue("harvestMinutesAgo") * 60000;
			for (Object a : j.getJSONArray("awards")) {
				newAward(u, products.get(a), daysFromNow(-1));
			}
		}
		for (Object o : seed.getJSONArray("friends")) {
			JSONArray pair = (JSONArray) o;
			users.get(pair.getString(0)).friends.put(pair.getString(1), "");
			users.get(pair.getString(1)).friends.put(pair.getString(0), "");
		}
		for (Object o : seed.getJSONArray("listings")) {
			JSONObject j = (JSONObject) o;
			Award a = newAward(users.get(j.getString("seller")), products.get(j.getString("product")), daysFromNow(-2));
			Listing l = new Listing();
			l.award = a.id;
			l.seller = a.owner;
			l.price = j.getIntValue("price");
			l.city = businesses.get(a.busi).city;
			l.date = daysFromNow(-j.getIntValue("daysAgo"));
			a.state = "listed";
			listings.put(l.award, l);
		}
	}

	// ---- model

	public static class User {
		public String id, phone = "", password = "", openID = "", fromType = "", nick = "", avatar = "",
				sex = "", inviCode, token, pushID = "", city = "", lastSign = "";
		public String lastShare = "";
		public int gold, signDays;
		public long harvest;
		/** friend id -> the remark this user gave them */
		public final Map<String, String> friends = new LinkedHashMap<String, String>();
	}

	public static class Business {
		public String id, name, trade, city, address, tel, intro = "", parent = "";
		public double x, y;
		public List<String> images = new ArrayList<String>();
	}

	/** A catalogue prize; type s (prize), c (phone credit) or m (fragment of product finish). */
	public static class Product {
		public String id, busi, name, title, type, thumb, one, big, price = "", describe = "", notice = "",
				finish = "", begin, end;
		public int beginDays, endDays, timeOut, weight, stock;
		public List<String> images = new ArrayList<String>();
	}

	/** One stored prize or fragment; state stored, listed, exchanged, composed or deleted. */
	public static class Award {
		public long id;
		public String owner, product, busi, code, getDate, source = "", state = "stored", opDate = "",
				exType = "", rechargePhone = "";
	}

	public static class Listing {
		public long award;
		public String seller, city, date, buyer = "";
		public int price;
	}

	/** sType " " system, 0-4 friend requests, 5-9 gifts; to is the recipient's id. */
	public static class Message {
		public long id;
		public String to, from, type, text, avatar, busi, product, date, flag = "n";
	}

	public static class Sms {
		public String type, code;
		public long sent, verified;
	}

	// ---- request, refusal and area base

	public static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final HttpExchange ex;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** A parameter from query, body or (last resort) a header of that name; "" when missing. */
		String p(String name) {
			String v = params.get(name);
			if (v == null) {
				v = ex.getRequestHeaders().getFirst(name);
			}
			return v == null || v.equals("null") ? "" : v;
		}

		private void form(String s) {
			if (s == null) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delim, 0);
			while (at >= 0) {
				int start = at + delim.length + 2;
				int next = indexOf(body, delim, start);
				if (next < 0 || start >= body.length) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attr(head, "name");
				if (attr(head, "filename") != null) {
					files.put(name, value);
				} else if (name != null) {
					params.put(name, new String(value, StandardCharsets.UTF_8));
				}
				at = next;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf(" " + key + "=\"");
			if (i < 0) {
				i = head.indexOf(";" + key + "=\"");
			}
			return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** Refuses an action: answered as errorCode/errorMsg. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One area of actions; handle answers null for actions of other areas. */
	abstract static class Area {
		final StubServer s;

		Area(StubServer s) {
			this.s = s;
		}

		abstract JSONObject handle(String action, Req q);

		JSONObject ok(Object data, String msg) {
			return StubServer.ok(data, msg);
		}

		/** Refuses with errorCode "100" unless cond holds. */
		static void need(boolean cond, String msg) {
			if (!cond) {
				throw new Fail("100", msg);
			}
		}

		static JSONObject obj(Object... kv) {
			return StubServer.obj(kv);
		}

		/** The page of size rows after the (last) row whose field equals start; start "" = first page. */
		static JSONArray page(List<JSONObject> rows, String field, String start, int size) {
			int from = 0;
			if (!start.equals("")) {
				from = rows.size();
				for (int i = 0; i < rows.size(); i++) {
					if (start.equals(rows.get(i).getString(field))) {
						from = i + 1;
					}
				}
			}
			return new JSONArray(new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
		}
	}

}
