/*
 * Drives the selling screens under Robolectric: the game item list and login, the three-step sell
 * form, the seller's goods list and the order screen. Each result is checked twice, on screen
 * through texts() and in the JSON records that the tradeserver classes return. Each screen is
 * reached by calling next() on the one before it, so the click that opens a screen has to come
 * before that call. The order tests build an order with bought(), then write its status field
 * directly to jump to a stage. They then reopen OrderActivity with order() so the screen loads
 * that stage.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.CustomGalleryActivity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.ui.TradingOptionsActivity;
import com.jaltenor.trade.assistor.ui.TransactionInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

import tradeserver.Buy;
import tradeserver.TradeServer;

/** Selling, my goods on sale, and following an order. */
public class SellTest extends JobTest {

    /**
     * Passes the two extras the list reads; the tests use 206 for a game whose sell button works
     * and 301 for one whose sell button only shows a refusal toast.
     */
    static GameItemActvity items(int gameId, String title) {
        return start(GameItemActvity.class, new Intent().putExtra("gameId", gameId).putExtra("title", title));
    }

    /** Types into the sell form's boxes, in order. */
    static void form(Activity step, String... values) {
        // The lookup runs on the step passed in, and each form step is a new activity, so callers
        // pass the latest step returned by next().
        fill(step.findViewById(R.id.transaction_info_dynamic_model_view_layout), values);
    }

    @Test
    public void startSellingAndFillTheThreeStepForm() throws Exception {
        // The member starts logged out, so the first sell tap asks for login; its id is compared
        // with the new listing's sellerId at the end.
        JSONObject m = member("sell_new", 0).put("payPassword", "pay123").put("realname", "张三").put("idCardNo", "110101199001011234");
        GameItemActvity items = items(206, "神雕侠侣");
        click(items, "我要出售神雕侠侣商品");
        assertEquals("请先登录", toast());
        Activity login = next(items);
        type(login, R.id.etInput, "sell_new");
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        Activity types = next(login);
        // After login only the type list is started: login opens nothing else, so the flow does
        // not land twice on the next screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(texts(types), texts(types).contains("\n神雕侠侣\n游戏币\n账号\n"));
        tapRow(types, "账号");
        Activity servers = next(types);
        assertTrue(texts(servers), texts(servers).contains("神雕侠侣  >  账号\n华山论剑\n"));
        tapRow(servers, "华山论剑");
        Activity step = next(servers);
        assertTrue(step instanceof TransactionInfoActivity);
        assertTrue(texts(step), texts(step).contains("神雕侠侣  >  账号  >  华山论剑\n修改\n商品标题:\n如：一区 1000万金币\n上架时长:\n7天\n"));
        // An empty title is refused with a toast and the form stays on step one.
        click(step, "下一步");
        assertEquals("商品标题为必填项，请重新输入", toast());
        form(step, "神雕侠侣 90级古墓账号");
        click(step, "下一步");
        step = next(step);
        // The first box of step two is the unit price: 8 is below the minimum of 10 and is
        // refused, while 1200 passes and later shows as ￥1200.00.
        form(step, "8", "1");
        click(step, "下一步");
        assertEquals("商品单价不能低于10元", toast());
        form(step, "1200", "1");
        click(step, "下一步");
        step = next(step);
        // Step three takes the description and the shipping role name, the box that the relist
        // test finds to be required.
        form(step, "满级古墓，带坐骑", "小龙女");
        click(step, "提交");
        assertEquals("上架成功", toast());
        Activity mine = next(step);
        assertTrue(mine instanceof MyGoodsActivity);
        assertTrue(texts(mine), texts(mine).contains("神雕侠侣 90级古墓账号\n出售中 ￥1200.00"));
        // The listing is checked in the server records, which the screens alone cannot show:
        // sellerId must be this member and typeId must be 3.
        JSONObject it = TradeServer.find("items", "title", "神雕侠侣 90级古墓账号");
        assertEquals(m.getInt("id"), it.getInt("sellerId"));
        assertEquals(3, it.getInt("typeId"));
        // A freshly opened item list for the same game shows the new listing with its description,
        // server and price.
        assertTrue(texts(items(206, "神雕侠侣")).contains("神雕侠侣 90级古墓账号\n满级古墓，带坐骑\n华山论剑\n￥1200"));

        items = items(301, "梦幻西游");
        click(items, R.id.btnGameItemSell);
        assertEquals("该游戏暂时不能出售商品", toast());
        // For the game that refuses selling, the sell button leads to another item list and not to
        // the sell form.
        assertTrue(next(items) instanceof GameItemActvity);
    }

    @Test
    public void theOldOptionsScreenShowsItsCategoryTree() throws Exception {
        TradingOptionsActivity tree = start(TradingOptionsActivity.class);
        assertTrue(texts(tree), texts(tree).contains("\nUC客户端\n官方客户端\n当乐客户端\n"));
        tapRow(tree, "官方客户端");
        // Expanding a group is given a moment before its children are read.
        waitFor(100);
        assertTrue(texts(tree), texts(tree).contains("官方客户端\n账号\n魔晶\n金币\n装备道具\n当乐客户端\n"));
        // a leaf opens the trade screen on each tap, not only every other one
        tapRow(tree, "金币");
        assertTrue(next(tree) instanceof TransactionInfoActivity);
        // Tapping the same leaf a second time must open the trade screen again.
        tapRow(tree, "金币");
        assertTrue(next(tree) instanceof TransactionInfoActivity);
    }

