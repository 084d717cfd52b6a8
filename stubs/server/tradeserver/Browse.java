// Stands in for the trading server's catalogue paths: games, search, a game's items and filters, item detail,
// favourites and a game's news.
package tradeserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Browse {

	static void init() {
		TradeServer.on("appserver/shop/search/game", "GameListTO", Browse::search);
		TradeServer.on("appserver/shop/lastGamesPurchased", "GameListTO", Browse::lastGamesPurchased);
		TradeServer.on("appserver/shop/game/*", "ItemListTO", Browse::items);
		TradeServer.on("appserver/shop/game/*/type", "ItemTypeListTO", r -> r.out.put("types", game(r).getJSONArray("types")));
		TradeServer.on("appserver/shop/game/*/server", "ServerListTO", r -> r.out.put("server", game(r).getJSONArray("servers")));
		TradeServer.on("appserver/shop/item/*", "ItemTO", Browse::item);
		TradeServer.on("appserver/ibox/favor", "FavorListTO", Browse::favors);
		TradeServer.on("appserver/ibox/addFavor", null, r -> favor(r, true));
		TradeServer.on("appserver/ibox/delFavor", null, r -> favor(r, false));
		TradeServer.on("appserver/news/areaNews", "NewsListTO", Browse::areaNews);
	}

	static JSONObject game(TradeServer.Req r) throws Exception {
		return TradeServer.find("games", "id", r.seg[3]);
	}

	static Object search(TradeServer.Req r) throws Exception {
		JSONArray a = TradeServer.games((String) null), games = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("title").toLowerCase().contains(r.p("keyword").toLowerCase()))
				games.put(a.getJSONObject(i));
		return r.out.put("games", games);
	}

	/** The games of the items the member bought, newest order first (orders[].buyerId, orders[].gameId). */
	static Object lastGamesPurchased(TradeServer.Req r) throws Exception {
		JSONArray orders = TradeServer.db.optJSONArray("orders"), games = new JSONArray();
		List<Object> seen = new ArrayList<Object>();
		for (int i = orders == null ? -1 : orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.getJSONObject(i);
			if (o.optInt("buyerId") == r.member().getInt("id") && o.has("gameId") && !seen.contains(o.get("gameId"))) {
				seen.add(o.get("gameId"));
				games.put(TradeServer.pick(TradeServer.find("games", "id", o.get("gameId")), "id", "title", "capital", "packageName"));
			}
		}
		return r.out.put("games", games);
	}

	static String title(JSONObject game, String list, int id) throws Exception {
		JSONArray a = game.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i).getString("title");
		return "";
	}

	/** A game's items on sale, filtered and sorted as asked (order 1 newest, 2 price high to low, 3 low to high), one page. */
	static Object items(TradeServer.Req r) throws Exception {
		JSONObject game = game(r);
		JSONArray a = TradeServer.db.getJSONArray("items");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject it = a.getJSONObject(i);
			if (it.getInt("gameId") == game.getInt("id") && it.optInt("status", 1) == 1 && it.optInt("sellStatus") == 0
					&& (r.p("serverId").isEmpty() || r.p("serverId").equals(it.optString("serverId")))
					&& (r.p("typeId").isEmpty() || r.p("typeId").equals(it.optString("typeId")))
					&& (r.p("isRepay").isEmpty() || it.optBoolean("isRepay"))
					&& (r.p("minPrice").isEmpty() || it.getDouble("price") >= Double.parseDouble(r.p("minPrice")))
					&& (r.p("maxPrice").isEmpty() || it.getDouble("price") <= Double.parseDouble(r.p("maxPrice")))
					&& it.getString("title").contains(r.p("key")))
				found.add(it);
		}
		Comparator<JSONObject> price = Comparator.comparingDouble(it -> it.optDouble("price"));
		if (!r.p("order").isEmpty())
			found.sort(r.p("order").equals("1") ? Comparator.comparingInt((JSONObject it) -> it.optInt("id")).reversed()
					: r.p("order").equals("2") ? price.reversed() : price);
		r.out.put("items", new JSONArray());
		int pos = Integer.parseInt("0" + r.p("pos")), cnt = Integer.parseInt("0" + r.p("cnt"));
		for (int i = pos; i < found.size() && i < pos + cnt; i++) {
			JSONObject it = found.get(i);
			r.out.append("items", TradeServer.pick(it, "id", "title", "price", "typeId", "serverId", "itemIntro")
					.put("type", title(game, "types", it.getInt("typeId"))).put("server", title(game, "servers", it.getInt("serverId")))
					.put("icons", new JSONArray()).put("goodsIcons", new JSONArray().put(r.base + game.getString("picUrl")).put("")));
		}
		return r.out;
	}

	static boolean isFavor(TradeServer.Req r, long itemId) throws Exception {
		JSONArray f = r.member == null ? null : r.member.optJSONArray("favors");
		for (int i = 0; f != null && i < f.length(); i++)
			if (f.getLong(i) == itemId)
				return true;
		return false;
	}

	static Object item(TradeServer.Req r) throws Exception {
		JSONObject it = TradeServer.find("items", "id", r.seg[3]);
		if (it == null)
			return r.fail(400, "商品不存在");
		JSONObject game = TradeServer.find("games", "id", it.get("gameId"));
		JSONArray shots = new JSONArray(), a = it.optJSONArray("snapshots");
		for (int i = 0; a != null && i < a.length(); i++)
			shots.put(new JSONObject().put("url", r.base + a.getString(i)).put("originalUrl", r.base + a.getString(i)));
		return r.out.put("id", it.getLong("id")).put("gameId", String.valueOf(it.get("gameId"))).put("title", it.getString("title"))
				.put("price", it.get("price").toString()).put("stockCnt", String.valueOf(it.optInt("stockCnt")))
				.put("server", title(game, "servers", it.getInt("serverId"))).put("type", title(game, "types", it.getInt("typeId")))
				.put("status", it.optInt("status", 1)).put("sellStatus", it.optInt("sellStatus"))
				.put("isStock", it.optBoolean("isStock")).put("canBargain", it.optBoolean("canBargain"))
				.put("isOnlineTrade", it.optBoolean("isOnlineTrade")).put("expireDate", it.optString("expireDate"))
				.put("sallerDesc", it.optString("itemIntro")).put("sallerDescHTML", it.optString("itemIntro"))
				.put("isMyGoods", r.member != null && it.optInt("sellerId") == r.member.getInt("id")).put("isFavor", isFavor(r, it.getLong("id")))
				.put("gameLogo", r.base + game.getString("picUrl")).put("icons", new JSONArray())
				.put("snapshotCnt", shots.length()).put("viewSnapshots", shots);
	}

	/** The member's favourites, newest first, with the item's state. */
	static Object favors(TradeServer.Req r) throws Exception {
		JSONArray f = r.member().optJSONArray("favors");
		r.out.put("items", new JSONArray());
		int pos = Integer.parseInt("0" + r.p("pos")), cnt = Integer.parseInt("0" + r.p("cnt"));
		for (int i = f == null ? -1 : f.length() - 1 - pos; i >= 0 && i > f.length() - 1 - pos - cnt; i--) {
			JSONObject it = TradeServer.find("items", "id", f.get(i));
			String state = it.optInt("status", 1) != 1 ? "已下架" : it.optInt("sellStatus") != 0 ? "已售出" : "出售中";
			r.out.append("items", new JSONObject().put("itemId", String.valueOf(it.get("id"))).put("title", it.getString("title"))
					.put("favorItemInfoStatus", new JSONObject().put("id", String.valueOf(it.optInt("status", 1))).put("description", state)));
		}
		return r.out;
	}

	static Object favor(TradeServer.Req r, boolean add) throws Exception {
		JSONObject m = r.member();
		long id = Long.parseLong(r.p("itemId"));
		if (TradeServer.find("items", "id", id) == null)
			return r.fail(400, "商品不存在");
		if (isFavor(r, id) == add)
			return r.fail(400, add ? "该商品已收藏" : "该商品未收藏");
		if (add)
			m.append("favors", id);
		for (int i = 0; !add && i < m.getJSONArray("favors").length(); i++)
			if (m.getJSONArray("favors").getLong(i) == id)
				m.getJSONArray("favors").remove(i--);
		return r.out;
	}

	static Object areaNews(TradeServer.Req r) throws Exception {
		JSONArray a = TradeServer.db.getJSONArray("news");
		r.out.put("id", r.p("gameId")).put("news", new JSONArray());
		for (int i = 0; i < a.length(); i++) {
			JSONObject n = a.getJSONObject(i);
			if (n.optString("gameId").equals(r.p("gameId")) && n.optString("type").equals(r.p("type")))
				r.out.append("news", TradeServer.pick(n, "title", "releaseDate").put("id", String.valueOf(n.get("id")))
						.put("url", r.base + "appserver/news/" + n.get("id")));
		}
		return r.out;
	}
}
