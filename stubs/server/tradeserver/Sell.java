// Stands in for the trading server's selling paths (categories, the sell form, my listings, screenshots) and the
// order paths after buying (an order's details, delivery data, receipt, arbitration, stock difference).
package tradeserver;

import static tradeserver.TradeServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

class Sell {

	static final double MIN_PRICE = 10;
	static final int MAX_SHOTS = 10;

	static void init() {
		on("appserver/goods/getGoodsCategory", null, Sell::categories);
		on("appserver/goods/goAdd", "ModelViewTO", Sell::form);
		on("appserver/goods/checkInfo", null, Sell::checkInfo);
		on("appserver/goods/add", null, Sell::add);
		on("appserver/goods/mySellingList", "SellingListTO", Sell::selling);
		on("appserver/goods/checkSellingGoodsStatus", null, Sell::sellingStatus);
		on("appserver/goods/delete", null, Sell::delist);
		on("appserver/goods/setPrice", null, Sell::setPrice);
		on("appserver/goods/addSellingGoodsPic", null, Sell::addPic);
		on("appserver/shop/itemRecommend", "ItemRecommendTO", Sell::recommend);
		on("appserver/order/*", "OrderTO", Sell::order);
		on("appserver/order/*/showItem", null, Sell::showItem);
		on("appserver/order/approve", null, Sell::approve);
		on("appserver/order/*/arbitrate", null, Sell::arbitrate);
		on("appserver/order/*/acceptDifference", null, Sell::acceptDifference);
	}

