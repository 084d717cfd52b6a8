// Stands in for the trading server's buying paths: a listed item (vouchers, pick-up form, order), the card shop (phone
// top-up and the provider's number check, recharge cards, Q coins, gift packs), bought goods, vouchers and price offers.
package tradeserver;

import static tradeserver.TradeServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

public class Buy {

	/** orders[].status as the lists and order screens name it (1-9). */
	static final String[] STATUS = {"", "等待卖家发货", "卖家已发货", "等待确认收货", "交易成功", "交易取消", "库存差异待确认", "等待卖家补发", "仲裁中", "客服托管中"};
	/** From this order value on, buying asks for an SMS code (type 78) before the pick-up form. */
	static final double CHECK_CODE_FROM = 200;
	static final double REMIND_FEE = 0.1;

	static void init() {
		on("appserver/order/toBuy", null, Buy::toBuy);
		on("appserver/order/coupon", "CouponListTO", r -> coupons(r, item(r)));
		on("appserver/ibox/coupon", "CouponListTO", r -> coupons(r, null));
		on("appserver/order/toSetContactInfo", "ModelViewTO", Buy::contactForm);
		on("appserver/order/buy", null, Buy::buy);
		on("appserver/ibox/item", "BoxItemListTO", Buy::bought);
		on("appserver/ibox/showCard", "BoxItemTO", Buy::showCard);
		on("appserver/buy/toMobileFee", null, r -> r.out.put("facePrices", db.getJSONArray("mobileFees"))
				.put("notice", "支持移动、联通、电信手机号码，充值后<b>10分钟内</b>到账。"));
		on("telcheck.do", null, r -> r.p("phoneno").matches("1\\d{10}") && find("mobileFees", "facePrice", r.p("price")) != null ? "1" : "0");
		on("appserver/buy/mobileFee", null, Buy::mobileFee);
		on("appserver/buy/toCard", "CardListTO", Buy::cards);
		on("appserver/buy/card", null, Buy::card);
		on("appserver/buy/toQqCard", "QQCardTO", r -> r.out.put("facePrices", db.getJSONArray("qqCards")).put("notice", "Q币卡密存入“我的商品”，可到腾讯充值中心使用。"));
		on("appserver/buy/qqCard", null, Buy::qqCard);
		on("appserver/buy/toGift", "GiftListTO", Buy::gifts);
		on("appserver/buy/gift", null, Buy::gift);
		on("appserver/order/toBargain", "BargainTO", Buy::toBargain);
		on("appserver/order/bargain", null, Buy::bargain);
		on("appserver/ibox/bargain", "BargainListTO", r -> bargains(r, "buyerId"));
		on("appserver/ibox/sellerBargain", "BargainListTO", r -> bargains(r, "sellerId"));
		on("appserver/sms/sendBargainInfo", null, Buy::remind);
		on("appserver/ibox/delBargain", null, Buy::cancelBargain);
		on("appserver/member/doBargain", null, Buy::doBargain);
	}

	/** Tests: an item of the seller's on sale in 仙变 (game 170), stock items when stock > 1. */
	public static synchronized JSONObject item(JSONObject seller, String title, int price, int stock, boolean canBargain) throws Exception {
		JSONObject it = new JSONObject().put("id", nextId++).put("gameId", 170).put("serverId", 4).put("typeId", 1).put("title", title)
				.put("price", price).put("stockCnt", stock).put("isStock", stock > 1).put("canBargain", canBargain)
				.put("sellerId", seller.getInt("id")).put("status", 1).put("expireDate", "2030-12-31 23:59:59").put("itemIntro", title);
		db.getJSONArray("items").put(it);
		return it;
	}

	/** Tests: the open offer on the item (null when none). */
	public static synchronized JSONObject offer(JSONObject item) throws Exception {
		return find("bargains", "itemId", item.get("id"));
	}

	static JSONObject item(Req r) throws Exception {
		return find("items", "id", r.p("itemId"));
	}

	static int quantity(Req r) {
		return r.p("quantity").isEmpty() ? 1 : Integer.parseInt(r.p("quantity"));
	}

	/** Why the member cannot buy this many of the item, or null. */
	static String unbuyable(JSONObject m, JSONObject it, int q) throws Exception {
		if (it == null || it.optInt("status", 1) != 1 || it.optInt("sellStatus") != 0)
			return "该商品已售出或已下架";
		if (it.optInt("sellerId") == m.getInt("id"))
			return "不能购买自己的商品";
		return q < 1 || q > it.optInt("stockCnt", 1) ? "库存不足" : null;
	}

