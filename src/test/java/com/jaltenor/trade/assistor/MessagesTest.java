/*
 * Exercises the inbox list, the message detail pager and the customer-service chat against
 * TradeServer's Messages data. Tests add notices, sessions and orders straight into a member's
 * server JSON, drive the screens, then read those same JSON objects to check reads, deletions,
 * tweets and ratings. The chat answers on threads of its own, so chat checks poll through shows
 * and until instead of asserting at once. chatTab builds IMActivity while holding TradeServer's
 * class lock, so the screen's first requests are answered only after setup. It keeps the
 * controller in the static chat field, which chatWithCustomerService later uses to pause, stop and
 * destroy the screen.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.MessageDetailActivity;
import com.jaltenor.trade.assistor.ui.MessageListActivity;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.ui.widget.ChatImView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import tradeserver.Messages;
import tradeserver.TradeServer;

/** Inbox messages and the customer-service chat. */
public class MessagesTest extends JobTest {

    /** A finger on the list: a drag from y0 to y1 (a tap when they are equal). */
    static void touch(View v, float y0, float y1) {
        // Every event shares down time t; moves are 10 ms apart and the up event comes at t + 60.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // The loop runs only for a drag and sends five evenly spaced moves. From 5 to 600 these
        // are at y = 124, 243, 362, 481 and 600.
        for (int i = 1; y1 != y0 && i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y1, 0));
        // Waits half a second so the list can respond to the gesture before the caller checks it.
        waitFor(500);
    }

    /** Whether the screen comes to show text (the chat answers on threads of its own). */
    static boolean shows(Activity screen, String text) throws Exception {
        // Returns until's result for the condition that the screen's text contains text.
        return until(() -> texts(screen).contains(text));
    }

    static String title(ListView list, int i) {
        // Skips the list's first child, so index 0 is the first message row.
        return texts(list.getChildAt(i + 1));
    }

    /** The chat screen, opened from home's tab bar as a user opens it, in the first minute: its list of sessions answers after the screen is up. */
    static IMActivity chatTab() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // The tab click only records an Intent; the chat is then built from that Intent instead of
        // through next(home).
        click(home, R.id.bottom_navigation_bar_im);
        synchronized (TradeServer.class) { // the stand-in answers each request under this lock
            chat = Robolectric.buildActivity(IMActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        }
        // Runs after the lock is released, so the session list's answer can arrive and be applied.
        settle();
        return chat.get();
    }

    /** The chat screen chatTab opened, for closing it as the system does. */
    static ActivityController<IMActivity> chat;

    @Test
    public void readAndDeleteInboxMessages() throws Exception {
        JSONObject m = member("msg_inbox", 0);
        JSONObject a = Messages.notice(m, "您的订单<b>A</b>已发货"), b = Messages.notice(m, "您的订单<b>B</b>已完成");
        loggedIn(m);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.bottom_navigation_bar_message);
        MessageListActivity list = (MessageListActivity) next(home);
        ListView lv = list.findViewById(R.id.message_item_listview);
        // B was added after A and is listed first. The member's existing welcome message comes
        // last, at row 2.
        assertTrue(title(lv, 0).startsWith("您的订单B已完成"));
        assertTrue(title(lv, 2).startsWith("欢迎您注册成为会员"));

        Messages.notice(m, "您的订单<b>C</b>已退款");
        // A drag down from the top reloads the list and shows the new notice C. The count minus
        // one for the loading row is 4: C, B, A and the welcome message.
        touch(lv, 5, 600);
        assertTrue(title(lv, 0).startsWith("您的订单C已退款"));
        assertEquals(4, lv.getAdapter().getCount() - 1);

        View nav = list.findViewById(R.id.messageListNav);
        // Each row's checkbox has its message id, cast to int, as its view id.
        list.findViewById((int) a.getLong("id")).performClick();
        list.findViewById((int) b.getLong("id")).performClick();
        assertEquals("当前选中2项", ((TextView) nav.findViewById(R.id.tvNbarMiddle)).getText().toString());
        // Twenty more notices arrive before the delete, so removing A and B leaves 4 − 2 + 20 = 22
        // on the server.
        for (int i = 1; i <= 20; i++)
            Messages.notice(m, "系统通知" + i);
        nav.findViewById(R.id.ivNbarRightAreaIcon).performClick();
        settle();
        assertEquals("删除成功", toast());
        assertEquals(22, m.getJSONArray("messages").length());
        assertEquals(View.GONE, nav.getVisibility());
        assertTrue(title(lv, 0).startsWith("系统通知20"));
        // The reload shows the newest first page only.
        assertEquals(21, lv.getAdapter().getCount() - 1); // a page of 20 and the loading row

        lv.findViewById((int) m.getJSONArray("messages").getJSONObject(21).getLong("id")).performClick();
        nav.findViewById(R.id.messageSelectAllCheckBox).performClick();
        // Select-all counts only the 20 loaded rows. Deleting them leaves 2 of the 22, the notice
        // C and the welcome message.
        assertEquals("当前选中20项", ((TextView) nav.findViewById(R.id.tvNbarMiddle)).getText().toString());
        nav.findViewById(R.id.ivNbarRightAreaIcon).performClick();
        settle();
        assertEquals(2, m.getJSONArray("messages").length());
        assertTrue(title(lv, 0).startsWith("您的订单C已退款"));
        assertTrue(title(lv, 1).startsWith("欢迎您注册成为会员"));

        CheckBox c = list.findViewById((int) m.getJSONArray("messages").getJSONObject(0).getLong("id"));
        CheckBox d = list.findViewById((int) m.getJSONArray("messages").getJSONObject(1).getLong("id"));
        c.performClick();
        nav.findViewById(R.id.messageSelectAllCheckBox).performClick(); // cleared by the delete, so this ticks all
        assertTrue(c.isChecked() && d.isChecked());
        assertEquals("当前选中2项", ((TextView) nav.findViewById(R.id.tvNbarMiddle)).getText().toString());
        nav.findViewById(R.id.ivNbarRightAreaIcon).performClick();
        settle();
        assertEquals(0, m.getJSONArray("messages").length());
        assertTrue(texts(list).contains("暂无消息"));
    }

    @Test
    public void openMessageMarksItRead() throws Exception {
        JSONObject m = member("msg_read", 0);
        JSONObject a = Messages.notice(m, "您的订单<b>A</b>已发货"), b = Messages.notice(m, "您的订单<b>B</b>已完成");
        loggedIn(m);
        MessageListActivity list = start(MessageListActivity.class);
        ListView lv = list.findViewById(R.id.message_item_listview);
        // Child 2 is row index 1, message A. It is tapped at its vertical middle with a drag of
        // zero length.
        View row = lv.getChildAt(2);
        touch(lv, (row.getTop() + row.getBottom()) / 2f, (row.getTop() + row.getBottom()) / 2f);
        MessageDetailActivity detail = (MessageDetailActivity) next(list);
        ViewPager pager = detail.findViewById(R.id.linearLayoutContent);
        // The pager opens on the tapped message, at position 1, and loads its HTML body unchanged.
        assertEquals(1, pager.getCurrentItem());
        WebView page = pager.getChildAt(1).findViewById(R.id.message_content);
        assertEquals("您的订单<b>A</b>已发货", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(1, a.getInt("isRead"));
        assertEquals(0, b.getInt("isRead"));
        // Three messages started unread: welcome, A and B. Opening A leaves 2, and paging to B at
        // position 0 leaves 1.
        assertEquals(2, JaltenorApp.get().getNewMsgSettings().getNewMsgCnt());

        pager.setCurrentItem(0);
        settle();
        assertEquals(1, b.getInt("isRead"));
        assertEquals(1, JaltenorApp.get().getNewMsgSettings().getNewMsgCnt());
        detail.onBackPressed();
        list = (MessageListActivity) next(detail);
        lv = list.findViewById(R.id.message_item_listview);
        // Back on the list, B's unread dot is gone and the welcome message's is still visible.
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.message_unread_point).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(3).findViewById(R.id.message_unread_point).getVisibility());
    }

    static EditText edit(View v) {
        // Depth-first search for the first shown EditText under v, or null.
        if (v instanceof EditText && v.isShown())
            return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Types into the chat's input box, which the user's tap focuses (Robolectric's activity keeps its focus apart). */
    static void typeChat(Activity screen, String text) {
        EditText box = edit(screen.getWindow().getDecorView());
        box.setText(text);
        shadowOf(screen).setCurrentFocus(box);
    }

    static JSONObject lastTweet(JSONObject m, String sessionKey) throws Exception {
        // The newest tweet is the last element of the session's tweets array.
        JSONArray t = Messages.session(m, sessionKey).getJSONArray("tweets");
        return t.getJSONObject(t.length() - 1);
    }

    @Test
    public void chatWithCustomerService() throws Exception {
        JSONObject m = loggedIn(member("msg_chat", 0));
        IMActivity im = chatTab();
        assertTrue(texts(im), shows(im, "您好，我是客服阿杰"));
        assertTrue(texts(im).contains("充值客服\n"));
        // Sending with an empty box gets a please-enter-text toast and sends nothing.
        click(im, "发送");
        assertEquals("请输入文字！", toast());
        typeChat(im, "我的订单还没发货");
        click(im, "发送");
        assertEquals("发送成功", toast());
        // The text is stored as the last tweet of session "2", from "user_" plus the member id.
        assertEquals("我的订单还没发货", lastTweet(m, "2").getString("content"));
        assertEquals("user_" + m.getInt("id"), lastTweet(m, "2").getString("from"));

        // The right area lists the agents; picking 交易客服 switches to session "1".
        click(im, R.id.llNbarRightArea);
        tapRow(im, "交易客服");
        assertTrue(shows(im, "您好，我是客服小美"));
        // With the server unreachable the send fails. Reachability is restored before the retry,
        // and tapping the failed message row resends it.
        Messages.reachable(false);
        typeChat(im, "在吗？");
        click(im, "发送");
        Messages.reachable(true);
        assertEquals("发送失败", toast());
        row(im, "在吗？").performClick();
        settle();
        assertEquals("发送成功", toast());
        assertEquals("在吗？", lastTweet(m, "1").getString("content"));
        waitFor(6000);
        // After six seconds the chat ends with the agent's question, the resent message once, and
        // the send button.
        assertTrue(texts(im), texts(im).endsWith("请问有什么可以帮您？\n在吗？\n发送\n"));

        // closed, the screen's panel of recipients is no longer told of new chats
        chat.pause().stop().destroy();
        // Reads NewMsgSettings' private mListeners list by reflection. After destroy, no listener
        // may be a class declared inside ChatImView.
        java.lang.reflect.Field listeners = NewMsgSettings.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Object l : (List<?>) listeners.get(NewMsgSettings.getInstance(im)))
            assertFalse(l.getClass().getEnclosingClass() == ChatImView.class);
    }

    @Test
    public void sendPicture() throws Exception {
        JSONObject m = loggedIn(member("msg_pic", 0));
        IMActivity im = chatTab();
        assertTrue(texts(im), shows(im, "您好，我是客服阿杰"));
        ((ViewGroup) im.findViewById(1001)).getChildAt(1).performClick(); // "+" beside the input box
        click(im, 1003); // camera
        // The camera Intent names the output file in EXTRA_OUTPUT; the test writes a few bytes
        // there before returning RESULT_OK.
        Intent capture = shadowOf(im).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(im).receiveResult(capture, Activity.RESULT_OK, null);
        // Waits for the upload, which shows up as session "2" reaching at least two tweets.
        until(() -> Messages.session(m, "2").getJSONArray("tweets").length() >= 2);
        assertEquals("发送成功", toast());
        // The regex takes the URL out of the link part. The assertion then requires the whole
        // form, with a thumbnail at the same URL plus ?size=160,0.
        String sent = lastTweet(m, "2").getString("content"), url = sent.replaceAll("\\[link=(.*)\\]查看原图.*", "$1");
        assertEquals("[link=" + url + "]查看原图[/link][img=" + url + "?size=160,0][/img]", sent);
        // Downloading the URL must return exactly the bytes written to the photo file.
        assertArrayEquals(Files.readAllBytes(new File(photo.getPath()).toPath()), new URL(url).openStream().readAllBytes());
    }

    @Test
    public void rateFinishedChatOrSkip() throws Exception {
        JSONObject m = loggedIn(member("msg_rate", 0));
        IMActivity im = chatTab();
        assertTrue(texts(im), shows(im, "您好，我是客服阿杰"));
        // Marking the server session closed makes the next send open the rating dialog instead of
        // sending.
        JSONObject session = Messages.session(m, "2").put("closed", true); // the agent ends the chat
        typeChat(im, "还有一个问题");
        click(im, "发送");
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(texts(rating.getWindow().getDecorView()).startsWith("请对充值客服评价:"));
        rating.findViewById(R.id.im_evaluate_average).performClick();
        ((TextView) rating.findViewById(R.id.im_evaluate_content)).setText("回复有点慢");
        rating.findViewById(R.id.im_evaluate_confirm).performClick();
        settle();
        assertEquals("评价成功", toast());
        assertFalse(rating.isShowing());
        // The average choice is stored as rate 2 with the typed text, and rating reopens the
        // session.
        assertEquals("{\"rate\":2,\"content\":\"回复有点慢\"}", session.getJSONArray("ratings").get(0).toString());
        assertFalse(session.getBoolean("closed"));

        session.put("closed", true);
        typeChat(im, "还有一个问题");
        click(im, "发送");
        rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Back dismisses the dialog without storing a second rating, and the next send goes
        // through.
        rating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(rating.isShowing());
        assertEquals(1, session.getJSONArray("ratings").length());
        typeChat(im, "还有一个问题");
        click(im, "发送");
        assertEquals("发送成功", toast());
        assertEquals("还有一个问题", lastTweet(m, "2").getString("content"));
    }

    @Test
    public void contactServiceAboutOrder() throws Exception {
        JSONObject buyer = member("msg_order", 0), order = Messages.order(buyer, member("msg_order_seller", 0), "时空猎人 1000万金币", 50);
        // Order chats use the session key "8-" followed by the order id.
        String key = "8-" + order.getInt("id");
        loggedIn(buyer);
        // The order screen takes the order id as a String extra.
        OrderActivity screen = start(OrderActivity.class, new Intent().putExtra("KEY_ITEM_TO_ORDER_ID", String.valueOf(order.getInt("id"))));
        click(screen, R.id.contact_im);
        // The first contact asks which agent to use.
        assertTrue(texts(screen).startsWith("选择客服\n客服小美\n客服阿杰\n"));
        tapRow(screen, "客服阿杰");
        IMActivity im = (IMActivity) next(screen);
        assertTrue(texts(im), shows(im, "您好，我是客服阿杰"));
        assertEquals("时空猎人 1000万金币", Messages.session(buyer, key).getString("itemTitle"));
        typeChat(im, "什么时候发货？");
        click(im, "发送");
        assertEquals("什么时候发货？", lastTweet(buyer, key).getString("content"));

        // With an agent already on this order, contact opens the chat with that agent's name in
        // the title, after a short wait.
        click(screen, R.id.contact_im); // the agent already on this order: straight to the chat
        waitFor(100);
        im = (IMActivity) next(screen);
        assertTrue(shows(im, "什么时候发货？"));
        assertTrue(texts(im).startsWith("返回\n客服阿杰\n"));
    }
}