	/** A game's sell categories: its goods types, each with its servers as leaves (goodsId gameId-typeId-serverId). */
	static Object categories(Req r) throws Exception {
		JSONObject g = find("games", "id", r.p("gameId"));
		if (g == null)
			return r.fail(400, "游戏不存在");
		JSONArray types = g.getJSONArray("types"), servers = g.getJSONArray("servers");
		r.out.put("goodsCategories", new JSONArray());
		for (int i = 0; servers.length() > 0 && i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i), c = new JSONObject().put("name", t.getString("title")).put("cid", t.get("id")).put("items", new JSONArray());
			for (int j = 0; j < servers.length(); j++)
				c.append("items", new JSONObject().put("name", servers.getJSONObject(j).getString("title")).put("cid", servers.getJSONObject(j).get("id"))
						.put("goodsId", g.get("id") + "-" + t.get("id") + "-" + servers.getJSONObject(j).get("id")).put("items", new JSONArray()));
			r.out.append("goodsCategories", c);
		}
		return r.out;
	}

	/** The member's listing of this id, or null. */
	static JSONObject mine(Req r, String id) throws Exception {
		JSONObject it = find("items", "id", id);
		return it != null && it.optInt("sellerId") == r.member().getInt("id") ? it : null;
	}

	/** One step of the sell form (seed sellForm); a relist (sgId) shows the listing's values. */
	static Object form(Req r) throws Exception {
		JSONObject it = r.p("sgId").isEmpty() ? null : mine(r, r.p("sgId"));
		if (!r.p("sgId").isEmpty() && it == null)
			return r.fail(400, "商品不存在");
		JSONArray form = new JSONArray(db.getJSONArray("sellForm").getJSONArray(Integer.parseInt(r.p("groupType")) - 1).toString());
		for (int i = 0; it != null && i < form.length(); i++) {
			JSONObject f = form.getJSONObject(i);
			Object o = it.opt(f.optString("name"));
			String v = o instanceof Double ? String.valueOf(Math.round((Double) o)) : it.optString(f.optString("name"));
			if (f.has("values"))
				for (int j = 0; j < f.getJSONArray("values").length(); j++)
					f.getJSONArray("values").getJSONObject(j).put("isSelected", f.getJSONArray("values").getJSONObject(j).getString("id").equals(v));
			else if (f.has("name"))
				f.put("value", v);
		}
		if (it != null)
			r.out.put("goodsId", it.get("gameId") + "-" + it.get("typeId") + "-" + it.get("serverId")).put("sgId", String.valueOf(it.get("id")));
		return r.out.put("groupType", r.p("groupType")).put("agreement", db.getString("sellAgreement")).put("ModelView", form);
	}

	/** What is wrong with the values of the sell form's steps from..to (null: nothing). */
	static String check(Req r, int from, int to) throws Exception {
		JSONArray groups = db.getJSONArray("sellForm");
		for (int g = from; g <= to; g++)
			for (int i = 0; i < groups.getJSONArray(g - 1).length(); i++) {
				JSONObject f = groups.getJSONArray(g - 1).getJSONObject(i);
				String v = r.p(f.optString("name"));
				if (f.optBoolean("required") && v.isEmpty())
					return f.getString("title") + "不能为空";
				if (!v.isEmpty() && !v.matches(f.optString("regex", ".*")))
					return f.getString("regexError");
			}
		return from <= 2 && to >= 2 && Double.parseDouble(r.p("price")) < MIN_PRICE ? "商品单价不能低于" + (int) MIN_PRICE + "元" : null;
	}

	static Object checkInfo(Req r) throws Exception {
		int step = Integer.parseInt(r.p("groupType"));
		String no = check(r, step, step);
		return no == null ? r.out : r.fail(400, no);
	}

	/** Lists a new item, or relists the member's listing sgId, from the whole form. */
	static Object add(Req r) throws Exception {
		String[] goods = r.p("goodsId").split("-");
		JSONObject it = mine(r, r.p("sgId")), game = find("games", "id", goods[0]);
		if (game == null || goods.length < 3 || Browse.title(game, "types", Integer.parseInt(goods[1])).isEmpty()
				|| Browse.title(game, "servers", Integer.parseInt(goods[2])).isEmpty())
			return r.fail(400, "商品类型不存在");
		String no = check(r, 1, 3);
		if (no != null)
			return r.fail(400, no);
		if (it == null) {
			it = new JSONObject().put("id", nextId++).put("gameId", game.getInt("id")).put("typeId", Integer.parseInt(goods[1]))
					.put("serverId", Integer.parseInt(goods[2]))
					.put("sellerId", r.member().getInt("id")).put("isOnlineTrade", true);
			db.getJSONArray("items").put(it);
		} else if (it.optInt("status", 1) == 1 || it.optInt("sellStatus") != 0)
			return r.fail(400, "该商品已在出售中或已售出");
		int stock = Integer.parseInt(r.p("stockCnt")), days = r.p("days").isEmpty() ? 7 : Integer.parseInt(r.p("days"));
		it.put("title", r.p("title")).put("price", Double.parseDouble(r.p("price"))).put("stockCnt", stock).put("isStock", stock > 1)
				.put("canBargain", "true".equals(r.p("canBargain"))).put("itemIntro", r.p("itemIntro")).put("roleName", r.p("roleName"))
				.put("days", String.valueOf(days)).put("status", 1).put("sellStatus", 0)
				.put("expireDate", String.format("%tF %<tT", System.currentTimeMillis() + days * 86400000L));
		return r.out.put("id", it.getLong("id"));
	}

	/** The item's latest order, or null. */
	static JSONObject lastOrder(JSONObject it) throws Exception {
		JSONArray a = db.optJSONArray("orders");
		for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--)
			if (a.getJSONObject(i).optString("itemId").equals(it.optString("id")))
				return a.getJSONObject(i);
		return null;
	}

	/** The member's listings, newest first: type 1 once sold (its order's state), else 0. */
	static Object selling(Req r) throws Exception {
		JSONArray a = db.getJSONArray("items"), rows = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject it = a.getJSONObject(i), o = lastOrder(it);
			if (it.optInt("sellerId") != r.member().getInt("id"))
				continue;
			boolean sold = it.optInt("sellStatus") != 0 && o != null;
			String state = sold ? Buy.STATUS[o.optInt("status", 1)] : it.optInt("status", 1) == 1 ? "出售中" : "已下架";
			rows.put(new JSONObject().put("id", it.getLong("id")).put("name", it.getString("title")).put("type", sold ? "1" : "0")
					.put("status", String.format("<font color='%s'>%s</font> ￥%s", sold ? "#f76363" : "#5aa02c", state, Money.money(it, "price"))));
		}
		return Buy.page(r, rows, "items");
	}

	/** Where a tap on my listing goes now: its order once sold (type 1), else the item (type 0). */
	static Object sellingStatus(Req r) throws Exception {
		JSONObject it = mine(r, r.p("id"));
		if (it == null)
			return r.fail(400, "商品不存在");
		JSONObject o = lastOrder(it);
		return it.optInt("sellStatus") != 0 && o != null ? r.out.put("id", String.valueOf(o.getInt("id"))).put("type", "1")
				: r.out.put("id", String.valueOf(it.get("id"))).put("type", "0");
	}

	static Object delist(Req r) throws Exception {
		JSONObject it = mine(r, r.p("id"));
		if (it == null || it.optInt("status", 1) != 1 || it.optInt("sellStatus") != 0)
			return r.fail(400, "该商品已售出或已下架");
		it.put("status", -1);
		return r.out;
	}

	static Object setPrice(Req r) throws Exception {
		JSONObject it = mine(r, r.p("id"));
		if (it == null || it.optInt("status", 1) != 1 || it.optInt("sellStatus") != 0)
			return r.fail(400, "该商品已售出或已下架");
		if (!r.p("price").matches("\\d+") || Integer.parseInt(r.p("price")) < MIN_PRICE)
			return r.fail(400, "商品单价不能低于" + (int) MIN_PRICE + "元");
		it.put("price", Double.parseDouble(r.p("price")));
		return r.out;
	}

	/** Reached through the upload host's rd: url is the uploaded picture, kept as a path of this server. */
	static Object addPic(Req r) throws Exception {
		JSONObject it = mine(r, r.p("id"));
		if (it == null)
			return r.fail(400, "商品不存在");
		if (it.has("snapshots") && it.getJSONArray("snapshots").length() >= MAX_SHOTS)
			return r.fail(400, "该商品上传图片数量达到最大值");
		return r.out.put("snapshotCnt", it.append("snapshots", r.p("url").substring(r.base.length())).getJSONArray("snapshots").length());
	}

	/** Other items on sale in the order's game, not the member's own. */
	static Object recommend(Req r) throws Exception {
		JSONObject of = find("items", "id", r.p("itemId"));
		JSONArray a = db.getJSONArray("items"), rows = new JSONArray();
		for (int i = 0; of != null && i < a.length(); i++) {
			JSONObject it = a.getJSONObject(i), game = find("games", "id", it.get("gameId"));
			if (it != of && it.get("gameId").equals(of.get("gameId")) && it.optInt("status", 1) == 1 && it.optInt("sellStatus") == 0
					&& (r.member == null || it.optInt("sellerId") != r.member.getInt("id")))
				rows.put(new JSONObject().put("id", it.getLong("id")).put("title", it.getString("title")).put("name", game.getString("title"))
						.put("type", Browse.title(game, "types", it.getInt("typeId"))).put("server", Browse.title(game, "servers", it.getInt("serverId")))
						.put("price", Money.money(it, "price")).put("icon", r.base + game.getString("picUrl")));
		}
		return r.out.put("items", rows);
	}

	// ---- orders (db.orders, made by Buy.order / Messages.order): status 1-9 as Buy.STATUS names them

	/** The order of the path (order/<id>/...) when the member is its buyer (or, with seller, its seller). */
	static JSONObject order(Req r, boolean seller) throws Exception {
		JSONObject o = find("orders", "id", r.seg[2]);
		int me = r.member().getInt("id");
		return o != null && (o.getInt("buyerId") == me || seller && o.getInt("sellerId") == me) ? o : null;
	}

	static Object order(Req r) throws Exception {
		JSONObject o = order(r, true);
		if (o == null)
			return r.fail(400, "订单不存在");
		int status = o.optInt("status", 1);
		JSONObject game = o.has("gameId") ? find("games", "id", o.get("gameId")) : null;
		boolean seller = o.getInt("sellerId") == r.member().getInt("id");
		return r.out.put("orderId", o.getInt("id")).put("orderNo", o.optString("orderNo", String.valueOf(o.get("id")))).put("orderType", o.optString("orderType", "1"))
				.put("itemId", String.valueOf(o.optLong("itemId"))).put("itemTitle", o.getString("itemTitle"))
				.put("itemPrice", (int) Math.round(o.getDouble("itemPrice"))).put("couponPrice", (int) Math.round(o.optDouble("couponPrice", 0)))
				.put("itemFee", o.optInt("quantity", 1) > 1 ? "共" + o.getInt("quantity") + "件" : "")
				.put("gameIcon", game == null ? "" : r.base + game.getString("picUrl")).put("createdDate", o.optString("createdDate"))
				.put("completeDate", o.optString("completeDate")).put("differenceDesc", o.optString("differenceDesc"))
				.put("arbitrateDesc", o.optString("arbitrateDesc")).put("arbitrateResult", o.optString("arbitrateResult"))
				.put("isSeller", seller).put("canArbitrate", !seller && status == 3).put("hasCsAdmin", find("csAgents", "online", true) != null)
				.put("orderStatus", new JSONObject().put("id", String.valueOf(status)).put("description", Buy.STATUS[status]));
	}

	/** The delivered goods (status 2 to 4), after the buyer's pay password. */
	static Object showItem(Req r) throws Exception {
		JSONObject o = order(r, false);
		if (o == null)
			return r.fail(400, "订单不存在");
		if (!Money.payOk(r.member(), r.p("payPwd")))
			return r.fail(400, "支付密码错误");
		int status = o.optInt("status", 1);
		if (status < 2 || status > 4)
			return r.fail(400, "卖家尚未发货");
		JSONObject it = find("items", "id", o.optLong("itemId")), seller = find("members", "id", o.get("sellerId"));
		JSONObject contact = o.optJSONObject("contact");
		return r.out.put("description", String.format("商品：%s ×%d\n卖家发货角色：%s\n收货角色：%s", o.getString("itemTitle"), o.optInt("quantity", 1),
				it != null && it.has("roleName") ? it.getString("roleName") : seller.getString("nickname"), contact == null ? "" : contact.optString("roleName")));
	}

	/** The buyer confirms receipt: the trade is done (4), the seller is paid the price, both gain a credit point. */
	static Object approve(Req r) throws Exception {
		JSONObject o = find("orders", "id", r.p("orderId")), m = r.member();
		if (o == null || o.getInt("buyerId") != m.getInt("id"))
			return r.fail(400, "订单不存在");
		if (!Money.payOk(m, r.p("payPwd")))
			return r.fail(400, "支付密码错误");
		if (o.optInt("status", 1) != 2 && o.optInt("status", 1) != 3)
			return r.fail(400, "当前订单不能确认收货");
		JSONObject seller = find("members", "id", o.get("sellerId"));
		o.put("status", 4).put("completeDate", String.format("%tF %<tT", System.currentTimeMillis()));
		Money.book(seller, "available", o.getDouble("itemPrice"), "出售商品 " + o.getString("itemTitle"));
		seller.put("salerCreditPoint", seller.optInt("salerCreditPoint") + 1);
		m.put("buyerCreditPoint", m.optInt("buyerCreditPoint") + 1);
		Messages.notice(seller, "买家已确认收货，商品<b>" + o.getString("itemTitle") + "</b>的货款" + Money.money(o, "itemPrice") + "元已转入您的账户");
		return r.out;
	}

	static Object arbitrate(Req r) throws Exception {
		JSONObject o = order(r, false);
		if (o == null || o.optInt("status", 1) != 3)
			return r.fail(400, "当前订单不能申请仲裁");
		if (r.p("description").trim().isEmpty())
			return r.fail(400, "请输入仲裁原因");
		o.put("status", 8).put("arbitrateDesc", r.p("description"));
		return r.out;
	}

	/** The buyer accepts the stock the seller has (on to receipt, 3) or asks for the rest (7). */
	static Object acceptDifference(Req r) throws Exception {
		JSONObject o = order(r, false);
		if (o == null || o.optInt("status", 1) != 6)
			return r.fail(400, "当前订单没有库存差异");
		o.put("status", "true".equals(r.p("accept")) ? 3 : 7);
		return r.out;
	}
}
