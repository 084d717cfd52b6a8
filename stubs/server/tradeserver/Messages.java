// Stands in for the trading server's inbox and customer-service chat paths (see TradeServer).
package tradeserver;

import static tradeserver.TradeServer.db;
import static tradeserver.TradeServer.on;

import org.json.JSONArray;
import org.json.JSONObject;

import tradeserver.TradeServer.Req;

public class Messages {

	static void init() {
		on("appserver/message/inbox", "MessageTO", Messages::inbox);
		on("appserver/message/delete", "MessageDeleteTO", r -> eachMessage(r, true));
		on("appserver/message/set-read", "MessageReadTO", r -> eachMessage(r, false));
		on("appserver/im/send", null, Messages::send);
		on("appserver/im/comment", null, Messages::comment);
		on("appserver/im/history/*", "IMHistoryTO", r -> tweets(r, r.seg[r.seg.length - 1], Long.parseLong("0" + r.p("lastId"))));
		on("appserver/im/*", "IMChatTO", r -> tweets(r, r.seg[r.seg.length - 1], 0));
		on("appserver/order/*/listCs", "CSListTO", Messages::listCs);
		on("appserver/order/*/cs", null, Messages::chooseCs);
	}

	static String now() {
		return String.format("%tF %<tR", System.currentTimeMillis());
	}

	/** The member's messages, newest first: cnt from pos, or the ones newer than lastId. */
	static Object inbox(Req r) throws Exception {
		JSONArray a = r.member().getJSONArray("messages");
		int cnt = Integer.parseInt(r.p("cnt")), pos = Integer.parseInt("0" + r.p("pos")), skipped = 0;
		long lastId = Long.parseLong("0" + r.p("lastId"));
		r.out.put("messages", new JSONArray());
		for (int i = a.length() - 1; i >= 0 && r.out.getJSONArray("messages").length() < cnt; i--)
			if (a.getJSONObject(i).getLong("id") > lastId && skipped++ >= pos)
				r.out.append("messages", a.getJSONObject(i));
		return r.out;
	}

