// Stands in for the trading server's scratch-card activity, feedback and upgrade package paths (see TradeServer).
package tradeserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Settings {
	static final long DAY = 24 * 3600 * 1000L;

	static void init() {
		TradeServer.on("appserver/activity/index", null, Settings::index);
		TradeServer.on("appserver/activity/lotteryDraw", null, Settings::draw);
		TradeServer.on("appserver/activity/exchange", null, Settings::exchange);
		TradeServer.on("appserver/activity/goExchange", "awardTO", Settings::goExchange);
		TradeServer.on("appserver/activity/listMyAward", "awardTO", Settings::myAwards);
		TradeServer.on("appserver/im/feedback", null, Settings::feedback);
		TradeServer.on("download/*", null, Settings::download);
	}

	/** Tests in the same JVM: publishes this version of the app (forced below minVersionCode). */
	public static void release(int versionCode, String versionName, int minVersionCode) throws Exception {
		synchronized (TradeServer.class) {
			TradeServer.db.getJSONObject("upgrade").put("versionCode", versionCode).put("versionName", versionName).put("minVersionCode", minVersionCode);
		}
	}

	/** The event, its first day fixed on first use (startsInDays after that day). */
	static JSONObject event() throws Exception {
		JSONObject a = TradeServer.db.getJSONObject("activity");
		if (!a.has("startDate")) {
			long now = System.currentTimeMillis(), today = now - (now + java.util.TimeZone.getDefault().getOffset(now)) % DAY;
			a.put("startDate", today + a.getInt("startsInDays") * DAY).put("endDate", today + (a.getInt("startsInDays") + a.getInt("days")) * DAY - 1);
		}
		return a;
	}

	/** The member's event state: cards held by id, draws per event day, last card, voucher claimed. */
	static JSONObject state(TradeServer.Req r) throws Exception {
		JSONObject m = r.member();
		if (!m.has("lottery"))
			m.put("lottery", new JSONObject().put("cards", new JSONObject()).put("days", new JSONObject()).put("cardName", ""));
		return m.getJSONObject("lottery");
	}

	static long day(JSONObject a) throws Exception {
		return Math.floorDiv(System.currentTimeMillis() - a.getLong("startDate"), DAY);
	}

	/** Answers the draw state: draws left today, signed days so far (1 drawn, -1 missed), voucher status. */
	static JSONObject draws(TradeServer.Req r) throws Exception {
		JSONObject a = event(), s = state(r);
		long day = day(a);
		boolean running = day >= 0 && day < a.getInt("days");
		JSONArray signs = new JSONArray();
		int signed = 0;
		for (int d = 0; d <= Math.min(day, a.getInt("days") - 1); d++) {
			boolean drawn = s.getJSONObject("days").has(String.valueOf(d));
			signed += drawn ? 1 : 0;
			if (drawn || d < day)
				signs.put(drawn ? 1 : -1);
		}
		return r.out.put("cardName", s.getString("cardName")).put("signDates", signs)
				.put("surplusCnt", running ? a.getInt("drawsPerDay") - s.getJSONObject("days").optInt(String.valueOf(day)) : 0)
				.put("awardStatus", s.optBoolean("voucher") ? 1 : signed >= a.getInt("voucherSignDays") ? 0 : -1);
	}

	static Object index(TradeServer.Req r) throws Exception {
		JSONObject a = event();
		long now = System.currentTimeMillis();
		return draws(r).put("awardId", a.getInt("voucherAwardId")).put("lotteryRule", a.getString("lotteryRule"))
				.put("chineseNowDate", new java.text.SimpleDateFormat("M月d日").format(now)).put("startDate", a.getLong("startDate"))
				.put("nowDate", now).put("endDate", a.getLong("endDate"));
	}

	/** One scratch: a random card of the event, counted on today's draws. */
	static Object draw(TradeServer.Req r) throws Exception {
		JSONObject a = event(), s = state(r);
		long day = day(a);
		if (day < 0 || day >= a.getInt("days"))
			return r.fail(400, day < 0 ? "活动未开始" : "活动已结束");
		String today = String.valueOf(day);
		if (s.getJSONObject("days").optInt(today) >= a.getInt("drawsPerDay"))
			return r.fail(400, "您今天的刮卡次数已用完");
		JSONObject card = a.getJSONArray("cards").getJSONObject(TradeServer.random.nextInt(a.getJSONArray("cards").length()));
		JSONObject cards = s.getJSONObject("cards");
		cards.put(card.optString("id"), cards.optInt(card.optString("id")) + 1);
		s.getJSONObject("days").put(today, s.getJSONObject("days").optInt(today) + 1);
		s.put("cardName", card.getString("name"));
		return draws(r);
	}

	/** Claims the voucher pack, or trades one of each of an award's three cards for it. */
	static Object exchange(TradeServer.Req r) throws Exception {
		JSONObject a = event(), s = state(r);
		if (r.p("awardId").equals(a.optString("voucherAwardId"))) {
			int status = draws(r).getInt("awardStatus");
			if (status != 0)
				return r.fail(400, status == 1 ? "您已领取过88元代金劵礼包" : "刮卡后才能领取礼包");
			s.put("voucher", true);
			for (int i = 0; i < a.getJSONArray("voucherPack").length(); i++)
				coupon(r.member(), a.getJSONArray("voucherPack").getJSONObject(i));
			return r.out;
		}
		JSONObject award = byId(a.getJSONArray("awards"), r.p("awardId"));
		if (award == null)
			return r.fail(400, "奖品不存在");
		JSONArray need = award.getJSONArray("cards");
		JSONObject cards = s.getJSONObject("cards");
		for (int i = 0; i < need.length(); i++)
			if (cards.optInt(need.optString(i)) < 1)
				return r.fail(400, "您的卡片不足，不能兑换");
		for (int i = 0; i < need.length(); i++)
			cards.put(need.optString(i), cards.getInt(need.optString(i)) - 1);
		boolean now = award.getString("type").equals("1");
		if (now)
			coupon(r.member(), award.getJSONObject("coupon"));
		r.member().append("awards", TradeServer.pick(award, "type", "awardName").put("id", TradeServer.nextId++).put("status", now ? "1" : "0"));
		return r.out;
	}

	static JSONObject byId(JSONArray list, String id) throws Exception {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).optString("id").equals(id))
				return list.getJSONObject(i);
		return null;
	}

	static void coupon(JSONObject m, JSONObject c) throws Exception {
		m.append("coupons", TradeServer.pick(c, "title", "price").put("id", TradeServer.nextId++).put("remainCnt", c.getInt("cnt"))
				.put("validDate", String.format("%tF", event().getLong("endDate") + 30 * DAY)));
	}

	/** The awards with the member's count of each card they need (how to claim is the event's notice). */
	static Object goExchange(TradeServer.Req r) throws Exception {
		JSONObject a = event(), cards = state(r).getJSONObject("cards");
		String[] n = {"One", "Two", "Three"};
		JSONArray items = new JSONArray();
		for (int i = 0; i < a.getJSONArray("awards").length(); i++) {
			JSONObject award = a.getJSONArray("awards").getJSONObject(i);
			JSONObject item = TradeServer.pick(award, "id", "type", "awardName", "awardExplain").put("tip", a.getString("tip")).put("notice", a.getString("notice"));
			StringBuilder names = new StringBuilder();
			for (int k = 0; k < 3; k++) {
				JSONObject card = byId(a.getJSONArray("cards"), award.getJSONArray("cards").optString(k));
				item.put("card" + n[k] + "Id", card.optString("id")).put("card" + n[k] + "Name", card.getString("name"))
						.put("card" + n[k] + "Cnt", String.valueOf(cards.optInt(card.optString("id"))));
				names.append(card.getString("name"));
			}
			items.put(item.put("cardExplain", "集齐“" + names + "”即可兑换"));
		}
		return r.out.put("items", items);
	}

	static Object myAwards(TradeServer.Req r) throws Exception {
		JSONArray mine = r.member().optJSONArray("awards"), items = new JSONArray();
		for (int i = mine == null ? -1 : mine.length() - 1; i >= 0; i--)
			items.put(new JSONObject(mine.getJSONObject(i).toString()).put("tip", event().getString("tip")).put("notice", event().getString("notice")));
		return r.out.put("items", items);
	}

	static Object feedback(TradeServer.Req r) throws Exception {
		if (r.p("content").trim().isEmpty())
			return r.fail(400, "请输入您需要反馈的问题");
		r.member().append("feedback", new JSONObject().put("content", r.p("content")).put("createdDate", String.format("%tF %<tR", System.currentTimeMillis())));
		return r.out;
	}

	/** The package of the release upgrade-info names: a small zip (as an APK is) made here. */
	static Object download(TradeServer.Req r) throws Exception {
		JSONObject u = TradeServer.db.getJSONObject("upgrade");
		String pack = r.seg[r.seg.length - 1].replaceFirst("-[^-]*\\.apk$", ""), name = pack + "-" + u.getString("versionName") + ".apk";
		if (!r.seg[r.seg.length - 1].equals(name))
			return r.fail(404, "安装包不存在");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write((pack + " " + u.getString("versionName") + " " + u.getInt("versionCode")).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			// classes.dex gets 6 KiB of random bytes, so the zip has the entry names of an Android
			// package but no runnable code, unlike a real APK, whose classes.dex holds Dalvik
			// bytecode.
			byte[] code = new byte[6 * 1024];
			TradeServer.random.nextBytes(code);
			zip.write(code);
		}
		return bytes.toByteArray();
	}
}
