// Stands in for the trading server the app talks to (its app server, client, upload and phone-check hosts), on
// this machine: state in memory, seeded from stubs/server/seed.json, answers computed from that state and the request.
package tradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TradeServer {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Path (or pattern, '*' = one segment; an exact path wins) -> {CLZ or null, handler}. */
	static final Map<String, Object[]> PATHS = new LinkedHashMap<String, Object[]>();
	static final String[] ADV_LISTS = {"imageAdvList", "hotgameAdvList", "indexHotgameAdvList", "textAdvList"};
	public static long tokenMillis = 2 * 3600 * 1000L;
	static final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
	static final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	static final SecureRandom random = new SecureRandom();
	static JSONObject db;
	static int nextId = 100000;
	static HttpServer server;
	/** While true every request answers HTTP 404, as when the server is down behind its proxy (tests). */
	static volatile boolean down;
	static String own;

	static {
		on("upgrade-info", "UpgradeTO", TradeServer::upgrade);
		on("adv/indexTab", "AdvTO", TradeServer::adv);
		on("adv/index", "AdvTO", TradeServer::adv);
		on("adv/login", "AdvLoginTO", TradeServer::advLogin);
		on("appserver/shop/customGame", "GameListTO", TradeServer::customGame);
		on("appserver/shop/gameRecommend", "GameListTO", TradeServer::gameRecommend);
		on("appserver/shop/game", "GameListTO", TradeServer::games);
		on("appserver/shop/gameArea", "AreaListTO", TradeServer::gameArea);
		on("appserver/news/*", null, TradeServer::news);
		on("appserver/member/login", "LoginTO", TradeServer::login);
		on("appserver/member/loginByPhone", "LoginTO", TradeServer::loginByPhone);
		on("appserver/member/logout", "LogoutTO", TradeServer::logout);
		on("appserver/sms/sendCheckCode", null, TradeServer::sendCheckCode);
		on("appserver/member/bindDeviceId", "LoginTO", TradeServer::bindDeviceId);
		on("appserver/member/nameIsExist", null, r -> r.out.put("isExist", find("members", "username", r.p("nickname")) != null));
		on("appserver/member/checkRegistPhoneNum", null, TradeServer::checkRegistPhoneNum);
		on("appserver/member/registWithPhoneNum", "RegistResultTO", TradeServer::regist);
		on("appserver/member/checkBindedNum", null, r -> find("members", "phoneNum", r.p("phoneNum")) != null ? r.out : r.fail(400, "该手机号未绑定账号"));
		on("appserver/member/findPassword", null, TradeServer::findPassword);
		on("appserver/messagepush/addBaiduCloudUser", null, TradeServer::addBaiduCloudUser);
		on("appserver/message/new", "MessageNewCntTO", TradeServer::messageNew);
		on("appserver/im/new", "IMRecipientsTO", TradeServer::imNew);
		// each area's paths, in a file of its own beside this one
		Money.init();
		Browse.init();
		Start.init();
		Settings.init();
		Messages.init();
		Member.init();
		Buy.init();
		Sell.init();
	}

	static void on(String path, String clz, Handler h) {
		PATHS.put(path.replace("*", "[^/]+"), new Object[] {clz, h});
	}

	/** One request: its path segments, parameters (query and form), the stand-in's own address and the answer. */
	static class Req {
		String[] seg;
		String base, type;
		byte[] body;
		final Map<String, String> p = new HashMap<String, String>();
		JSONObject out = new JSONObject();
		JSONObject member;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		/** The member of the token sent; without one the session counts as expired. */
		JSONObject member() {
			if (member == null)
				throw new Expired();
			return member;
		}

		JSONObject fail(int code, String msg) throws Exception {
			return out.put("resultCode", code).put("resultMsg", msg);
		}
	}

	static class Expired extends RuntimeException {
	}

	static void serve(HttpExchange x) throws IOException {
		int status = 200;
		Object answer;
		try {
			String path = x.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
			Object[] h = down ? null : PATHS.get(path);
			for (Map.Entry<String, Object[]> e : PATHS.entrySet())
				if (h == null && !down && path.matches(e.getKey()))
					h = e.getValue();
			if (h == null) {
				status = 404;
				answer = new JSONObject().put("resultCode", 404).put("resultMsg", "no such path: " + path);
			} else {
				Req r = new Req();
				r.seg = path.split("/");
				r.base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
				form(x.getRequestURI().getRawQuery(), r.p);
				String type = r.type = x.getRequestHeaders().getFirst("Content-Type");
				r.body = x.getRequestBody().readAllBytes();
				if (type == null || !type.startsWith("multipart"))
					form(new String(r.body, StandardCharsets.UTF_8), r.p);
				r.out.put("resultCode", 200).putOpt("CLZ", h[0]);
				synchronized (TradeServer.class) {
					if (!r.p("token").isEmpty()) {
						Object[] s = tokens.get(r.p("token"));
						if (s == null || (Long) s[1] < System.currentTimeMillis())
							throw new Expired();
						s[1] = System.currentTimeMillis() + tokenMillis;
						r.member = (JSONObject) s[0];
					}
					answer = ((Handler) h[1]).handle(r);
				}
			}
		} catch (Expired e) {
			status = 555;
			x.getResponseHeaders().add("resultCode", "502");
			answer = "{}";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "{}";
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().add("Content-Type", answer instanceof byte[] ? "application/vnd.android.package-archive" : String.valueOf(answer).startsWith("<") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	static void form(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	// ---- state helpers

	public static JSONObject find(String list, String key, Object value) throws Exception {
		JSONArray a = db.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).optString(key).equals(String.valueOf(value)))
				return a.getJSONObject(i);
		return null;
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.putOpt(k, from.opt(k));
		return o;
	}

	static String newToken(JSONObject m) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, new Object[] {m, System.currentTimeMillis() + tokenMillis});
		return t;
	}

	/** Answers a login: a new token and the member's data, as LoginTO and RegistResultTO read them. */
	static JSONObject session(Req r, JSONObject m) throws Exception {
		return r.out.put("token", newToken(m)).put("id", m.getInt("id")).put("username", m.getString("username"))
				.put("nickname", m.getString("nickname")).put("phoneNum", m.optString("phoneNum"))
				.put("password", m.getString("password")).put("isInitPhoneMember", m.optBoolean("isInitPhoneMember"));
	}

	static JSONObject newMember(String username, String nickname, String password, String phone, String deviceId) throws Exception {
		JSONObject m = new JSONObject().put("id", nextId++).put("username", username).put("nickname", nickname)
				.put("password", password).put("phoneNum", phone).put("deviceId", deviceId).put("availBalance", 0.0)
				.put("messages", new JSONArray().put(new JSONObject().put("id", nextId++).put("isRead", 0)
						.put("content", "欢迎您注册成为会员，" + nickname + "！").put("createdDate", String.format("%tF %<tR", System.currentTimeMillis()))));
		db.getJSONArray("members").put(m);
		return m;
	}

	/** A code sent for this phone and type, used up when use is true. */
	static boolean smsOk(String phone, String type, String code, boolean use) {
		boolean ok = !code.isEmpty() && code.equals(sms.get(phone + "/" + type));
		if (ok && use)
			sms.remove(phone + "/" + type);
		return ok;
	}

	/** Tests in the same JVM: the member of this name, made with this password when there is none. */
	public static synchronized JSONObject member(String username, String password) throws Exception {
		JSONObject m = find("members", "username", username);
		return m != null ? m : newMember(username, username, password, String.format("139%08d", nextId), "");
	}

	/** The last SMS code made for a phone and type and not yet used (tests in the same JVM). */
	public static String lastSmsCode(String phone, String type) {
		return sms.get(phone + "/" + type);
	}

	static JSONArray games(String filter) throws Exception {
		JSONArray a = db.getJSONArray("games"), games = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			if (filter == null || a.getJSONObject(i).optBoolean(filter) || filter.equals("hasApp") && !a.getJSONObject(i).optString("packageName").isEmpty())
				games.put(pick(a.getJSONObject(i), "id", "title", "capital", "packageName"));
		return games;
	}

	// ---- handlers

	static Object upgrade(Req r) throws Exception {
		JSONObject u = db.getJSONObject("upgrade");
		return r.out.put("versionCode", u.getInt("versionCode")).put("versionName", u.getString("versionName")).put("info", u.getString("info"))
				.put("isForceUpdate", Integer.parseInt("0" + r.p("versionCode")) < u.getInt("minVersionCode") ? 1 : 0)
				.put("upgradeUrl", r.base + "download/" + r.p("pack") + "-" + u.getString("versionName") + ".apk");
	}

	/** Ads of the types asked for (all when none), each type in its list; news ads link to the news page here. */
	static Object adv(Req r) throws Exception {
		String types = "," + r.p("types") + ",";
		JSONArray a = db.getJSONArray("ads");
		for (int i = 0; i < a.length(); i++) {
			JSONObject ad = a.getJSONObject(i);
			int type = ad.getInt("type");
			if (type < ADV_LISTS.length && (types.equals(",,") || types.contains("," + type + ",")))
				r.out.append(ADV_LISTS[type], pick(ad, "id", "title", "description", "position")
						.put("icon", ad.has("icon") ? r.base + ad.getString("icon") : "")
						.put("url", ad.has("news") ? r.base + "appserver/news/" + ad.get("news") : ad.optString("url")));
		}
		return r.out;
	}

	static Object advLogin(Req r) throws Exception {
		JSONObject ad = find("ads", "type", ADV_LISTS.length);
		return ad == null ? r.fail(400, "暂无公告") : r.out.put("id", ad.getLong("id")).put("description", ad.getString("description"));
	}

	static Object customGame(Req r) throws Exception {
		JSONArray ids = db.getJSONObject("customGames").optJSONArray(r.p("pack")), games = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++)
			games.put(pick(find("games", "id", ids.get(i)), "id", "title", "capital", "packageName"));
		return r.out.put("games", games);
	}

	static Object gameRecommend(Req r) throws Exception {
		return r.out.put("games", games("recommend"));
	}

	static Object games(Req r) throws Exception {
		return r.out.put("games", games("true".equals(r.p("hasApp")) ? "hasApp" : null));
	}

	static Object gameArea(Req r) throws Exception {
		JSONObject g = r.p("gameId").isEmpty() ? find("games", "packageName", r.p("pack")) : find("games", "id", r.p("gameId"));
		if (g == null)
			return r.fail(400, "游戏不存在");
		JSONArray modules = new JSONArray(), a = g.getJSONArray("modules");
		for (int i = 0; i < a.length(); i++) {
			JSONObject m = a.getJSONObject(i);
			modules.put(new JSONObject().put("name", m.getString("name"))
					.put("url", m.has("news") ? r.base + "appserver/news/" + m.get("news") : m.optString("url")));
		}
		return r.out.put("id", String.valueOf(g.getInt("id"))).put("picUrl", r.base + g.getString("picUrl"))
				.put("isOnlyClient", g.optBoolean("isOnlyClient")).put("gameModulesList", modules);
	}

	static Object news(Req r) throws Exception {
		JSONObject n = find("news", "id", r.seg[r.seg.length - 1]);
		return n == null ? r.fail(400, "资讯不存在") : r.out.put("title", n.getString("title")).put("content", n.getString("content"));
	}

	/** 504: the member is bound to another device (the app then verifies this one by SMS). */
	static Object login(Req r) throws Exception {
		JSONObject m = find("members", "username", r.p("username"));
		if (m == null || !m.getString("password").equals(r.p("pwd")))
			return r.fail(400, "用户名或密码错误");
		if (m.getString("deviceId").isEmpty())
			m.put("deviceId", r.p("deviceId"));
		if (!m.getString("deviceId").equals(r.p("deviceId")))
			return r.fail(504, "该用户已绑定其他设备").put("id", m.getInt("id")).put("username", m.getString("username")).put("phoneNum", m.optString("phoneNum"));
		return session(r, m);
	}

	/** With onlyLogin=false an unknown phone gets a new member with a made-up password (isInitPhoneMember). */
	static Object loginByPhone(Req r) throws Exception {
		String phone = r.p("phoneNum");
		JSONObject m = find("members", "phoneNum", phone);
		if (m == null && "true".equals(r.p("onlyLogin")))
			return r.fail(400, "该手机号未注册");
		if (!smsOk(phone, "81", r.p("checkCode"), true))
			return r.fail(400, "校验码无效");
		if (m == null)
			m = newMember("m" + phone, phone.substring(0, 3) + "****" + phone.substring(7), Long.toString(random.nextLong() >>> 24, 36), phone, "")
					.put("isInitPhoneMember", true).put("autoRegisteredUser", true);
		m.put("deviceId", r.p("deviceId"));
		return session(r, m);
	}

	static Object logout(Req r) throws Exception {
		r.member();
		tokens.remove(r.p("token"));
		return r.out;
	}

	/** The phone is phoneNum, else the phone of the token's member. 70 (register) needs a new phone, 80 (reset) a known one. */
	static Object sendCheckCode(Req r) throws Exception {
		String phone = r.p("phoneNum").isEmpty() ? r.member().optString("phoneNum") : r.p("phoneNum"), type = r.p("type");
		if (!phone.matches("1\\d{10}"))
			return r.fail(400, "手机号码格式不正确");
		boolean known = find("members", "phoneNum", phone) != null;
		if (type.equals("70") && known)
			return r.fail(400, "该手机号已注册");
		if (type.equals("80") && !known)
			return r.fail(400, "该手机号未绑定账号");
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone + "/" + type, code);
		// The code is only printed to standard output here; no text message reaches the phone, as
		// it would from the real phone-check host.
		System.out.println("SMS type " + type + " to " + phone + ": " + code);
		return r.out;
	}

	static Object bindDeviceId(Req r) throws Exception {
		JSONObject m = find("members", "id", r.p("uid"));
		if (m == null || !m.getString("password").equals(r.p("pwd")))
			return r.fail(400, "用户名或密码错误");
		if (!smsOk(m.optString("phoneNum"), "73", r.p("checkCode"), true))
			return r.fail(400, "校验码无效");
		m.put("deviceId", r.p("deviceId"));
		return session(r, m);
	}

	/** isExist: the register code sent to this phone is valid (it stays valid for registWithPhoneNum). */
	static Object checkRegistPhoneNum(Req r) throws Exception {
		return smsOk(r.p("phoneNum"), "70", r.p("checkCode"), false) ? r.out.put("isExist", true) : r.fail(400, "校验码无效").put("isExist", false);
	}

	static Object regist(Req r) throws Exception {
		String phone = r.p("phoneNum"), name = r.p("name");
		if (!smsOk(phone, "70", r.p("checkCode"), false))
			return r.fail(400, "校验码无效");
		if (find("members", "username", name) != null)
			return r.fail(400, "该用户名已被注册");
		if (find("members", "phoneNum", phone) != null)
			return r.fail(400, "该手机号已注册");
		smsOk(phone, "70", r.p("checkCode"), true);
		return session(r, newMember(name, name, r.p("password"), phone, r.p("deviceId")).put("payPassword", r.p("payPassword")));
	}

	static Object findPassword(Req r) throws Exception {
		JSONObject m = find("members", "phoneNum", r.p("phoneNum"));
		if (m == null)
			return r.fail(400, "该手机号未绑定账号");
		if (!smsOk(r.p("phoneNum"), "80", r.p("checkCode"), true))
			return r.fail(400, "校验码无效");
		m.put("password", r.p("pwd"));
		return r.out;
	}

	static Object addBaiduCloudUser(Req r) throws Exception {
		JSONObject m = find("members", "id", r.p("memberId"));
		if (m == null)
			return r.fail(400, "会员不存在");
		m.put("push", pick(new JSONObject(r.p), "userId", "channelId", "packageName", "notifyStyle"));
		return r.out;
	}

	static Object messageNew(Req r) throws Exception {
		JSONArray a = r.member().getJSONArray("messages");
		int n = 0;
		for (int i = 0; i < a.length(); i++)
			n += a.getJSONObject(i).optInt("isRead") == 0 ? 1 : 0;
		return r.out.put("unReadCnt", n);
	}

	/** The member's IM sessions; unread = the other side's tweets not yet read. */
	static Object imNew(Req r) throws Exception {
		Messages.services(r.member());
		r.out.put("uploadUrl", r.base + "upload").put("recipients", new JSONArray());
		JSONArray a = db.getJSONArray("sessions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			if (s.getInt("memberId") != r.member().getInt("id"))
				continue;
			int unread = 0;
			JSONArray t = s.getJSONArray("tweets");
			for (int j = 0; j < t.length(); j++)
				unread += t.getJSONObject(j).getString("from").startsWith("recipient") && !t.getJSONObject(j).optBoolean("read") ? 1 : 0;
			r.out.append("recipients", pick(s, "sessionKey", "presence", "tableName", "icon", "itemPrice", "itemTitle").put("unReadCnt", unread));
		}
		return r.out;
	}

	// ---- start

	/** Starts the server on 127.0.0.1 (port 0 = a free one), seeded from trade.seed (default stubs/server/seed.json). */
	public static synchronized String start(int port) throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("trade.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TradeServer::serve);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** For tests: a server per copy of this class (each Robolectric sandbox, e.g. NATIVE graphics, loads its own), put in
	 *  trade.server at each call; an address set before the tests started one is kept. */
	public static synchronized String ensureStarted() throws Exception {
		if (own == null && (System.getProperty("trade.server") == null || Boolean.getBoolean("trade.server.inJvm"))) {
			own = start(0);
			System.setProperty("trade.server.inJvm", "true");
		}
		if (own != null)
			System.setProperty("trade.server", own);
		return System.getProperty("trade.server");
	}

	public static void main(String[] args) throws Exception {
		System.out.println("trade server at " + start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("trade.port", "8099"))));
	}
}
