/*
 * Robolectric tests that drive the app's launch, home screen, home-game customising, bottom tabs
 * and exit, using the helpers inherited from JobTest. Each test starts from launch() and follows
 * the chain of started screens with next(). It then checks which screen opened, which toast
 * showed, the joined text of a screen, or state left in the preferences and in TradeServer. Taps
 * and drags are built from touch(), which sends raw MotionEvents to the window's decor view and
 * then calls settle(). frames() draws the decor view sixty times so that scroll animations run to
 * their end.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.AddCustomGameActvity;
import com.jaltenor.trade.assistor.ui.AreaNewsActivity;
import com.jaltenor.trade.assistor.ui.CardSellActivity;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MessageListActivity;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import org.junit.Test;

import java.time.Duration;

import tradeserver.TradeServer;

/** The app's start, its home screen, the home games, the tab bar and the exit. */
public class StartTest extends JobTest {
    @Test
    public void launchLogsInTheSavedUserSeedsTheHomeGamesAndShowsTheAds() throws Exception {
        member("start_saved", 0);
        PreferenceUtil prefs = PreferenceUtil.getInstance(JaltenorApp.get());
        // These three preferences form a remembered login: the user name, the encoded password
        // under a key built from that name, and an auto-login time of now. The assertions below
        // expect launch() alone to log in from them.
        prefs.saveString("USERNAME", "start_saved");
        prefs.saveString("start_saved_PASSWORD", TextUtils.encode("abc123"));
        prefs.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
        Activity home = launch();
        assertTrue(home instanceof HomeActivity);
        assertTrue(JaltenorApp.isLogin);
        // During launch the server's record for this member must have gained a "push" entry.
        assertTrue(TradeServer.member("start_saved", "").has("push"));
        // The -1 default tells "never written" apart from the expected value 1.
        assertEquals(1, prefs.getInt("UPGRADE_CODE", -1));
        // texts(home) is also the failure message, so a mismatch prints the whole screen text. The
        // expected text lists the ad titles, then the home games, then the first game's modules,
        // in screen order.
        assertTrue(texts(home), texts(home).contains("新春集卡抽大奖\n时空猎人 新版本开服活动\n时空猎人\n忘仙\n仙变\n神雕侠侣\n+\n交易\n专区\n活动\n资讯\n攻略\n技巧\n新手\n指南\n"));
    }

    @Test
    public void theAdsAndShortcutsOpenTheirScreens() throws Exception {
        Activity home = launch();
        tap(home, home.findViewById(R.id.home_view_image_ad_gallery));
        // While logged out, the first ad refuses with a toast and opens the login screen.
        assertEquals("只有登录了才能参加活动哦", toast());
        assertTrue(next(home) instanceof LoginActivity3);
        // After the wait, the same tap is expected to open a different ad, the server news page,
        // in a WebviewActivity.
        waitFor(4000);
        tap(home, home.findViewById(R.id.home_view_image_ad_gallery));
        Activity news = next(home);
        assertTrue(texts(news), news instanceof WebviewActivity && texts(news).contains("时空猎人 新版本开服活动"));
        click(home, "交易游戏币");
        assertTrue(next(home) instanceof GameActvity);
        click(home, "申购Q点");
        // The card screen is only checked through its intent: the component must be
        // CardSellActivity and the "flag" extra must be 3.
        Intent card = shadowOf(home).getNextStartedActivity();
        assertTrue(card.getComponent().getClassName().equals(CardSellActivity.class.getName()) && card.getIntExtra("flag", -1) == 3);
        click(home, "账户充值");
        assertEquals("请先登录", toast());
        assertTrue(next(home) instanceof LoginActivity3);
    }

    @Test
    public void thePagerShowsEachSavedGamesModules() throws Exception {
        Activity home = launch();
        click(home, "交易");
        Activity items = next(home);
        assertTrue(items instanceof GameItemActvity && items.getIntent().getIntExtra("gameId", 0) == 118);
        click(home, "攻略");
        Activity guides = next(home);
        assertTrue(guides instanceof AreaNewsActivity && "攻略技巧".equals(guides.getIntent().getStringExtra("type")));
        click(home, "新手");
        Activity page = next(home);
        assertTrue(texts(page), page instanceof WebviewActivity && texts(page).contains("时空猎人 新手快速升级指南"));
        // Choosing another home game scrolls the module pager. frames() lets that scroll finish
        // before the text is read.
        click(home, "仙变");
        frames(home);
        assertTrue(texts(home), texts(home).contains("仙变\n神雕侠侣\n+\n交易\n专区\n活动\n资讯\n"));
        click(home, "神雕侠侣");
        frames(home);
        assertTrue(texts(home), texts(home).contains("交易\n专区\n攻略\n技巧\n官网\n"));
        click(home, "官网");
        assertTrue(next(home) instanceof WebviewActivity);
    }

