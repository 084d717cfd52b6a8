/*
 * Walks the buying side as a visitor or member: the lettered game list from home, search, a game's
 * item list with sorting and the filter panel, item detail and picture zoom, favourites, and
 * guides. Checks mostly compare texts(screen), the screen's text as newline-separated lines,
 * against expected runs of lines, so order and exact wording matter. The data comes from
 * TradeServer's seeded games and items. Tests that need an account create one with member and log
 * in with login or loggedIn.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.constant.DataConstant;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MemberFavorActivity;
import com.jaltenor.trade.assistor.ui.SearchResultActivity;
import com.jaltenor.trade.assistor.ui.TouchImageView;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.ui.widget.NavigationBarWidget;
import com.jaltenor.trade.assistor.util.ImageFileCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tradeserver.TradeServer;

public class BrowseTest extends JobTest {

    /**
     * Opens the game list, taps the row with the given title and returns the item list it starts.
     */
    static GameItemActvity items(String title) throws Exception {
        GameActvity games = start(GameActvity.class);
        tapRow(games, title);
        return (GameItemActvity) next(games);
    }

    @Test
    public void allGamesAToZFromHomeAndBrowsedGamesFirst() throws Exception {
        Activity home = launch();
        click(home, "交易游戏币");
        Activity games = next(home);
        // Games are grouped under letter headings M, S, W, X in that order, each heading directly
        // followed by its games.
        assertTrue(texts(games), texts(games).contains("M\n梦幻西游\nS\n时空猎人\n神雕侠侣\nW\n忘仙\nX\n仙变\n"));
        tapRow(games, "忘仙");
        Activity items = next(games);
        assertTrue(texts(items), texts(items).contains("忘仙\n最新发布\n价格\n价格\n忘仙 500万银两\n在线交易\n仙缘一区\n￥28\n我要出售忘仙商品"));
        // Going back from a game's items starts the game list again, now with that game under the
        // recommended heading.
        items.onBackPressed();
        games = next(items);
        assertTrue(texts(games), texts(games).contains("推荐游戏\n忘仙\n"));
    }

    @Test
    public void boughtGamesAreRecommendedToTheirBuyerOnly() throws Exception {
        JSONObject buyer = member("browse_buyer", 0);
        // Creates an order for 880 between the buyer and seller01; gameId 206 ties it to a game.
        tradeserver.Messages.order(buyer, TradeServer.member("seller01", ""), "神雕侠侣 80级全真账号", 880).put("gameId", 206);
        String texts = texts(start(GameActvity.class));
        // Logged out, the bought game only appears after the M heading, in the lettered part.
        assertTrue(texts, texts.indexOf("神雕侠侣") > texts.indexOf("\nM\n"));
        login("browse_buyer", "abc123");
        texts = texts(start(GameActvity.class));
        // Logged in as the buyer, a recommended section appears and the game comes before the M
        // heading.
        assertTrue(texts, texts.contains("推荐游戏\n") && texts.indexOf("神雕侠侣") < texts.indexOf("\nM\n"));
        member("browse_other", 0);
        // Logs the buyer out before a second member checks that the recommendation is not shown to
        // them.
        loggedOut();
        login("browse_other", "abc123");
        texts = texts(start(GameActvity.class));
        assertTrue(texts, texts.indexOf("神雕侠侣") > texts.indexOf("\nM\n"));
    }

    @Test
    public void searchBoxFindsGamesOrSaysNotFound() throws Exception {
        GameActvity games = start(GameActvity.class);
        TextView box = ((NavigationBarWidget) games.findViewById(R.id.navigationbarWidget)).getmAutoEditTextView();
        box.setText("猎人");
        // The search editor action on the navigation bar's box submits the query and opens
        // SearchResultActivity.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = next(games);
        assertTrue(result instanceof SearchResultActivity);
        tapRow(result, "时空猎人");
        assertTrue(texts(next(result)).contains("时空猎人 1000万金币"));
        // Starts the result screen directly with a "key" extra that matches no game, to reach the
        // not-found view.
        Activity none = start(SearchResultActivity.class, new Intent().putExtra("key", "没有这个游戏"));
        assertTrue(texts(none), texts(none).contains("很抱歉，没有找到相关游戏\n去看看其他游戏"));
        click(none, "去看看其他游戏");
        assertTrue(next(none) instanceof GameActvity);
    }

    @Test
    public void aGamesItemsSortedAndFiltered() throws Exception {
        GameItemActvity items = items("时空猎人");
        // Price ascending lists ￥18, ￥50, ￥320.
        click(items, R.id.btnGameItemPriceUp);
        assertTrue(texts(items), texts(items).contains("时空猎人 300万金币\n一区现货，五分钟发货\n一区 烈焰之城\n￥18\n时空猎人 1000万金币\n"
                + "一区现货，即买即发\n一区 烈焰之城\n￥50\n紫色神装 猎魔之刃\n满强化，附带宝石\n二区 雷霆之怒\n￥320\n"));
        // The navigation bar's right area opens the filter panel.
        click(items, R.id.llNbarRightArea);
        click(items, "服务器");
        tapRow(items, "一区 烈焰之城");
        click(items, "筛选");
        click(items, "无货赔付");
        type(items, R.id.etGameItemGroup31, "20");
        click(items, "完成");
        String texts = texts(items);
        // With server 一区 烈焰之城, compensation and minimum 20, only the ￥50 item remains. The ￥18 one
        // is below the minimum and the ￥320 one is on another server.
        assertTrue(texts, texts.contains("一区 烈焰之城 无货赔付 最低：20元 \n时空猎人 1000万金币\n一区现货，即买即发\n一区 烈焰之城\n￥50\n我要出售"));
        click(items, R.id.llNbarRightArea);
        click(items, "类型");
        click(items, "装备");
        click(items, "完成");
        // Adding the equipment type on top of that server leaves nothing, and the empty view
        // offers to clear the filters.
        assertTrue(texts(items), texts(items).contains("没有符合条件的商品\n清除筛选条件"));
        click(items, "清除筛选条件");
        // Splitting on "\n￥" gives one piece more than the prices shown, so 4 means all three
        // items are back.
        assertEquals(4, texts(items).split("\n￥").length);
    }

    @Test
    public void aMinimumPriceAboveTheMaximumIsRefused() throws Exception {
        GameItemActvity items = items("时空猎人");
        click(items, R.id.llNbarRightArea);
        click(items, "筛选");
        type(items, R.id.etGameItemGroup31, "80");
        // A minimum of 80 above a maximum of 50 is refused with a toast, and the list still shows
        // three items.
        type(items, R.id.etGameItemGroup32, "50");
        click(items, "完成");
        assertEquals("最低价格不能大于等于最高价格", toast());
        assertEquals(4, texts(items).split("\n￥").length);
    }

    @Test
    public void anItemsDetailAndItsPictureZoomed() throws Exception {
        GameItemActvity items = items("时空猎人");
        tapRow(items, "紫色神装 猎魔之刃");
        Activity detail = next(items);
        String texts = texts(detail);
        assertTrue(texts, texts.contains("紫色神装 猎魔之刃\n二区 雷霆之怒\n类型：装备\n320\n卖家信用：\n"));
        assertTrue(texts, texts.contains("秒下架\n立即购买\n我要议价\n满强化，附带宝石"));
        ViewPager pictures = (ViewPager) detail.findViewById(R.id.vpGameDetailTitle);
        // The detail's pager holds two pictures. Tapping the first opens a dialog whose content
        // view's first child is a TouchImageView.
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getChildAt(0).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0) instanceof TouchImageView);
    }

    /** A picture view that still shows the shared loading icon gets a picture from the file cache: the icon stays whole for the other views. */
    @Test
    public void aCachedPictureLeavesTheSharedLoadingIconWhole() throws Exception {
        ImageView picture = new ImageView(JaltenorApp.get());
        // The first bind uses the loading URL, so the view is left showing
        // DataConstant.defaultIcon3.
        DetailBinderFactory.bindIconFromGallery(picture, TradeServer.ensureStarted() + "img/loading.png", DataConstant.defaultIcon3, true, 0);
        String cached = TradeServer.ensureStarted() + "img/cached.png";
        // Puts an 8×8 bitmap into the file cache under the second URL, so the next bind finds it
        // there.
        ImageFileCache.getInstance().saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), cached, 0);
        DetailBinderFactory.bindIconFromGallery(picture, cached, DataConstant.defaultIcon3, true, 0);
        assertFalse(DataConstant.defaultIcon3.isRecycled());
    }

    @Test
    public void favouriteAnItemThenListAndDeleteIt() throws Exception {
        // The detail screen is started by extras alone: gameId "5001" and its display name.
        Intent item = new Intent().putExtra("gameId", "5001").putExtra("gameName", "时空猎人 1000万金币");
        Activity detail = start(GameItemDetailActvity.class, item);
        click(detail, R.id.llNbarRightArea);
        // Favouriting while logged out gets the login toast and opens the login screen.
        assertEquals("请先登录", toast());
        assertTrue(next(detail) instanceof LoginActivity3);
        loggedIn(member("browse_fav", 0));
        detail = start(GameItemDetailActvity.class, item);
        click(detail, R.id.llNbarRightArea);
        assertEquals("收藏成功", toast());
        // The server keeps the favourite as the number 5001 in the member's favors array.
        assertEquals("[5001]", TradeServer.member("browse_fav", "").getJSONArray("favors").toString());

        MemberFavorActivity favors = start(MemberFavorActivity.class);
        assertTrue(texts(favors), texts(favors).contains("我的收藏\n") && texts(favors).contains("时空猎人 1000万金币\n出售中"));
        tapRow(favors, "时空猎人 1000万金币");
        assertTrue(texts(next(favors)).contains("立即购买"));
        View row = row(favors, "时空猎人 1000万金币");
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        // Calls the list's long-click listener directly with the row's adapter position and id, as
        // AdapterView passes them.
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) menu.findViewById(R.id.member_item_dialog_listview);
        // The first menu entry is delete; clicking it empties the list and the server's favors
        // array.
        assertEquals("删除该收藏", choices.getAdapter().getItem(0));
        choices.performItemClick(null, 0, 0);
        settle();
        assertTrue(texts(favors), texts(favors).contains("您还没有收藏任何商品"));
        assertEquals("[]", TradeServer.member("browse_fav", "").getJSONArray("favors").toString());
    }

    @Test
    public void aGamesGuidesFromTheHomePager() throws Exception {
        // From the launched home screen, the guides tab is reached by its text.
        Activity home = launch();
        click(home, "攻略");
        Activity news = next(home);
        assertTrue(texts(news), texts(news).contains("攻略技巧\n") && texts(news).contains("时空猎人 新手快速升级指南\n2014-01-10\n"));
        tapRow(news, "时空猎人 新手快速升级指南");
        Activity page = next(news);
        assertTrue(page instanceof WebviewActivity);
        // The guide's HTML body travels to WebviewActivity in the "content" extra.
        assertEquals("<p>主线任务优先，每日副本必刷。</p>", page.getIntent().getStringExtra("content"));
        assertTrue(texts(page).startsWith("返回\n时空猎人 新手快速升级指南\n"));
    }
}
