/*
 * Drives the app's push and broadcast entry points and checks where each one leads. A push-click
 * payload is fed straight to the click receiver. Server messages are sent as broadcasts and read
 * back from the shadow notification manager. The unread poll, network and charger receivers are
 * exercised by moving the clock on with waitFor. Most checks take the next started activity from
 * the application's shadow, so each test must take those intents in the order they were started.
 * Static flags on JaltenorApp (isLogin, token) and saved preferences are the shared state that
 * tests set directly before sending an event.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;

import com.jaltenor.trade.assistor.receiver.BaiDuPushMessageReceiverOnClick;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.ui.widget.BadgeView;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import tradeserver.Buy;

/** Push clicks, server messages as notifications, the unread poll, the charger and network receivers, web pages and links. */
public class PushTest extends JobTest {

    static JaltenorApp app() {
        return JaltenorApp.get();
    }

    static void push(String customContent) {
        // Calls the click receiver directly with the notification-click action and the JSON
        // payload as the custom-content extra. It then settles, so any login or screen start the
        // receiver begins has run before the caller checks opened().
        new BaiDuPushMessageReceiverOnClick().onReceive(app(), new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .putExtra("extra_extra_custom_content", customContent));
        settle();
    }

    /** The screen the app asked for last, from outside any screen. */
    static Intent opened() {
        // Reads from the application's shadow rather than an activity's, and removes the intent it
        // returns, so a second call sees the next start or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String screen(Intent i) {
        // The short class name is relative to the package, so screens compare as ".ui.Name".
        return i.getComponent().getShortClassName();
    }

    static Intent message(String clz, long uid) {
        // Builds the broadcast the message receiver listens for, addressed to this package. appUid
        // decides which user the message is for, and clz picks the target screen, as the tests
        // below check with im, message and upgrade.
        return new Intent("com.jaltenor.android.intent.action.MESSAGE").setPackage(app().getPackageName())
                .putExtra("packageName", app().getPackageName()).putExtra("title", "新消息").putExtra("body", "客服回复了您")
                .putExtra("appUid", String.valueOf(uid)).putExtra("clz", clz);
    }