    @Test
    public void theHomeGamesAreCustomisedButTheLastOneStays() throws Exception {
        Activity home = launch();
        click(home, "+");
        Activity custom = next(home);
        for (String game : new String[] {"忘仙", "仙变", "神雕侠侣", "时空猎人"})
            dragToTrash(custom, game);
        assertEquals("至少需要一个定制的游戏", toast());
        tap(custom, find(custom.getWindow().getDecorView(), "+ 添加"));
        paused(custom);
        Activity add = next(custom);
        assertTrue(add instanceof AddCustomGameActvity);
        tap(add, find(add.getWindow().getDecorView(), "梦幻西游"));
        assertEquals("添加成功", toast());
        add.onBackPressed();
        paused(add);
        custom = next(add);
        // Only 时空猎人 survived the drags; the added game follows it.
        assertTrue(texts(custom), texts(custom).contains("时空猎人\n梦幻西游\n+ 添加"));
        custom.onBackPressed();
        home = next(custom);
        assertTrue(texts(home), texts(home).contains("时空猎人\n梦幻西游\n+\n交易\n"));
    }

    @Test
    public void theTabsAskForLoginThenOpenTheirScreensWithBadges() throws Exception {
        Activity home = launch();
        click(home, R.id.bottom_navigation_bar_message);
        assertEquals("请先登录", toast());
        Activity login = next(home);
        // The login screen is handed the canonical name of the screen the tab was aiming for.
        assertEquals(MessageListActivity.class.getCanonicalName(), login.getIntent().getStringExtra("KEY_INTENT_WHICH_ACTIVITY"));
        loggedIn(member("start_tabs", 0));
        home = start(HomeActivity.class);
        waitFor(60000);
        // After a minute the message tab must carry a badge of 1.
        assertTrue(texts(home), texts(home).contains("聊天\n1\n消息\n"));
        click(home, R.id.bottom_navigation_bar_message);
        assertTrue(next(home) instanceof MessageListActivity);
    }

    @Test
    public void backTwiceOnHomeFinishesEveryScreen() throws Exception {
        Activity home = launch();
        click(home, "+");
        Activity custom = next(home);
        home.onBackPressed();
        // The first back press only warns. The second must finish home and also the customising
        // screen started from it.
        assertEquals("再按一次退出手游交易助手", toast());
        home.onBackPressed();
        settle();
        assertTrue(home.isFinishing() && custom.isFinishing());
    }

    /** Drags a game onto the trash, as a user does: press, hold, move over the trash and let go. */
    static void dragToTrash(Activity screen, String game) {
        View trash = screen.findViewById(R.id.ivCustomGameTrash);
        int[] at = new int[2];
        find(screen.getWindow().getDecorView(), game).getLocationOnScreen(at);
        // The press lands at the game view's top-left corner, since getLocationOnScreen gives the
        // top-left.
        touch(screen, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Holding for a second, well past Android's default long-press timeout, lets the press
        // start a drag before any move.
        waitFor(1000);
        trash.getLocationOnScreen(at);
        // The move and the release both land at the centre of the trash view.
        int x = at[0] + trash.getWidth() / 2, y = at[1] + trash.getHeight() / 2;
        touch(screen, MotionEvent.ACTION_MOVE, x, y);
        // While the game is over the trash, the trash drawable must show this fill colour; it is
        // checked before the release.
        assertEquals(0xFFE74C3C, ((GradientDrawable) ((ImageView) trash).getDrawable()).getColor().getDefaultColor());
        touch(screen, MotionEvent.ACTION_UP, x, y);
    }

    /** Android pauses a screen that finishes or is covered; Robolectric leaves it to the test. */
    static void paused(Activity screen) {
        new Instrumentation().callActivityOnPause(screen);
    }

    static void tap(Activity screen, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Down and up both land at the view's centre. The 200 ms wait afterwards gives posted
        // click handling time to run.
        touch(screen, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        touch(screen, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        waitFor(200);
    }

    /** A second of the screen's frames, drawn as the display draws them: scrolls run on (Robolectric draws none). */
    static void frames(Activity screen) {
        // The 1x1 bitmap is enough: only the draw pass matters, because it calls computeScroll and
        // lets Scroller-driven scrolls advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each come to 960 ms, about one second at 60 frames per second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(canvas);
        }
        settle();
    }

    static void touch(Activity screen, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets its own timestamp as both down time and event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        screen.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event is handed back to the MotionEvent pool once dispatch has returned, so it must
        // not be used after this.
        e.recycle();
        settle();
    }
}
