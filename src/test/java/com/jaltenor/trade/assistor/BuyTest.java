/*
 * Walks the buying flows end to end against TradeServer. This covers buying an item through the
 * step screens (voucher, short balance, SMS check, pick-up form, pay password), quick buy for a
 * logged-out visitor, and the card shop's phone top-up, recharge card, Q-coin and gift pages. It
 * also covers the bought-goods list, vouchers, and price offers from both the buyer's and the
 * seller's side. The member and item JSON objects are the server's own, so balances, stock,
 * vouchers and inboxes are asserted straight on them after the screens act. Calls through post set
 * up orders or offers without going through any screen.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.ItemBuyStep1Activity;
import com.jaltenor.trade.assistor.ui.ItemBuyStep2Activity;
import com.jaltenor.trade.assistor.ui.ItemBuyStep3Activity;
import com.jaltenor.trade.assistor.ui.ItemBuyStep4Activity;
import com.jaltenor.trade.assistor.ui.MemberBargainActivity;
import com.jaltenor.trade.assistor.ui.MemberFastModifyActivity;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.ui.QuickBuyActivity;
import com.jaltenor.trade.assistor.ui.widget.CardSellView;
import com.jaltenor.trade.assistor.ui.widget.GiftSellView;
import com.jaltenor.trade.assistor.ui.widget.MobileFeeSellView;
import com.jaltenor.trade.assistor.ui.widget.QQCardSellView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import tradeserver.Buy;
import tradeserver.Messages;
import tradeserver.TradeServer;

/** Buying, the card shop, bought goods, vouchers and price offers. */
public class BuyTest extends JobTest {

    /** The detail page of an item, as the game's list opens it. */
    static Activity detail(JSONObject item) {
        // Passes the item's id and title as the extras the detail screen reads. optString gives an
        // empty string for a missing key.
        return start(GameItemDetailActvity.class, new Intent().putExtra("gameId", item.optString("id")).putExtra("gameName", item.optString("title")));
    }

    /** Types into the pick-up form's boxes, in order. */
    static void form(Activity screen, String... values) {
        // Fills the boxes inside the dynamic form layout, the first value going to the first box.
        fill(screen.findViewById(R.id.dynamic_model_view_layout), values);
    }

    /** The card shop's page of this kind. */
    static View page(Activity shop, Class<?> kind) {
        // Returns the first child of the shop's content layout that is of the given view class.
        ViewGroup pager = (ViewGroup) shop.findViewById(R.id.linearLayoutContent);
        for (int i = 0;; i++)
            if (kind.isInstance(pager.getChildAt(i)))
                return pager.getChildAt(i);
    }

    /** Taps the view of this text within a part of the screen. */
    static void tap(View part, String text) {
        // Searching only inside the given part keeps a face value such as 30元 from matching the
        // same text on another shop page. settle() then runs before the next check.
        find(part, text).performClick();
        settle();
    }