    static NotificationManager notices() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and a Wi-Fi network info in the connected
        // state means one. The broadcast that follows lets the connectivity receiver react to the
        // change.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    static void unreadMessage(String name) throws Exception {
        // Adds an unread message (isRead 0) straight to the member's server record.
        // System.nanoTime gives each message its own id, so repeated calls add separate messages.
        member(name, 0).getJSONArray("messages").put(new JSONObject().put("id", System.nanoTime()).put("isRead", 0).put("content", "订单已发货"));
    }

    @Test
    public void pushClickOpensItsScreenTryingTheSavedLogin() throws Exception {
        loggedIn(member("pushan", 0));
        push("{\"activityName\":\"MessageListActivity\"}");
        assertEquals(".ui.MessageListActivity", screen(opened()));

        JaltenorApp.isLogin = false; // the app was closed since: the saved login is tried first
        JaltenorApp.token = null;
        push("{\"activityName\":\"IMActivity\",\"SessionKey\":\"2\"}");
        // until polls the condition, so the saved-login attempt started by the click can finish
        // before the screen is checked.
        assertTrue(until(() -> JaltenorApp.isLogin));
        assertEquals(".ui.IMActivity", screen(opened()));
        // The SessionKey from the payload is kept by BaiduUtils, where the IM screen can read it.
        assertEquals("2", BaiduUtils.getInstance(app()).getPushParameter("SessionKey"));

        JaltenorApp.isLogin = false; // the saved password went stale: the login screen, which then goes on to IM
        member("pushan", 0).put("password", "new456");
        push("{\"activityName\":\"IMActivity\",\"SessionKey\":\"2\"}");
        // The failing login runs asynchronously, so the test waits until a start is queued before
        // taking it.
        assertTrue(until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent login = opened();
        assertEquals(".ui.LoginActivity3", screen(login));
        assertEquals("IMActivity", login.getStringExtra("KEY_INTENT_WHICH_ACTIVITY"));

        PreferenceUtil.getInstance(app()).saveBoolean("pushan_IS_SAVE_PWD", false); // none saved: at once
        push("{\"activityName\":\"MessageListActivity\"}");
        // Without a saved password no login is tried: the login screen comes straight back and
        // isLogin stays false.
        assertEquals(".ui.LoginActivity3", screen(opened()));
        assertFalse(JaltenorApp.isLogin);
    }

    @Test
    public void pushedNewsOpensAsWebPageAndBackGoesHome() throws Exception {
        // The web URL is built from the trade.server system property with any trailing slash
        // removed, so the page comes from the test server's news reply.
        push("{\"activityName\":\"WebviewActivity\",\"web_url\":\"" + System.getProperty("trade.server").replaceAll("/$", "") + "/appserver/news/1\"}");
        WebviewActivity page = start(WebviewActivity.class, opened());
        assertTrue(texts(page), texts(page).contains("时空猎人 新版本开服活动"));
        page.onBackPressed();
        // A page opened by a push has no screen behind it, so back goes to the home screen.
        assertEquals(".ui.HomeActivity", screen(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void webPageLoadsItsAddressAndLinksOpenTheBrowser() throws Exception {
        WebviewActivity page = start(WebviewActivity.class, new Intent().putExtra("title", "信用等级").putExtra("url", "http://help.trade-assistant.example/credit"));
        WebView web = (WebView) page.findViewById(com.dorrevik.android.base.R.id.wv_webview);
        assertEquals("http://help.trade-assistant.example/credit", shadowOf(web).getLastLoadedUrl());
        // Calling the WebView client directly mimics a tap on a link; the page hands the link to
        // the system with ACTION_VIEW.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://help.trade-assistant.example/rules");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        page.onBackPressed();
        // Started without a push, back leads to AccountOverviewActivity rather than to home as in
        // the pushed case.
        assertEquals(".ui.AccountOverviewActivity", screen(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void knownWebLinksOpenTheAppsOwnScreens() throws Exception {
        // A URL that matches the app's redirect table opens a native screen instead of the web
        // page.
        push("{\"activityName\":\"WebviewActivity\",\"web_url\":\"http://jaltenor.com/xhtml/gcs.jx?act=lsgamebyheadchar\"}");
        assertEquals(".ui.GameActvity", screen(opened()));
        // With a token set, an unknown URL stays a web page and gets the token appended as the
        // dmbi parameter, so faq becomes faq?dmbi=t1.
        JaltenorApp.token = "t1";
        push("{\"activityName\":\"WebviewActivity\",\"web_url\":\"http://help.trade-assistant.example/faq\"}");
        Intent web = opened();
        assertEquals(".ui.WebviewActivity", screen(web));
        assertEquals("http://help.trade-assistant.example/faq?dmbi=t1", web.getStringExtra("url"));
    }

    /** With no screen up, the URL map's item link (act=detail&sgid=) opens that item's page. */
    @Test
    public void pushedItemLinkOpensTheItemWithNoScreenUp() throws Exception {
        JSONObject item = Buy.item(member("push_seller", 0), "仙变 推送神兵", 300, 1, false);
        // Reads the private static urlRedirecterMap by reflection, so the link is built from the
        // same patterns the app matches against.
        Field map = Utils.class.getDeclaredField("urlRedirecterMap");
        map.setAccessible(true);
        String link = null;
        for (Object pattern : ((Map<?, ?>) map.get(null)).keySet())
            if (pattern.toString().contains("sgid="))
                link = pattern.toString().split("\\(")[0].replace("\\", "") + item.getInt("id");
        push("{\"activityName\":\"WebviewActivity\",\"web_url\":\"" + link + "\"}");
        // Opening the item takes more work than a plain start, so the test waits for the start
        // before building the screen from its intent.
        assertTrue(until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Activity page = start(GameItemDetailActvity.class, opened());
        assertTrue(texts(page), texts(page).contains("仙变 推送神兵"));
    }

    @Test
    public void serverMessageBecomesANotificationForItsUserOnly() throws Exception {
        // A notice goes only to the user whose saved APPUID matches the message's appUid: 43
        // differs from 42, so nothing is posted.
        JaltenorApp.isLogin = true;
        app().uid = 42;
        PreferenceUtil.getInstance(app()).saveLong("APPUID", 42);
        app().sendBroadcast(message("im", 43));
        settle();
        assertEquals(0, shadowOf(notices()).size());

        app().sendBroadcast(message("im", 42).putExtra("sessionKey", "2"));
        settle();
        // The notification's PendingIntent is unwrapped to the intent it would start, so the
        // target is checked without tapping it.
        Intent target = shadowOf(shadowOf(notices()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(".ui.IMActivity", screen(target));
        assertEquals("2", target.getStringExtra("KEY_SESSIONKEY"));

        // When logged out, a message notice opens the login screen and carries the intended screen
        // in its extras.
        JaltenorApp.isLogin = false;
        app().sendBroadcast(message("message", 42));
        settle();
        target = shadowOf(shadowOf(notices()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(".ui.LoginActivity3", screen(target));
        assertEquals("MessageListActivity", target.getStringExtra("KEY_INTENT_WHICH_ACTIVITY"));

        // An upgrade message also saves its versionCode under UPGRADE_CODE, and its notice opens
        // the home screen.
        app().sendBroadcast(message("upgrade", 42).putExtra("versionCode", "2").putExtra("versionName", "1.1")
                .putExtra("info", "修复问题").putExtra("upgradeUrl", "http://dl.example/a.apk").putExtra("isForceUpdate", "0"));
        settle();
        assertEquals(".ui.HomeActivity", screen(shadowOf(shadowOf(notices()).getAllNotifications().get(0).contentIntent).getSavedIntent()));
        assertEquals(2, PreferenceUtil.getInstance(app()).getInt("UPGRADE_CODE", -1));
    }

    @Test
    public void noticeVibratesOutsideQuietHoursOnly() throws Exception {
        PreferenceUtil pref = PreferenceUtil.getInstance(app());
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, so the quiet window can be set relative to now.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        pref.saveString("KEY_NOTICE", "SHOCK_NOTICE");
        pref.saveLong("APPUID", -1);
        // Quiet hours run from one to two hours ahead, so now lies outside them. The modulo keeps
        // both values within a day: at 23:30 (1410) they become 30 and 90.
        pref.saveInt("SILINCE_STARTTIME", (minute + 60) % 1440);
        pref.saveInt("SILINCE_ENDTIME", (minute + 120) % 1440);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        app().sendBroadcast(message("message", 42));
        settle();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, shadowOf(notices()).size());

        vibrator.cancel();
        // Start moves to 23 hours ahead, that is an hour ago, so the window now covers the current
        // minute. For example, at 10:00 (600) start is 540 and end is 720. No vibration follows,
        // and the manager still holds one notice.
        pref.saveInt("SILINCE_STARTTIME", (minute + 1380) % 1440);
        app().sendBroadcast(message("message", 42));
        settle();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, shadowOf(notices()).size());
    }

    @Test
    public void unreadCountsArePolledEveryMinuteUntilTheSessionExpires() throws Exception {
        loggedIn(member("pushpoll", 0));
        BaseActivity home = start(WebviewActivity.class, new Intent().putExtra("content", "<p>公告</p>")); // any screen: all show the tab bar
        unreadMessage("pushpoll"); // and the welcome message
        // One minute on the clock lets one poll run. The badge reads 2: the added message plus the
        // welcome one.
        waitFor(60_000);
        BadgeView badge = home.getBottomNavigationBar().mMessageBadge;
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        String token = JaltenorApp.token;
        // A poll with a rejected token ends the polling. After the token is restored and another
        // message is added, the badge still reads 2.
        JaltenorApp.token = "expired";
        waitFor(60_000);
        JaltenorApp.token = token;
        unreadMessage("pushpoll");
        waitFor(60_000);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void networkLossStopsThePollAndItsReturnRestartsIt() throws Exception {
        loggedIn(member("pushnet", 0));
        BaseActivity home = start(WebviewActivity.class, new Intent().putExtra("content", "<p>公告</p>")); // any screen: all show the tab bar
        // With the network off before two messages are added, the poll stops, so a minute later
        // the badge must not read 3 (welcome plus two).
        network(false);
        unreadMessage("pushnet");
        unreadMessage("pushnet");
        waitFor(60_000);
        BadgeView badge = home.getBottomNavigationBar().mMessageBadge;
        assertNotEquals("3", badge.getText().toString());
        // The connectivity broadcast on return restarts the poll, and the next minute shows all 3.
        network(true);
        waitFor(60_000);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void chargerLooksForUpdatesAtMostEverySixHours() throws Exception {
        PreferenceUtil pref = PreferenceUtil.getInstance(app());
        pref.remove("UPGRADE_CODE");
        // Plugging in starts an update check, and its result, version code 1, is saved under
        // UPGRADE_CODE.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(until(() -> pref.getInt("UPGRADE_CODE", -1) == 1));

        // A second plug-in right after falls inside six hours, so no check runs and the removed
        // key stays missing. until returns false once its wait runs out.
        pref.remove("UPGRADE_CODE");
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(until(() -> pref.getInt("UPGRADE_CODE", -1) == 1));
    }
}