	static void sold(JSONObject it, int q) throws Exception {
		it.put("stockCnt", it.optInt("stockCnt", 1) - q);
		if (it.getInt("stockCnt") <= 0)
			it.put("sellStatus", 1);
	}

	/** A new order in db.orders: the fields of Messages.order plus orderNo, orderType (1 item, 2 phone top-up, 3 card), status, createdDate. */
	static JSONObject order(JSONObject buyer, int sellerId, String title, double price, String type, int status) throws Exception {
		if (!db.has("orders"))
			db.put("orders", new JSONArray());
		int id = nextId++;
		JSONObject o = new JSONObject().put("id", id).put("orderNo", String.format("%tY%<tm%<td%d", System.currentTimeMillis(), id))
				.put("buyerId", buyer.getInt("id")).put("sellerId", sellerId).put("itemTitle", title).put("itemPrice", price)
				.put("orderType", type).put("status", status).put("createdDate", Messages.now());
		db.getJSONArray("orders").put(o);
		return o;
	}

	/** Rows cnt from pos, under key. */
	static JSONObject page(Req r, JSONArray rows, String key) throws Exception {
		int pos = Integer.parseInt("0" + r.p("pos")), cnt = Integer.parseInt("0" + r.p("cnt"));
		r.out.put(key, new JSONArray());
		for (int i = pos; i < rows.length() && i < pos + cnt; i++)
			r.out.append(key, rows.get(i));
		return r.out;
	}

	// ---- buying a listed item

	/** The buyer's phone and balance, the value of the quantity asked, and whether that value needs an SMS code. */
	static Object toBuy(Req r) throws Exception {
		JSONObject m = r.member(), it = item(r);
		String no = unbuyable(m, it, quantity(r));
		if (no != null)
			return r.fail(400, no);
		double value = it.getDouble("price") * quantity(r);
		return r.out.put("phoneNum", m.optString("phoneNum")).put("availBalance", Money.money(m, "availBalance"))
				.put("itemValue", String.format("%.2f", value)).put("needCheckCode", value >= CHECK_CODE_FROM);
	}