    @Test
    public void buyAStockItemWithAVoucher() throws Exception {
        // An item priced 30 with 10 in stock, as the checks below show. The buyer starts with 100
        // and holds one 10 voucher usable twice.
        JSONObject item = Buy.item(member("buy_seller1", 0), "仙变 100万金币", 30, 10, false);
        JSONObject m = loggedIn("buy_buyer1", 100);
        m.append("coupons", new JSONObject().put("id", 88001).put("title", "10元代金券").put("price", 10).put("remainCnt", 2).put("validDate", "2030-12-31"));
        Activity detail = detail(item);
        // 11 is more than the stock and is refused.
        type(detail, R.id.etBuyerMiddleStockInput, "11");
        click(detail, R.id.btnBuyerSubmit);
        assertEquals("数量不合法", toast());
        type(detail, R.id.etBuyerMiddleStockInput, "3");
        click(detail, R.id.btnBuyerSubmit);
        Activity step1 = next(detail);
        assertTrue(texts(step1), texts(step1).contains("代金券使用\n") && texts(step1).contains("10元\n2030-12-31\n(最多可使用2张)\n1\n仙变 100万金币\n"));
        // The balance covers the price, so step one goes straight to step four, the pick-up form.
        click(step1, R.id.next_btn);
        Activity step4 = next(step1);
        assertTrue(step4 instanceof ItemBuyStep4Activity);
        assertTrue(texts(step4), texts(step4).contains("收货角色名:\n卖家将把商品交易给此游戏角色\n联系电话:\n在线时段:\n全天\n"));
        click(step4, R.id.next_btn);
        assertEquals("收货角色名为必填项，请重新输入", toast());
        // The role name is required first. After that, a seven-digit phone is refused.
        form(step4, "猎人小王", "1380000");
        click(step4, R.id.next_btn);
        assertEquals("请输入正确的联系电话", toast());
        form(step4, "猎人小王", "13800001234");
        click(step4, R.id.next_btn);
        // A wrong pay password gets an error toast, and the dialog is answered again.
        dialog("wrong", "确认");
        assertEquals("支付密码错误", toast());
        dialog("pay123", "确认");
        Intent order = shadowOf(step4).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("KEY_ITEM_TO_ORDER_ID").matches("\\d+"));
        // 3 x 30 = 90 is paid, less one 10 voucher: 100 - 90 + 10 = 20 is left. The voucher has
        // one use left, and 10 - 3 = 7 remain in stock.
        assertEquals(100 - 90 + 10, m.getDouble("availBalance"), 0.001);
        assertEquals(1, m.getJSONArray("coupons").getJSONObject(0).getInt("remainCnt"));
        assertEquals(7, item.getInt("stockCnt"));
    }

    /** Short of money: the rest through Alipay, which stays unpaid; recharged, an SMS code first as the price is high. */
    @Test
    public void buyShortOfMoneyThenWithAnSmsCode() throws Exception {
        JSONObject item = Buy.item(member("buy_seller2", 0), "仙变 满级账号", 250, 1, false);
        JSONObject m = loggedIn("buy_buyer2", 100);
        Activity detail = detail(item);
        click(detail, R.id.btnBuyerSubmit);
        Activity step1 = next(detail);
        click(step1, R.id.next_btn);
        Activity step2 = next(step1);
        // A price of 250 against a balance of 100 leaves 150.00 to pay on step two.
        assertTrue(texts(step2), step2 instanceof ItemBuyStep2Activity && texts(step2).contains("还需支付:￥150.00"));
        click(step2, R.id.next_balance_btn);
        waitFor(500);
        // The outside payment doesn't finish here. After half a second only the unfinished-payment
        // toast shows, and no screen starts.
        assertEquals("支付未完成", toast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        // With 300 the price is covered, and this price brings the SMS step three. That step shows
        // the phone's first three digits followed by seven stars.
        m.put("availBalance", 300.0);
        detail = detail(item);
        click(detail, R.id.btnBuyerSubmit);
        step1 = next(detail);
        click(step1, R.id.next_btn);
        Activity step3 = next(step1);
        assertTrue(texts(step3), step3 instanceof ItemBuyStep3Activity && texts(step3).contains(m.getString("phoneNum").substring(0, 3) + "*******"));
        click(step3, R.id.next_btn);
        assertEquals("请输入校验码", toast());
        click(step3, R.id.secure_activity_checkCodeButton);
        type(step3, R.id.secure_activity_checkCodeEditText, "000000");
        click(step3, R.id.next_btn);
        next(step3);
        assertEquals("获取取货信息失败", toast());
        type(step3, R.id.secure_activity_checkCodeEditText, TradeServer.lastSmsCode(m.getString("phoneNum"), "78"));
        click(step3, R.id.next_btn);
        Activity step4 = next(step3);
        form(step4, "猎人小李", "13800005678");
        click(step4, R.id.next_btn);
        dialog("pay123", "确认");
        assertEquals(OrderActivity.class.getName(), shadowOf(step4).getNextStartedActivity().getComponent().getClassName());
        // 300 - 250 = 50 is left, and the single-stock item's sellStatus turns to 1.
        assertEquals(50, m.getDouble("availBalance"), 0.001);
        assertEquals(1, item.getInt("sellStatus"));
    }

    /** Logged out: the phone's SMS code logs in (registering the phone), the pay password is set, then the buy goes on. */
    @Test
    public void quickBuyWhileLoggedOut() throws Exception {
        JSONObject item = Buy.item(member("buy_seller3", 0), "仙变 10万金币", 5, 1, false);
        Activity detail = detail(item);
        click(detail, R.id.btnBuyerSubmit);
        Activity quick = next(detail);
        assertTrue(quick instanceof QuickBuyActivity);
        // Seven digits are refused before any code is sent.
        type(quick, R.id.etQuickBuyPhoneNum, "1371234");
        click(quick, R.id.btQuickBuyCkCode);
        assertEquals("请输入正确的手机号码", toast());
        type(quick, R.id.etQuickBuyPhoneNum, "13712349001");
        click(quick, R.id.btQuickBuyCkCode);
        type(quick, R.id.etQuickBuyCkCode, TradeServer.lastSmsCode("13712349001", "81"));
        click(quick, R.id.btQuickBuyEnter);
        // The code logs the phone in at once. The new member is named m followed by the phone
        // number, as the server check below reads it.
        assertTrue(JaltenorApp.isLogin);
        Activity fill = next(quick);
        assertTrue(fill instanceof MemberFastModifyActivity);
        type(fill, R.id.etPayPw, "pay999");
        click(fill, R.id.btFastModify);
        Activity step1 = next(fill);
        assertTrue(texts(step1), step1 instanceof ItemBuyStep1Activity && texts(step1).contains("仙变 10万金币"));
        assertEquals("pay999", TradeServer.member("m13712349001", "").getString("payPassword"));
    }

    @Test
    public void topUpAPhone() throws Exception {
        JSONObject m = loggedIn("buy_fee", 100);
        Activity shop = open(account(), R.id.buyMobileFeeButton);
        // Before a face value is picked, the price line asks for one.
        assertTrue(texts(shop), texts(shop).contains("30元\n50元\n100元\n实际售价：请选择面额\n立即充值\n支持移动、联通、电信手机号码，充值后10分钟内到账。"));
        View fees = page(shop, MobileFeeSellView.class);
        type(shop, R.id.mobile_fee_sell_inputPhNum, "13312345678");
        tap(fees, "30元");
        // The 30 face value sells at 29.7.
        assertTrue(texts(shop).contains("实际售价：29.7元"));
        click(shop, R.id.mobile_fee_sell_buy);
        // This number is refused for 30, so 50 is picked instead.
        assertEquals("暂不支持电信号码30元充值，请重新选择充值金额", toast());
        tap(fees, "50元");
        click(shop, R.id.mobile_fee_sell_buy);
        waitFor(500);
        dialog("pay123", "确认");
        assertEquals("充值成功", toast());
        assertTrue(next(shop) instanceof MyGoodsActivity);
        // The 50 top-up cost 49.5: 100 - 49.5 = 50.5.
        assertEquals(50.5, m.getDouble("availBalance"), 0.001);
    }

    @Test
    public void buyARechargeCard() throws Exception {
        JSONObject m = loggedIn("buy_card", 100);
        Activity shop = open(account(), R.id.myBuyCardButton);
        View cards = page(shop, CardSellView.class);
        assertTrue(texts(cards), texts(cards).contains("充值卡类型\n充值面额\n10元\n30元\n自动发卡，卡密存入我的物品\n实际售价：请选择面额\n立即购买"));
        click(shop, R.id.btnCardSellBuy);
        // Buying before a face value is picked is refused.
        assertEquals("请选择需要充值的面额", toast());
        tap(cards, "30元");
        assertTrue(texts(cards), texts(cards).contains("实际售价：28.8元"));
        click(shop, R.id.btnCardSellBuy);
        dialog("pay123", "确认");
        assertEquals("购买成功，卡密已存入“我的商品”", toast());
        assertTrue(next(shop) instanceof MyGoodsActivity);
        // 100 - 28.8 = 71.2.
        assertEquals(71.2, m.getDouble("availBalance"), 0.001);
    }

    @Test
    public void buyQCoins() throws Exception {
        JSONObject m = loggedIn("buy_qq", 100);
        Activity shop = open(account(), R.id.buyQqCardButton);
        View qq = page(shop, QQCardSellView.class);
        click(shop, R.id.qq_card_buy);
        assertEquals("请选择您需要充值的金额", toast());
        tap(qq, "10元");
        assertTrue(texts(qq), texts(qq).contains("10元\n50元\n9.5元\n立即购买\nQ币卡密存入“我的商品”"));
        click(shop, R.id.qq_card_buy);
        // After a wrong pay password, the buy button is pressed again to get a fresh dialog.
        dialog("wrong", "确认");
        assertEquals("支付密码错误", toast());
        click(shop, R.id.qq_card_buy);
        dialog("pay123", "确认");
        assertEquals("购买成功", toast());
        assertTrue(next(shop) instanceof MyGoodsActivity);
        // 10 Q coins cost 9.5: 100 - 9.5 = 90.5.
        assertEquals(90.5, m.getDouble("availBalance"), 0.001);
    }

    @Test
    public void buyAGiftPack() throws Exception {
        JSONObject m = loggedIn("buy_gift", 100);
        Activity shop = open(account(), R.id.buyGiftButton);
        View gifts = page(shop, GiftSellView.class);
        assertTrue(texts(gifts), texts(gifts).contains("时空猎人 新手礼包\n忘仙 VIP礼包\n"));
        // Picking the row shows that pack's contents, its price of 18 and its own buy button.
        tapRow(shop, "忘仙 VIP礼包");
        assertTrue(texts(gifts), texts(gifts).contains("忘仙 VIP礼包\n坐骑体验卡x1\n18元\n购买\n"));
        tap(gifts, "购买");
        dialog("pay123", "确认");
        assertEquals("购买成功", toast());
        assertTrue(next(shop) instanceof MyGoodsActivity);
        // 100 - 18 = 82.
        assertEquals(82, m.getDouble("availBalance"), 0.001);
    }

    /** A card shows its number after the pay password; an item's row opens its order. */
    @Test
    public void boughtGoods() throws Exception {
        JSONObject m = loggedIn("buy_goods", 100);
        // An order made on the server and a card bought through the buy API give the list one row
        // of each kind.
        int order = Messages.order(m, member("buy_seller7", 0), "仙变 50万金币", 12).getInt("id");
        assertEquals(200, post("buy/card", "id=2&facePrice=50&repositoryId=21&pwd=pay123").getInt("resultCode"));
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.bottom_navigation_bar_buyed);
        Activity goods = next(home);
        assertTrue(texts(goods), texts(goods).contains("盛大一卡通50元\n交易成功\n仙变 50万金币\n等待卖家发货\n"));
        tapRow(goods, "仙变 50万金币");
        Intent open = shadowOf(goods).getNextStartedActivity();
        // An item row opens its order screen with the order id as an extra.
        assertEquals(OrderActivity.class.getName() + " " + order, open.getComponent().getClassName() + " " + open.getStringExtra("KEY_ITEM_TO_ORDER_ID"));
        tapRow(goods, "盛大一卡通50元");
        // A card row asks for the pay password before showing the card.
        dialog("wrong", "确认");
        assertEquals("支付密码错误", toast());
        dialog("pay123", "确认");
        View info = dialog();
        assertTrue(texts(info).startsWith("您购买的商品信息如下\n"));
        // The card number and password are read from the HTML loaded into the dialog's web view,
        // nine digits each.
        String card = shadowOf((WebView) first(info, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(card, card.matches("卡号：\\d{9}\\s*密码：\\d{9}"));
    }

    @Test
    public void myVouchers() throws Exception {
        JSONObject m = loggedIn("buy_vouchers", 0);
        m.append("coupons", new JSONObject().put("id", 88002).put("title", "10元代金券").put("price", 10).put("remainCnt", 2).put("validDate", "2030-12-31"));
        m.append("coupons", new JSONObject().put("id", 88003).put("title", "38元代金券").put("price", 38).put("remainCnt", 0).put("validDate", "2030-12-31"));
        Activity coupons = open(account(), R.id.myCouponButton);
        String texts = texts(coupons);
        assertTrue(texts, texts.contains("我的代金券\n") && texts.contains("10\n元\n10元代金券，购买商品时抵扣现金\n2张\n2030-12-31\n"));
        // A voucher with no uses left is not listed, so nothing of the 38 voucher shows.
        assertFalse(texts, texts.contains("38"));
    }

    @Test
    public void offerAPrice() throws Exception {
        JSONObject seller = member("buy_seller9", 0), item = Buy.item(seller, "仙变 神兵", 300, 1, true);
        // The buyer holds 250, and the seller's 300 item is open to offers.
        JSONObject m = loggedIn(member("buy_offer", 250));
        Activity detail = detail(item);
        click(detail, R.id.btnBuyerBrgain);
        Activity fill = next(detail);
        assertTrue(fill instanceof MemberFastModifyActivity);
        // The fill screen asks for an SMS code and a pay password before an offer can be made.
        click(fill, R.id.btNoPhoneInputCkCode);
        type(fill, R.id.etBindPhoneInputCkCode, TradeServer.lastSmsCode(m.getString("phoneNum"), "77"));
        type(fill, R.id.etPayPw, "pay123");
        click(fill, R.id.btFastModify);
        Activity offer = next(fill);
        // Offers are allowed from 240 to 299, below the price of 300.
        assertTrue(texts(offer), texts(offer).contains("当前商品可议价范围：240-299元\n仙变 神兵\n￥300\n"));
        type(offer, R.id.etBargain, "100");
        click(offer, R.id.btBargainSubmit);
        // 100 is out of range. Next, 260 is in range but above the 250 balance.
        assertEquals("议价超出范围", toast());
        type(offer, R.id.etBargain, "260");
        click(offer, R.id.btBargainSubmit);
        assertEquals("余额不足，请充值后再试", toast());
        type(offer, R.id.etBargain, "245");
        click(offer, R.id.btBargainSubmit);
        Activity step4 = next(offer);
        form(step4, "猎人小张", "13800009999");
        click(step4, R.id.next_btn);
        dialog("pay123", "确认");
        assertEquals("议价成功", toast());
        Activity offers = next(step4);
        assertTrue(texts(offers), offers instanceof MemberBargainActivity && texts(offers).contains("仙变 神兵\n原价:300元\n现价:245元\n提醒卖家\n取消议价\n"));
        // The 245 offer is held: 250 - 245 = 5 stays available, with 245 held.
        assertEquals(5, m.getDouble("availBalance"), 0.001);
        assertEquals(245, m.getDouble("unavailBalance"), 0.001);
    }

    /** Remind the seller (an SMS at 0.1 yuan), then cancel: only half an hour after the offer. */
    @Test
    public void myOffersAsBuyer() throws Exception {
        JSONObject seller = member("buy_seller10", 0), item = Buy.item(seller, "仙变 坐骑", 100, 1, true);
        JSONObject m = loggedIn("buy_offers", 200);
        // An offer of 90 made through the API moves 90 from available to held, leaving 110 and 90.
        assertEquals(200, post("order/bargain", "itemId=" + item.getInt("id") + "&payPwd=pay123&payPrice=90").getInt("resultCode"));
        Activity offers = open(account(), R.id.myBargainButton);
        assertTrue(texts(offers), texts(offers).contains("仙变 坐骑\n原价:100元\n现价:90元\n提醒卖家\n取消议价\n"));
        click(offers, "提醒卖家");
        dialog(null, "确认");
        assertEquals("提醒卖家成功", toast());
        // The reminder costs 0.1: 110 - 0.1 = 109.9. It also puts a message in the seller's inbox.
        assertEquals(109.9, m.getDouble("availBalance"), 0.001);
        JSONArray inbox = seller.getJSONArray("messages");
        assertTrue(inbox.getJSONObject(inbox.length() - 1).getString("content").startsWith("买家提醒您尽快处理对商品<b>仙变 坐骑</b>的议价"));
        click(offers, "取消议价");
        // Cancelling is refused within half an hour of the offer.
        assertEquals("议价半小时后才可以取消", toast());
        // Backdates the offer by an hour. %tF %<tR formats that one time as the date, then hours
        // and minutes.
        Buy.offer(item).put("createdDate", String.format("%tF %<tR", System.currentTimeMillis() - 3600 * 1000));
        // Opens the list again so that it loads the backdated offer.
        offers = open(account(), R.id.myBargainButton);
        click(offers, "取消议价");
        dialog(null, "确认");
        assertEquals("取消议价成功", toast());
        assertTrue(texts(offers), texts(offers).contains("您还没有议价任何商品"));
        // The 90 comes back: 109.9 + 90 = 199.9, with nothing held.
        assertEquals(199.9, m.getDouble("availBalance"), 0.001);
        assertEquals(0, m.getDouble("unavailBalance"), 0.001);
    }

    /** The seller turns one offer down (the money goes back) and takes another (an order at the offer). */
    @Test
    public void offersOnMyGoods() throws Exception {
        JSONObject seller = member("buy_seller11", 0), sword = Buy.item(seller, "仙变 神剑", 200, 1, true), shield = Buy.item(seller, "仙变 神盾", 100, 1, true);
        JSONObject buyer = loggedIn("buy_offerer", 500);
        // Two offers from a balance of 500, of 180 and 90, leave 230 available and 270 held.
        post("order/bargain", "itemId=" + sword.getInt("id") + "&payPwd=pay123&payPrice=180");
        post("order/bargain", "itemId=" + shield.getInt("id") + "&payPwd=pay123&payPrice=90");
        loggedOut();
        loggedIn("buy_seller11", 0);
        Activity offers = open(account(), R.id.myBargainButton);
        click(offers, R.id.my_memberbargain_sale_commodity);
        // On the seller's tab, the pager's second page lists offers received on the seller's
        // goods, with the shield's first.
        View got = ((ViewGroup) offers.findViewById(R.id.my_memberbargain_view_pager)).getChildAt(1);
        assertTrue(texts(got), texts(got).contains("仙变 神盾\n原价:100元\n议价:90元\n接受议价\n拒绝议价\n仙变 神剑\n原价:200元\n议价:180元\n接受议价\n拒绝议价\n"));
        // tap finds the first matching button, so this turns down the shield's 90 offer: 230 + 90
        // = 320 available, 180 still held.
        tap(got, "拒绝议价");
        dialog(null, "确认");
        assertEquals("拒绝议价成功", toast());
        assertEquals(320, buyer.getDouble("availBalance"), 0.001);
        assertEquals(180, buyer.getDouble("unavailBalance"), 0.001);
        // The first accept button is now the sword's. The held 180 pays for that order, leaving
        // 320 available and none held, and the sword is sold.
        tap(got, "接受议价");
        dialog("wrong", "确认");
        assertEquals("支付密码错误", toast());
        dialog("pay123", "确认");
        assertEquals("接受议价成功", toast());
        assertFalse(texts(got), texts(got).contains("仙变 神剑"));
        assertEquals(320, buyer.getDouble("availBalance"), 0.001);
        assertEquals(0, buyer.getDouble("unavailBalance"), 0.001);
        assertEquals(1, sword.getInt("sellStatus"));
    }
}
