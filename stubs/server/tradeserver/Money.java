// Stands in for the trading server's money paths (account, recharge, withdraw, transfer, histories); see TradeServer.
package tradeserver;

import static tradeserver.TradeServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

class Money {

	/** The remittance ways in the order of the app's spinner_remitType; the app sends the position + 3. */
	static final String[] REMIT_TYPES = {"网上银行转账", "ATM转账", "柜台转账", "柜台现金汇款", "手机银行转账", "电话银行转账", "跨行汇款"};
	/** The bankId the app sends for an Alipay withdrawal account. */
	static final String ALIPAY = "6";
	static final double LABOUR_FEE = 1;
	static final Set<String> usedCards = new HashSet<String>();

	static void init() {
		on("appserver/account/my", "AccountTO", Money::my);
		on("appserver/im/orders", "IMRecipientsTO", Money::imOrders);
		on("appserver/account/creditInfo", null, Money::creditInfo);
		on("appserver/account/balanceHistory", "BalanceHistoryTO", r -> page(r, "balanceHistory", r.p("type")));
		on("appserver/account/scoreHistory", "ScoreTO", r -> page(r, "scoreHistory", null));
		on("appserver/recharge/toCard", null, r -> r.out.put("notice", "请选择与充值卡面值相同的金额，每张卡只能使用一次。"));
		on("appserver/recharge/card", "RechargeResultTO", Money::card);
		on("appserver/recharge/toAlipay", null, r -> r.out.put("orderId", r.member().put("alipayOrder", "R" + nextId++).getString("alipayOrder"))
				.put("notice", "支付宝付款成功后，充值金额实时到账。"));
		on("appserver/recharge/toRemit", null, r -> r.out.put("remitStep", remitStep(r.member())));
		on("appserver/recharge/banksInfo", "BankTO", Money::banks);
		on("appserver/recharge/remit", "RemitTO", Money::remit);
		on("appserver/recharge/remittanceSlip", "RechargeResultTO", Money::remittanceSlip);
		on("appserver/recharge/getRemittanceSlip", null, Money::getRemittanceSlip);
		on("appserver/recharge/cancelRemit", null, Money::cancelRemit);
		on("appserver/account/getWithdrawAccount", "WithdrawAccountTO", Money::withdrawAccounts);
		on("appserver/account/addWithdrawAccount", null, Money::addWithdrawAccount);
		on("appserver/account/deleteWithdrawAccount", null, Money::deleteWithdrawAccount);
		on("appserver/account/balance", null, Money::balance);
		on("appserver/account/toWithdraw", null, Money::toWithdraw);
		on("appserver/account/withdraw", null, Money::withdraw);
		on("appserver/account/cancelWithdraw", null, r -> r.member().remove("withdrawDraft") != null ? r.out : r.fail(400, "没有待提交的提现申请"));
		on("appserver/account/toTransfer", null, r -> r.out.put("phoneNum", r.member().optString("phoneNum"))
				.put("notice", "转账需验证您绑定手机的校验码和支付密码，每日转账上限2000元。"));
		on("appserver/account/checkTransfer", null, r -> payee(r) != null ? r.out : r.fail(400, "收款人不存在或手机号后4位不符"));
		on("appserver/account/transfer", "TransferResultTO", Money::transfer);
	}

	static String today() {
		return String.format("%tF", System.currentTimeMillis());
	}

	static String money(JSONObject m, String key) {
		return String.format("%.2f", m.optDouble(key, 0));
	}

	/** Adds amount to the member's available or unavailable (frozen) balance and writes it in that balance's history. */
	static void book(JSONObject m, String type, double amount, String what) throws Exception {
		String key = type.equals("available") ? "availBalance" : "unavailBalance";
		m.put(key, Math.round((m.optDouble(key, 0) + amount) * 100) / 100.0);
		m.append("balanceHistory", new JSONObject().put("id", nextId++).put("type", type).put("createdDate", Messages.now())
				.put("content", String.format("%s <font color='#f76363'>%+.2f</font> 元，余额 %s 元", what, amount, money(m, key))));
	}

	static boolean payOk(JSONObject m, String pwd) {
		return !pwd.isEmpty() && pwd.equals(m.optString("payPassword"));
	}