	/** The member's vouchers left; for an item (order/coupon) only those worth less than its price, validCnt = as many as fit in it. */
	static Object coupons(Req r, JSONObject it) throws Exception {
		JSONArray a = r.member().optJSONArray("coupons"), rows = new JSONArray();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			int n = it == null ? c.getInt("remainCnt") : Math.min(c.getInt("remainCnt"), (int) (it.getDouble("price") / c.getDouble("price")));
			if (n > 0)
				rows.put(pick(c, "id", "title", "price", "remainCnt", "validDate").put("validCnt", n).put("notice", c.getString("title") + "，购买商品时抵扣现金"));
		}
		return it == null ? page(r, rows, "items") : r.out.put("items", rows);
	}

	/** The pick-up form (seed pickupForm) with the member's last answers; a check code sent here (type 78) clears the item for order/buy. */
	static Object contactForm(Req r) throws Exception {
		JSONObject m = r.member(), last = m.optJSONObject("contact");
		if (!r.p("checkCode").isEmpty()) {
			if (!smsOk(m.optString("phoneNum"), "78", r.p("checkCode"), true))
				return r.fail(400, "校验码无效");
			m.put("checkedItem", r.p("itemId"));
		}
		JSONArray form = new JSONArray(db.getJSONArray("pickupForm").toString());
		for (int i = 0; last != null && i < form.length(); i++)
			form.getJSONObject(i).put("value", last.optString(form.getJSONObject(i).getString("name")));
		return r.out.put("ModelView", form);
	}

	/** Pays price*quantity less the vouchers from the balance, takes the stock and the vouchers, and opens an order (status 1). */
	static Object buy(Req r) throws Exception {
		JSONObject m = r.member(), it = item(r), contact = new JSONObject(), c = null;
		int q = quantity(r), cq = 0;
		String no = unbuyable(m, it, q);
		if (no != null)
			return r.fail(400, no);
		if (!Money.payOk(m, r.p("payPwd")))
			return r.fail(400, "支付密码错误");
		double value = it.getDouble("price") * q, coupon = 0;
		if (value >= CHECK_CODE_FROM && !r.p("itemId").equals(m.optString("checkedItem")))
			return r.fail(400, "请先完成短信验证");
		JSONArray form = db.getJSONArray("pickupForm");
		for (int i = 0; i < form.length(); i++) {
			JSONObject f = form.getJSONObject(i);
			if (f.optBoolean("required") && r.p(f.getString("name")).isEmpty())
				return r.fail(400, "请填写" + f.getString("title"));
			contact.put(f.getString("name"), r.p(f.getString("name")));
		}
		if (!r.p("couponId").isEmpty()) {
			c = m.has("coupons") ? Settings.byId(m.getJSONArray("coupons"), r.p("couponId")) : null;
			cq = r.p("couponQuantity").matches("\\d+") ? Integer.parseInt(r.p("couponQuantity")) : 0;
			if (c == null || cq < 1 || cq > c.getInt("remainCnt"))
				return r.fail(400, "代金券不可用");
			coupon = c.getDouble("price") * cq;
			if (coupon > value)
				return r.fail(400, "代金券金额不能超过商品价格");
		}
		double pay = value - coupon;
		if (m.optDouble("availBalance", 0) < pay)
			return r.fail(400, "余额不足，请先充值");
		Money.book(m, "available", -pay, "购买商品 " + it.getString("title"));
		if (c != null)
			c.put("remainCnt", c.getInt("remainCnt") - cq);
		sold(it, q);
		m.remove("checkedItem");
		m.put("contact", contact);
		JSONObject o = order(m, it.getInt("sellerId"), it.getString("title"), value, "1", 1).put("gameId", it.get("gameId"))
				.put("itemId", it.get("id")).put("quantity", q).put("couponPrice", coupon).put("payPrice", pay).put("contact", contact);
		Messages.notice(find("members", "id", it.get("sellerId")), "您的商品<b>" + it.getString("title") + "</b>已售出" + q + "件，请尽快发货");
		return r.out.put("orderId", String.valueOf(o.getInt("id")));
	}

	/** The member's purchases, newest first. */
	static Object bought(Req r) throws Exception {
		JSONArray a = db.optJSONArray("orders"), rows = new JSONArray();
		for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
			JSONObject o = a.getJSONObject(i);
			int status = o.optInt("status", 1);
			if (o.getInt("buyerId") == r.member().getInt("id"))
				rows.put(new JSONObject().put("id", o.getInt("id")).put("title", o.getString("itemTitle"))
						.put("boxItemInfoStatus", new JSONObject().put("id", String.valueOf(status)).put("description", STATUS[status]))
						.put("boxItemInfoType", new JSONObject().put("id", o.optString("orderType", "1"))));
		}
		return page(r, rows, "items");
	}

	static Object showCard(Req r) throws Exception {
		JSONObject o = find("orders", "id", r.p("id"));
		if (o == null || o.getInt("buyerId") != r.member().getInt("id") || !o.has("card"))
			return r.fail(400, "订单不存在");
		return Money.payOk(r.member(), r.p("pwd")) ? r.out.put("content", o.getString("card")) : r.fail(400, "支付密码错误");
	}

	// ---- the card shop: paid from the balance at once, done (status 4)

	/** Takes price from the balance after the pay password: null when paid, else why not. */
	static String pay(Req r, double price, String what) throws Exception {
		JSONObject m = r.member();
		if (!Money.payOk(m, r.p("pwd")))
			return "支付密码错误";
		if (m.optDouble("availBalance", 0) < price)
			return "余额不足，请先充值";
		Money.book(m, "available", -price, what);
		return null;
	}

	/** A card order (type 3) whose number and password (or code) ibox/showCard reads. */
	static Object cardOrder(Req r, String title, double price, String content) throws Exception {
		String no = pay(r, price, "购买 " + title);
		if (no != null)
			return r.fail(400, no);
		order(r.member(), 0, title, price, "3", 4).put("card", String.format(content, random.nextInt(1000000000), random.nextInt(1000000000)));
		return r.out.put("resultMsg", "购买成功，卡密已存入“我的商品”");
	}

	static Object mobileFee(Req r) throws Exception {
		JSONObject f = find("mobileFees", "facePrice", r.p("money"));
		if (f == null || !r.p("phoneNum").matches("1\\d{10}"))
			return r.fail(400, "暂不支持此类直充服务");
		String no = pay(r, f.getDouble("realPrice"), "话费充值 " + r.p("phoneNum"));
		if (no != null)
			return r.fail(400, no);
		order(r.member(), 0, r.p("phoneNum") + " 话费" + r.p("money") + "元", f.getDouble("realPrice"), "2", 4).put("phoneNum", r.p("phoneNum"));
		return r.out;
	}

	static Object cards(Req r) throws Exception {
		JSONArray a = db.getJSONArray("cards");
		r.out.put("cards", new JSONArray());
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i), to = pick(c, "id", "title", "notice").put("icon", r.base + c.getString("icon")).put("facePrices", new JSONArray());
			for (int j = 0; j < c.getJSONArray("facePrices").length(); j++)
				to.append("facePrices", pick(c.getJSONArray("facePrices").getJSONObject(j), "facePrice", "oriPrice", "realPrice", "repositoryId"));
			r.out.append("cards", to);
		}
		return r.out;
	}

	static Object card(Req r) throws Exception {
		JSONObject c = find("cards", "id", r.p("id")), f = null;
		for (int i = 0; c != null && i < c.getJSONArray("facePrices").length(); i++)
			if (c.getJSONArray("facePrices").getJSONObject(i).optString("repositoryId").equals(r.p("repositoryId")))
				f = c.getJSONArray("facePrices").getJSONObject(i);
		if (f == null || f.getInt("stock") < 1)
			return r.fail(400, "该面额暂时缺货");
		Object done = cardOrder(r, c.getString("title") + f.get("facePrice") + "元", f.getDouble("realPrice"), "卡号：%09d<br>密码：%09d");
		if (r.out.getInt("resultCode") == 200)
			f.put("stock", f.getInt("stock") - 1);
		return done;
	}

	static Object qqCard(Req r) throws Exception {
		JSONObject f = find("qqCards", "repositoryId", r.p("repositoryId"));
		if (f == null || !f.optString("facePrice").equals(r.p("facePrice")))
			return r.fail(400, "该面额暂时缺货");
		return cardOrder(r, "Q币" + f.get("facePrice") + "元", f.getDouble("realPrice"), "Q币卡号：%09d<br>密码：%09d");
	}

	static Object gifts(Req r) throws Exception {
		JSONArray a = db.getJSONArray("gifts"), rows = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			rows.put(pick(a.getJSONObject(i), "id", "title", "detail", "price", "oriPrice"));
		return page(r, rows, "gifts");
	}

	static Object gift(Req r) throws Exception {
		JSONObject g = find("gifts", "id", r.p("id"));
		if (g == null || g.getInt("stock") < 1)
			return r.fail(400, "该礼包已领完");
		Object done = cardOrder(r, g.getString("title"), g.getDouble("price"), "礼包兑换码：%09d%09d");
		if (r.out.getInt("resultCode") == 200)
			g.put("stock", g.getInt("stock") - 1);
		return done;
	}

	// ---- price offers: the offer is frozen in the buyer's balance; one open offer an item (member/doBargain names only the item)

	static int[] range(JSONObject it) throws Exception {
		return new int[] {(int) Math.ceil(it.getDouble("price") * 0.8), (int) Math.ceil(it.getDouble("price")) - 1};
	}

	static String unbargainable(JSONObject m, JSONObject it) throws Exception {
		return it != null && !it.optBoolean("canBargain") ? "该商品不支持议价" : unbuyable(m, it, 1);
	}

	static Object toBargain(Req r) throws Exception {
		JSONObject it = item(r);
		String no = unbargainable(r.member(), it);
		return no != null ? r.fail(400, no) : r.out.put("minPrice", String.valueOf(range(it)[0])).put("maxPrice", String.valueOf(range(it)[1]))
				.put("notice", "议价金额将从余额中冻结，卖家拒绝或您取消议价后退回；议价半小时后可以取消。");
	}

	static Object bargain(Req r) throws Exception {
		JSONObject m = r.member(), it = item(r);
		String no = unbargainable(m, it);
		if (no != null)
			return r.fail(400, no);
		if (!Money.payOk(m, r.p("payPwd")))
			return r.fail(400, "支付密码错误");
		double p = Double.parseDouble(r.p("payPrice"));
		if (p < range(it)[0] || p > range(it)[1])
			return r.fail(400, "议价超出范围");
		if (m.optDouble("availBalance", 0) < p)
			return r.fail(400, "余额不足，请充值后再试");
		if (find("bargains", "itemId", it.get("id")) != null)
			return r.fail(400, "该商品已有买家议价，请稍后再试");
		Money.book(m, "available", -p, "议价冻结 " + it.getString("title"));
		Money.book(m, "unavailable", p, "议价冻结 " + it.getString("title"));
		db.getJSONArray("bargains").put(new JSONObject().put("id", nextId++).put("itemId", it.get("id")).put("title", it.getString("title"))
				.put("buyerId", m.getInt("id")).put("sellerId", it.getInt("sellerId")).put("payPrice", r.p("payPrice"))
				.put("oriPrice", it.get("price")).put("createdDate", Messages.now()));
		Messages.notice(find("members", "id", it.get("sellerId")), "买家对您的商品<b>" + it.getString("title") + "</b>出价" + r.p("payPrice") + "元，请到“我的议价”处理");
		return r.out;
	}

	/** The open offers the member made (buyerId) or got (sellerId), newest first. */
	static Object bargains(Req r, String role) throws Exception {
		JSONArray a = db.getJSONArray("bargains"), rows = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.getJSONObject(i).getInt(role) == r.member().getInt("id"))
				rows.put(pick(a.getJSONObject(i), "id", "title", "createdDate", "payPrice", "oriPrice").put("itemId", a.getJSONObject(i).get("itemId").toString()));
		return page(r, rows, "items");
	}

	static JSONObject own(Req r) throws Exception {
		JSONObject b = find("bargains", "id", r.p("bargainId"));
		return b != null && b.getInt("buyerId") == r.member().getInt("id") ? b : null;
	}

	/** Closes the offer; unless sold, its money goes back to the buyer's available balance. */
	static JSONObject close(JSONObject b, boolean sold, String what) throws Exception {
		JSONArray a = db.getJSONArray("bargains");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i) == b)
				a.remove(i);
		JSONObject buyer = find("members", "id", b.get("buyerId"));
		double p = b.getDouble("payPrice");
		Money.book(buyer, "unavailable", -p, what + " " + b.getString("title"));
		if (!sold)
			Money.book(buyer, "available", p, what + " " + b.getString("title"));
		return buyer;
	}

	/** An SMS to the seller, paid by the buyer (0.1 yuan); it also lands in the seller's inbox. */
	static Object remind(Req r) throws Exception {
		JSONObject b = own(r), m = r.member();
		if (b == null)
			return r.fail(400, "议价不存在");
		if (m.optDouble("availBalance", 0) < REMIND_FEE)
			return r.fail(400, "余额不足，请充值后再试");
		Money.book(m, "available", -REMIND_FEE, "议价提醒短信");
		JSONObject seller = find("members", "id", b.get("sellerId"));
		Messages.notice(seller, "买家提醒您尽快处理对商品<b>" + b.getString("title") + "</b>的议价（出价" + b.getString("payPrice") + "元）");
		System.out.println("SMS to " + seller.optString("phoneNum") + ": 请尽快处理商品" + b.getString("title") + "的议价");
		return r.out;
	}

	static Object cancelBargain(Req r) throws Exception {
		JSONObject b = own(r);
		if (b == null)
			return r.fail(400, "议价不存在");
		if (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(b.getString("createdDate")).getTime() <= 30 * 60000L)
			return r.fail(400, "议价半小时后才可以取消");
		close(b, false, "取消议价");
		return r.out;
	}

	/** The seller takes (choose=true, pay password) or turns down the open offer on the item; taken, it becomes an order at the offer. */
	static Object doBargain(Req r) throws Exception {
		JSONObject m = r.member(), b = find("bargains", "itemId", r.p("itemId"));
		if (b == null || b.getInt("sellerId") != m.getInt("id"))
			return r.fail(400, "议价不存在");
		if (!"true".equals(r.p("choose"))) {
			Messages.notice(close(b, false, "议价被拒绝"), "卖家拒绝了您对商品<b>" + b.getString("title") + "</b>的议价，冻结的" + b.getString("payPrice") + "元已退回");
			return r.out;
		}
		if (!Money.payOk(m, r.p("payPwd")))
			return r.fail(400, "支付密码错误");
		JSONObject it = find("items", "id", b.get("itemId"));
		if (it.optInt("status", 1) != 1 || it.optInt("sellStatus") != 0)
			return r.fail(400, "该商品已售出或已下架");
		JSONObject buyer = close(b, true, "议价成交");
		sold(it, 1);
		JSONObject o = order(buyer, m.getInt("id"), it.getString("title"), b.getDouble("payPrice"), "1", 1).put("gameId", it.get("gameId"))
				.put("itemId", it.get("id")).put("quantity", 1).put("couponPrice", 0).put("payPrice", b.getDouble("payPrice"));
		Messages.notice(buyer, "卖家接受了您对商品<b>" + it.getString("title") + "</b>的议价，订单" + o.getString("orderNo") + "已生成");
		return r.out;
	}
}