    @Test
    public void manageMyListingFromItsDetailPage() throws Exception {
        JSONObject m = loggedIn("sell_manage", 0);
        // The test reads price, status and snapshots from this same object later, so the app's
        // edits have to land on this record.
        JSONObject it = Buy.item(m, "仙变 紫霞仙衣", 300, 1, false).put("isOnlineTrade", true);
        MyGoodsActivity mine = start(MyGoodsActivity.class, new Intent().putExtra("flag", 1));
        tapRow(mine, "仙变 紫霞仙衣");
        Activity detail = next(mine);
        assertTrue(texts(detail), detail instanceof GameItemDetailActvity && texts(detail).contains("上传截图\n修改价格\n立即下架"));
        click(detail, "修改价格");
        // The price dialog gets the same minimum-10 check as the sell form; 280 is then stored on
        // the record.
        dialog("8", "确认");
        assertEquals("价格不能低于10元", toast());
        dialog("280", "确认");
        assertEquals("修改成功", toast());
        assertEquals(280, it.getDouble("price"), 0);

        // Gives the gallery one image before upload is pressed; the toast reports that up to 10
        // screenshots are still allowed.
        gallery("a screenshot".getBytes());
        click(detail, "上传截图");
        assertEquals("您最多还可以上传10张截图", toast());
        CustomGalleryActivity gallery = (CustomGalleryActivity) next(detail);
        click(gallery, "上传");
        // Pressing upload with nothing selected is refused; tapping grid item 0 selects the only
        // image.
        assertEquals("请选择要上传的图片", toast());
        ((GridView) gallery.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        click(gallery, "上传");
        assertEquals("1张图片上传成功", toast());
        // A successful upload closes the gallery and adds exactly one entry to snapshots.
        assertTrue(gallery.isFinishing());
        assertEquals(1, it.getJSONArray("snapshots").length());

        click(detail, "立即下架");
        dialog(null, "确认");
        assertEquals("下架成功", toast());
        // Taking the item down sets status to -1, and the list then shows it as taken down with
        // the edited price 280.
        assertEquals(-1, it.getInt("status"));
        mine = (MyGoodsActivity) next(detail);
        assertTrue(texts(mine), texts(mine).contains("仙变 紫霞仙衣\n已下架 ￥280.00"));
        tapRow(mine, "仙变 紫霞仙衣");
        detail = next(mine);
        assertTrue(texts(detail), texts(detail).contains("该商品已下架\n重新上架该商品"));
        click(detail, "重新上架该商品");
        Activity step = next(detail);
        // Relisting reopens the sell form prefilled from the record, so steps one and two pass
        // without typing.
        assertTrue(texts(step), texts(step).contains("商品标题:\n仙变 紫霞仙衣\n"));
        click(step, "下一步");
        step = next(step);
        click(step, "下一步");
        step = next(step);
        click(step, "提交");
        // Step three is not prefilled, so submitting it empty is refused until a description and
        // role name are typed.
        assertEquals("发货角色名为必填项，请重新输入", toast());
        form(step, "九成新", "剑客");
        click(step, "提交");
        assertEquals("上架成功", toast());
        // Relisting restores status 1 and keeps the price 280 from the earlier edit.
        assertEquals(1, it.getInt("status"));
        assertEquals(280, it.getDouble("price"), 0);
    }

    /** The buyer's order for a new item of the seller's, bought through the stand-in's buy path; the seller lists one more. */
    JSONObject bought(String seller, String buyer, String title) throws Exception {
        // The second listing, suffixed 二号 at 120, is the one that appears later among the
        // recommendations and in the seller's list.
        JSONObject s = member(seller, 0);
        JSONObject it = Buy.item(s, title, 100, 1, false);
        Buy.item(s, title + "二号", 120, 1, false);
        // The seller is logged out before the buyer logs in, so the order is posted as the buyer.
        loggedOut();
        loggedIn(buyer, 500);
        // The role name is sent URL-encoded in the form body, and the buy reply carries only
        // orderId, which is used to fetch the full order record.
        JSONObject answer = post("order/buy", "itemId=" + it.get("id") + "&payPwd=pay123&roleName=%E6%9D%A8%E8%BF%87&contactPhone=13800001234");
        return TradeServer.find("orders", "id", answer.getString("orderId"));
    }

    static Activity order(JSONObject o) {
        // Opening by id makes the screen load the order's current status, so tests reopen it after
        // changing that status.
        return start(OrderActivity.class, new Intent().putExtra("KEY_ITEM_TO_ORDER_ID", o.optString("id")));
    }

    @Test
    public void followAnOrderSeeTheGoodsAndConfirmReceipt() throws Exception {
        JSONObject o = bought("sell_os", "sell_ob", "仙变 炎龙剑");
        MyGoodsActivity mine = start(MyGoodsActivity.class);
        tapRow(mine, "仙变 炎龙剑");
        // The request intent is peeked before next() so it can be passed back with the result once
        // the order screen finishes.
        Intent asked = shadowOf(mine).peekNextStartedActivityForResult().intent;
        Activity order = next(mine);
        String texts = texts(order);
        assertTrue(texts, texts.contains("等待卖家发货\n") && texts.contains("仙变 炎龙剑\n￥100\n"));
        // The recommendations show the seller's other listing, bought() creating two listings so
        // that one remains unsold.
        assertTrue(texts, texts.contains("卖家正在备货") && texts.contains("为你推荐\n") && texts.contains("[仙变游戏币]\n仙变 炎龙剑二号\n"));

        o.put("status", 3); // the trader has handed the goods over
        order = order(o);
        assertTrue(texts(order), texts(order).contains("等待确认收货\n") && texts(order).contains("查看商品\n"));
        // Viewing the goods requires the pay password: a wrong one is refused, and the right one
        // shows item, seller role and receiving role.
        click(order, "查看商品");
        type(order, R.id.order_confirm_editText, "wrong");
        click(order, "确定");
        assertEquals("支付密码错误", toast());
        type(order, R.id.order_confirm_editText, "pay123");
        click(order, "确定");
        assertTrue(texts(order), texts(order).contains("商品：仙变 炎龙剑 ×1\n卖家发货角色：sell_os\n收货角色：杨过\n"));
        click(order, "确认收货");
        // Confirming receipt with the pay password closes the order screen with RESULT_OK.
        dialog("pay123", "确认");
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed to the list, which
        // then refreshes to show the trade as done.
        shadowOf(mine).receiveResult(asked, Activity.RESULT_OK, null);
        settle();
        assertTrue(texts(mine), texts(mine).contains("仙变 炎龙剑\n交易成功\n"));
        JSONObject seller = TradeServer.find("members", "username", "sell_os");
        // The seller's balance rises by the item price of 100 and the seller's credit point
        // becomes 1.
        assertEquals(100, seller.getDouble("availBalance"), 0);
        assertEquals(1, seller.getInt("salerCreditPoint"));

        loggedOut();
        loggedIn("sell_os", 100);
        mine = start(MyGoodsActivity.class, new Intent().putExtra("flag", 1));
        // Logged in as the seller, the list shows the unsold second listing above the sold one,
        // each with its price.
        assertTrue(texts(mine), texts(mine).contains("仙变 炎龙剑二号\n出售中 ￥120.00\n仙变 炎龙剑\n交易成功 ￥100.00\n"));
        tapRow(mine, "仙变 炎龙剑");
        order = next(mine);
        assertTrue(texts(order), order instanceof OrderActivity && texts(order).contains("交易成功\n"));
    }

    @Test
    public void applyForArbitrationThenTalkToTheService() throws Exception {
        // Status 3 is the stage at which arbitration can be applied for; an empty reason is
        // refused.
        JSONObject o = bought("sell_as", "sell_ab", "仙变 青云冠").put("status", 3);
        Activity order = order(o);
        click(order, "申请仲裁");
        dialog("", "确认");
        assertEquals("请输入仲裁原因", toast());
        dialog("属性与描述不符", "确认");
        assertEquals("仲裁申请成功，请立即联系咨询客服进行处理", toast());
        Activity im = next(order);
        // A successful application opens the chat screen with sessionKey "1" and sets the order to
        // status 8.
        assertTrue(im instanceof IMActivity && "1".equals(im.getIntent().getStringExtra("sessionKey")));
        assertEquals(8, o.getInt("status"));
        order = order(o);
        assertTrue(texts(order), texts(order).contains("仲裁中\n") && texts(order).contains("仲裁原因：\n属性与描述不符\n仲裁结果：\n无\n"));
    }

    @Test
    public void rejectThenAcceptAStockDifference() throws Exception {
        // Status 6 together with differenceDesc makes the order screen show the stock difference
        // with accept and reject buttons.
        JSONObject o = bought("sell_ds", "sell_db", "仙变 灵兽蛋").put("status", 6).put("differenceDesc", "卖家库存不足，灵兽蛋只有一阶");
        Activity order = order(o);
        assertTrue(texts(order), texts(order).contains("库存差异待确认\n") && texts(order).contains("卖家库存不足，灵兽蛋只有一阶\n接受\n拒绝\n"));
        click(order, "拒绝");
        dialog(null, "确认，取消购买");
        // Rejecting sets status 7 and shows the wait-for-resend stage; the status is then reset to
        // 6 so that accepting can be tried.
        assertEquals(7, o.getInt("status"));
        assertTrue(texts(next(order)).contains("等待卖家补发\n"));
        o.put("status", 6);
        order = order(o);
        click(order, "接受");
        // Accepting moves the order to status 3, the stage awaiting receipt.
        assertEquals(3, o.getInt("status"));
        assertTrue(texts(next(order)).contains("等待确认收货\n"));
    }
}