	/** Deletes (or marks read) the member's messages of ids; none of them is a failure. */
	static Object eachMessage(Req r, boolean delete) throws Exception {
		JSONArray a = r.member().getJSONArray("messages");
		String ids = "," + r.p("ids") + ",";
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			if (!ids.contains("," + a.getJSONObject(i).getLong("id") + ","))
				continue;
			n++;
			if (delete)
				a.remove(i);
			else
				a.getJSONObject(i).put("isRead", 1);
		}
		return n == 0 ? r.fail(400, "消息不存在") : r.out;
	}

	/** A system message to the member's inbox. */
	public static JSONObject notice(JSONObject member, String html) throws Exception {
		synchronized (TradeServer.class) {
			JSONObject m = new JSONObject().put("id", TradeServer.nextId++).put("content", html).put("createdDate", now()).put("isRead", 0);
			member.getJSONArray("messages").put(m);
			return m;
		}
	}

	// ---- IM: a session is one member's chat with one agent; tweets come "from" user_<memberId> or recipient_<agentId>

	public static JSONObject session(JSONObject member, String key) throws Exception {
		synchronized (TradeServer.class) {
			JSONArray a = db.getJSONArray("sessions");
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).getInt("memberId") == member.getInt("id") && a.getJSONObject(i).getString("sessionKey").equals(key))
					return a.getJSONObject(i);
			return null;
		}
	}

	/** Opens a session with the agent, who greets first. */
	static JSONObject open(JSONObject member, String key, String tab, JSONObject agent) throws Exception {
		JSONObject s = new JSONObject().put("memberId", member.getInt("id")).put("sessionKey", key).put("tableName", tab)
				.put("presence", agent.optBoolean("online") ? "available" : "unavailable").put("tweets", new JSONArray());
		db.getJSONArray("sessions").put(s);
		return tweet(s, "recipient_" + agent.getInt("id"), "您好，我是" + agent.getString("name") + "，请问有什么可以帮您？");
	}

	static JSONObject tweet(JSONObject s, String from, String content) throws Exception {
		return s.append("tweets", new JSONObject().put("id", TradeServer.nextId++).put("from", from).put("content", content).put("createdDate", now()));
	}

	/** Every member has the standing services' sessions (seed "services"), made when first asked for. */
	static void services(JSONObject member) throws Exception {
		JSONArray a = db.getJSONArray("services");
		for (int i = 0; i < a.length(); i++)
			if (session(member, a.getJSONObject(i).getString("sessionKey")) == null)
				open(member, a.getJSONObject(i).getString("sessionKey"), a.getJSONObject(i).getString("tableName"),
						TradeServer.find("csAgents", "id", a.getJSONObject(i).getInt("agent")));
	}

	/** The session's last 20 tweets before lastId (0: the newest); the agent's ones count as read. 302: finished. */
	static Object tweets(Req r, String key, long lastId) throws Exception {
		services(r.member());
		JSONObject s = session(r.member(), key);
		if (s == null)
			return r.fail(400, "会话不存在");
		JSONArray t = s.getJSONArray("tweets");
		r.out.put("sessionKey", key).put("presence", s.getString("presence")).put("tweets", new JSONArray());
		int end = t.length();
		while (lastId > 0 && end > 0 && t.getJSONObject(end - 1).getLong("id") >= lastId)
			end--;
		for (int i = Math.max(0, end - 20); i < end; i++)
			r.out.append("tweets", t.getJSONObject(i).put("read", true));
		return s.optBoolean("closed") ? r.fail(302, "本次会话已结束") : r.out;
	}

	/** 302: the agent has finished the session, the member rates it before writing again. */
	static Object send(Req r) throws Exception {
		JSONObject s = session(r.member(), r.p("sessionKey"));
		if (s == null)
			return r.fail(400, "会话不存在");
		if (s.optBoolean("closed"))
			return r.fail(302, "本次会话已结束，请评价");
		tweet(s, "user_" + r.member().getInt("id"), r.p("content"));
		return r.out;
	}

	/** Rates the finished session (an empty rate: rating skipped); the member may write again. */
	static Object comment(Req r) throws Exception {
		JSONObject s = session(r.member(), r.p("sessionKey"));
		if (s == null)
			return r.fail(400, "会话不存在");
		if (!r.p("rate").isEmpty())
			s.append("ratings", new JSONObject().put("rate", Integer.parseInt(r.p("rate"))).put("content", r.p("content")));
		s.put("closed", false);
		return r.out;
	}

	// ---- customer service about an order: its session is <agentId>-<orderId>

	static JSONObject order(Req r) throws Exception {
		JSONObject o = TradeServer.find("orders", "id", r.seg[r.seg.length - 2]);
		return o != null && (o.getInt("buyerId") == r.member().getInt("id") || o.getInt("sellerId") == r.member().getInt("id")) ? o : null;
	}

	/** The agent already talking about the order, else every agent online (none: all busy). */
	static Object listCs(Req r) throws Exception {
		JSONObject o = order(r);
		if (o == null)
			return r.fail(400, "订单不存在");
		JSONArray a = db.getJSONArray("csAgents");
		r.out.put("csItemList", new JSONArray()).put("csStatusInfo", "当前客服全忙，请稍候再试");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = session(r.member(), a.getJSONObject(i).getInt("id") + "-" + o.getInt("id"));
			if (s != null)
				return r.out.put("csItemList", new JSONArray().put(TradeServer.pick(a.getJSONObject(i), "id", "name").put("sessionKey", s.getString("sessionKey"))));
			if (a.getJSONObject(i).optBoolean("online"))
				r.out.append("csItemList", TradeServer.pick(a.getJSONObject(i), "id", "name").put("sessionKey", ""));
		}
		return r.out;
	}

	static Object chooseCs(Req r) throws Exception {
		JSONObject o = order(r), agent = TradeServer.find("csAgents", "id", r.p("id"));
		if (o == null || agent == null || !agent.optBoolean("online"))
			return r.fail(400, o == null ? "订单不存在" : "该客服不在线");
		String key = agent.getInt("id") + "-" + o.getInt("id");
		if (session(r.member(), key) == null)
			open(r.member(), key, agent.getString("name"), agent).put("itemTitle", o.getString("itemTitle")).put("itemPrice", String.valueOf(o.get("itemPrice")));
		return r.out.put("sessionKey", key);
	}

	/** Tests: an order of an item between two members, the seller to deliver. */
	public static JSONObject order(JSONObject buyer, JSONObject seller, String itemTitle, int itemPrice) throws Exception {
		synchronized (TradeServer.class) {
			return Buy.order(buyer, seller.getInt("id"), itemTitle, itemPrice, "1", 1);
		}
	}

	/** Tests: the stand-in stops serving (every request answers HTTP 404, as when the server is down behind its proxy), or serves again. */
	public static void reachable(boolean up) {
		TradeServer.down = !up;
	}
}