	/** accountAuthUrl: the stand-in has no authentication pages, so all three links are empty. */
	static Object my(Req r) throws Exception {
		JSONObject m = r.member();
		return r.out.put("availBalance", money(m, "availBalance")).put("unavailBalance", money(m, "unavailBalance"))
				.put("buyerCreditPoint", String.valueOf(m.optInt("buyerCreditPoint"))).put("salerCreditPoint", String.valueOf(m.optInt("salerCreditPoint")))
				.put("hasWithdraw", m.has("withdrawDraft")).put("hasTodayWithdraw", today().equals(m.optString("withdrawDay")))
				.put("remitStep", remitStep(m)).put("accountAuthUrl", new JSONArray().put("").put("").put(""));
	}

	/** The member's order chats (sessions about an item). */
	static Object imOrders(Req r) throws Exception {
		JSONArray a = db.getJSONArray("sessions");
		r.out.put("recipients", new JSONArray());
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("memberId") == r.member().getInt("id") && a.getJSONObject(i).has("itemTitle"))
				r.out.append("recipients", pick(a.getJSONObject(i), "sessionKey", "presence", "tableName", "itemTitle", "itemPrice"));
		return r.out;
	}

	/** The credit page (HTML): type 1 the buyer's, 2 the seller's credit points. */
	static Object creditInfo(Req r) throws Exception {
		String who = r.p("type").equals("1") ? "买家" : "卖家";
		return "<html><head><meta charset='utf-8'><title>信用等级</title></head><body><h3>" + r.member().getString("nickname") + "的" + who
				+ "信用</h3><p>信用积分：" + r.member().optInt(r.p("type").equals("1") ? "buyerCreditPoint" : "salerCreditPoint")
				+ "</p><p>每完成一笔交易，" + who + "信用积分加1分。</p></body></html>";
	}

	/** A list of the member's (newest first): cnt entries from pos, of this type when given. */
	static Object page(Req r, String list, String type) throws Exception {
		JSONArray a = r.member().optJSONArray(list), out = new JSONArray();
		int cnt = Integer.parseInt(r.p("cnt")), skip = Integer.parseInt("0" + r.p("pos"));
		for (int i = a == null ? -1 : a.length() - 1; i >= 0 && out.length() < cnt; i--)
			if ((type == null || type.equals(a.getJSONObject(i).getString("type"))) && skip-- <= 0)
				out.put(pick(a.getJSONObject(i), "id", "createdDate", "content"));
		return r.out.put("list", out);
	}

	/** A phone recharge card (digits for number and password) credits the face value chosen, once. */
	static Object card(Req r) throws Exception {
		if (!r.p("cardNo").matches("\\d{10,20}") || !r.p("cardPwd").matches("\\d{6,20}"))
			return r.fail(400, "充值卡卡号或密码错误");
		if (!usedCards.add(r.p("cardNo")))
			return r.fail(400, "该充值卡已被使用");
		book(r.member(), "available", Double.parseDouble(r.p("cardMoney")), "充值卡充值");
		return r.out.put("resultMsg", "充值成功，" + r.p("cardMoney") + "元已存入您的账户");
	}

	// ---- bank remittance: remit = {bankId, money[, slip]}; remitStep 0 applied, 1 slip sent, 2 none

	static int remitStep(JSONObject m) {
		JSONObject t = m.optJSONObject("remit");
		return t == null ? 2 : t.has("slip") ? 1 : 0;
	}

	static Object banks(Req r) throws Exception {
		JSONArray a = db.getJSONArray("banks");
		r.out.put("banks", new JSONArray());
		for (int i = 0; i < a.length(); i++)
			r.out.append("banks", pick(a.getJSONObject(i), "id", "name"));
		return r.out;
	}

	/** With bankId and money a new remittance; without, the one in progress. Answers the account to remit into. */
	static Object remit(Req r) throws Exception {
		JSONObject m = r.member(), t = m.optJSONObject("remit");
		if (r.p.containsKey("money")) {
			if (t != null)
				return r.fail(400, "您有一笔汇款尚未完成");
			if (find("banks", "id", r.p("bankId")) == null || !r.p("money").matches("[1-9]\\d{0,5}"))
				return r.fail(400, "汇款信息有误");
			m.put("remit", t = new JSONObject().put("bankId", r.p("bankId")).put("money", r.p("money")));
		}
		if (t == null)
			return r.fail(400, "没有未完成的汇款");
		JSONObject bank = find("banks", "id", t.getString("bankId"));
		return r.out.put("bankName", bank.getString("name")).put("money", t.getString("money")).put("status", String.valueOf(remitStep(m)))
				.put("remitBank", bank.getString("name")).put("remitBankOfDeposit", bank.getString("deposit"))
				.put("remitAccountNo", bank.getString("accountNo")).put("remitAccountName", db.getString("remitAccountName"));
	}

	static Object remittanceSlip(Req r) throws Exception {
		JSONObject t = r.member().optJSONObject("remit");
		int type = Integer.parseInt("0" + r.p("type")) - 3;
		if (t == null || type < 0 || type >= REMIT_TYPES.length)
			return r.fail(400, t == null ? "没有未完成的汇款" : "汇款方式有误");
		t.put("slip", pick(new JSONObject(r.p), "money", "date", "address", "name").put("type", REMIT_TYPES[type]));
		return r.out.put("resultMsg", "汇款信息已提交");
	}

	static Object getRemittanceSlip(Req r) throws Exception {
		JSONObject t = r.member().optJSONObject("remit");
		if (t == null || !t.has("slip"))
			return r.fail(400, "没有已提交的汇款信息");
		return pick(t.getJSONObject("slip"), "money", "type", "date", "name", "address").put("resultCode", 200)
				.put("bank", find("banks", "id", t.getString("bankId")).getString("name"));
	}

	static Object cancelRemit(Req r) throws Exception {
		if (!payOk(r.member(), r.p("pwd")))
			return r.fail(400, "支付密码错误");
		return r.member().remove("remit") != null ? r.out : r.fail(400, "没有未完成的汇款");
	}

	// ---- withdrawal: accounts {id, type bank|alipay, bankName, account, name, province, city}; a draft {money, withdrawId}
	// made by toWithdraw is confirmed with the pay password, which freezes the money and fees

	static double fee(JSONObject account) {
		return "bank".equals(account.optString("type")) ? 2 : 1;
	}

	static JSONObject account(JSONObject m, String id) throws Exception {
		JSONArray a = m.optJSONArray("withdrawAccounts");
		for (int i = 0; a != null && i < a.length(); i++)
			if (String.valueOf(a.getJSONObject(i).getInt("id")).equals(id))
				return a.getJSONObject(i);
		return null;
	}

	static Object withdrawAccounts(Req r) throws Exception {
		JSONArray a = r.member().optJSONArray("withdrawAccounts");
		r.out.put("list", new JSONArray());
		for (int i = 0; a != null && i < a.length(); i++)
			r.out.append("list", pick(a.getJSONObject(i), "id", "type", "bankName", "account")
					.put("feeNotice", String.format("手续费%.0f元/笔，人工费%.0f元/笔", fee(a.getJSONObject(i)), LABOUR_FEE)));
		return r.out;
	}

	static Object addWithdrawAccount(Req r) throws Exception {
		boolean alipay = r.p("bankId").equals(ALIPAY);
		JSONObject bank = find("banks", "id", r.p("bankId"));
		if (!alipay && bank == null || r.p("account").isEmpty() || r.p("name").isEmpty())
			return r.fail(400, "提现账户信息不完整");
		JSONObject w = pick(new JSONObject(r.p), "account", "name", "province", "city").put("id", nextId++)
				.put("type", alipay ? "alipay" : "bank").put("bankName", alipay ? "支付宝" : bank.getString("name"));
		r.member().append("withdrawAccounts", w);
		return r.out.put("withdrawId", w.getInt("id"));
	}

	static Object deleteWithdrawAccount(Req r) throws Exception {
		JSONArray a = r.member().optJSONArray("withdrawAccounts");
		for (int i = 0; a != null && i < a.length(); i++)
			if (String.valueOf(a.getJSONObject(i).getInt("id")).equals(r.p("id"))) {
				a.remove(i);
				return r.out;
			}
		return r.fail(400, "提现账户不存在");
	}

	static Object balance(Req r) throws Exception {
		JSONObject w = account(r.member(), r.p("withdrawId"));
		return w == null ? r.fail(400, "提现账户不存在")
				: r.out.put("balance", r.member().optDouble("availBalance", 0)).put("bankFee", fee(w)).put("labourFee", LABOUR_FEE);
	}

	/** With money and withdrawId a new draft (replacing an older one); without, the draft there is. */
	static Object toWithdraw(Req r) throws Exception {
		JSONObject m = r.member(), d = m.optJSONObject("withdrawDraft");
		if (r.p.containsKey("money")) {
			JSONObject w = account(m, r.p("withdrawId"));
			if (w == null || !r.p("money").matches("\\d{2,5}"))
				return r.fail(400, "提现信息有误");
			int money = Integer.parseInt(r.p("money"));
			if (money < 50 || money > 50000 || money + fee(w) + LABOUR_FEE > m.optDouble("availBalance", 0))
				return r.fail(400, "提现金额须为50-50000元且不超过可用余额");
			m.put("withdrawDraft", d = new JSONObject().put("money", money).put("withdrawId", r.p("withdrawId")));
		}
		if (d == null)
			return r.fail(400, "没有待提交的提现申请");
		JSONObject w = account(m, d.getString("withdrawId"));
		return r.out.put("money", String.valueOf(d.getInt("money"))).put("bankFee", String.valueOf(fee(w))).put("labourFee", String.valueOf(LABOUR_FEE))
				.put("withdrawType", w.getString("type")).put("cardNo", w.getString("account")).put("name", w.getString("name"))
				.put("cardAddress", w.optString("province") + w.optString("city")).put("phoneNum", m.optString("phoneNum"))
				.put("notice", "<font color='#f76363'>提现金额及手续费将冻结至到账，预计1-3个工作日到账，每天限提现一次。</font>");
	}

	static Object withdraw(Req r) throws Exception {
		JSONObject m = r.member(), d = m.optJSONObject("withdrawDraft");
		if (d == null)
			return r.fail(400, "没有待提交的提现申请");
		if (!payOk(m, r.p("pwd")))
			return r.fail(400, "支付密码错误");
		if (today().equals(m.optString("withdrawDay")))
			return r.fail(400, "您今天已经提交过提现申请了");
		JSONObject w = account(m, d.getString("withdrawId"));
		double total = d.getInt("money") + fee(w) + LABOUR_FEE;
		if (total > m.optDouble("availBalance", 0))
			return r.fail(400, "可用余额不足");
		book(m, "available", -total, "提现到" + w.getString("bankName") + " " + w.getString("account") + "（含手续费）");
		book(m, "unavailable", total, "提现处理中");
		m.remove("withdrawDraft");
		m.put("withdrawDay", today());
		return r.out;
	}

	// ---- transfer

	/** The member of nickname receiver whose phone ends in receiverPhone (not the payer). */
	static JSONObject payee(Req r) throws Exception {
		JSONObject p = find("members", "nickname", r.p("receiver"));
		return p != null && p != r.member() && r.p("receiverPhone").length() == 4 && p.optString("phoneNum").endsWith(r.p("receiverPhone")) ? p : null;
	}

	static Object transfer(Req r) throws Exception {
		JSONObject m = r.member(), p = payee(r), day = m.optJSONObject("transferDay");
		double money = Double.parseDouble(r.p("money")), sent = day != null && today().equals(day.getString("day")) ? day.getDouble("sum") : 0;
		if (p == null)
			return r.fail(400, "收款人不存在或手机号后4位不符");
		if (!smsOk(m.optString("phoneNum"), "72", r.p("checkCode"), false))
			return r.fail(400, "校验码无效");
		if (!payOk(m, r.p("password")))
			return r.fail(400, "支付密码错误");
		if (money < 2 || money > 2000 || sent + money > 2000)
			return r.fail(400, "转账金额为2-2000元，每日转账上限2000元");
		if (money > m.optDouble("availBalance", 0))
			return r.fail(400, "可用余额不足");
		smsOk(m.optString("phoneNum"), "72", r.p("checkCode"), true);
		book(m, "available", -money, "转账给" + p.getString("nickname"));
		book(p, "available", money, "收到" + m.getString("nickname") + "的转账");
		m.put("transferDay", new JSONObject().put("day", today()).put("sum", sent + money));
		return r.out.put("resultMsg", "转账成功");
	}
}
