/*
 * Covers the scratch-card prize screens, the settings rows for push, about, feedback and upgrade,
 * the forced upgrade at launch and the prompt to uninstall an older package. Each test drives
 * activities under Robolectric, then reads back the member's JSON record, the saved preferences or
 * the intents the app started. The upgrade tests change the published release through
 * Settings.release. They rely on oldRelease, which after each test restores that release, removes
 * the saved upgrade code and clears the two app flags, so no test inherits another's state. The
 * download is followed by building DownloadService from the started intent and reading the version
 * entry inside the package that the install intent points to.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.service.DownloadService;
import com.jaltenor.trade.assistor.ui.AboutActivity;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.ui.ChineseNewYearActivity;
import com.jaltenor.trade.assistor.ui.ForceUpgradeActivity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.MyPrizesActivity;
import com.jaltenor.trade.assistor.ui.RedeemPrizesActivity;
import com.jaltenor.trade.assistor.ui.SettingActivity;
import com.jaltenor.trade.assistor.ui.UpgradeActivity;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

import tradeserver.Messages;
import tradeserver.Settings;

/** Prizes, settings, about, feedback, upgrade and download. */
public class SettingsTest extends JobTest {

    /** The stand-in's release, the saved upgrade check and the first-screen flag as they were. */
    @After
    public void oldRelease() throws Exception {
        // Release 1 "1.0" matches the installed app, which the about screen's v1.0 and the
        // settings "already latest" toast both depend on.
        Settings.release(1, "1.0", 1);
        PreferenceUtil.getInstance(JaltenorApp.get()).remove("UPGRADE_CODE");
        // Tests that set this flag get the first-launch checks, meaning the forced upgrade or the
        // uninstall prompt; clearing it keeps those screens out of later tests.
        JaltenorApp.isFirstCreatActivity = false;
        JaltenorApp.isDoubleExit = false;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant and the meta state is 0; the event is
        // recycled after dispatch because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The package file the app asked the installer to open. */
    static File installed() throws Exception {
        // The install intent comes only after the download finishes in the background, so it is
        // polled for; the peek leaves it in place and the get then consumes it.
        until(() -> shadowOf(JaltenorApp.get()).peekNextStartedActivity() != null);
        Intent install = shadowOf(JaltenorApp.get()).getNextStartedActivity();
        // The package-archive MIME type marks an install request, and the file path is taken from
        // the intent's data URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        return new File(install.getData().getPath());
    }

    /** Settings' upgrade row, when the stand-in has a newer version: its dialog. */
    static void checkForUpgrade(Activity settings) throws Exception {
        click(settings, "程序升级");
        // The version check answers later, so the dialog is waited for before its text is read.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(dialog()).startsWith("发现新版本\n立即升级\n取消"));
    }

    /** "立即升级" in the dialog: the download service starts. */
    static void upgradeNow() {
        dialog(null, "立即升级");
        // Robolectric does not run started services, so the service is built from the intent the
        // app queued and given one start command (flags 0, startId 1).
        Robolectric.buildService(DownloadService.class, shadowOf(JaltenorApp.get()).getNextStartedService()).create().startCommand(0, 1);
    }

    static String version(File apk) throws Exception {
        // The zip is closed by try-with-resources. The entry reads as package, version name and
        // version code, so release(2, "1.1", 1) yields "... 1.1 2".
        try (ZipFile zip = new ZipFile(apk)) {
            return new String(zip.getInputStream(zip.getEntry("assets/version.txt")).readAllBytes(), "UTF-8");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scratchCardFromTheHomeAdGivesACardAndTheVoucherPack() throws Exception {
        JSONObject m = loggedIn(member("prize_scratch", 0));
        HomeActivity home = start(HomeActivity.class);
        // The ad gallery is the first child of its container, and tapping ad 0 opens the
        // scratch-card screen.
        AdapterView<?> ads = (AdapterView<?>) ((ViewGroup) home.findViewById(R.id.home_view_image_ad_gallery)).getChildAt(0);
        ads.performItemClick(ads.getChildAt(0), 0, 0);
        Activity card = next(home);
        assertTrue(texts(card).contains("您今天还能刮3次"));

        scratch(card);
        // The card shown must be the one the server recorded in lottery.cardName, and the prompt
        // names that same card.
        String drawn = m.getJSONObject("lottery").getString("cardName");
        assertEquals(drawn, text(card, R.id.tvEraseView));
        assertEquals("恭喜您获得 “" + drawn + "”字卡,请到“卡片兑换”查看", text(card, R.id.tvPromptText));
        click(card, "再刮一次");
        // Scratching again lowers the remaining draws from 3 to 2.
        assertTrue(text(card, R.id.tvPromptText).endsWith("您今天还能刮2次"));

        // With messages unreachable the claim fails with a toast and the button stays enabled; it
        // is re-enabled for the retry that follows.
        Messages.reachable(false);
        click(card, "领取88元");
        Messages.reachable(true);
        assertEquals("网络不稳定，请稍候再来", toast());
        assertTrue(card.findViewById(R.id.tvGet88P).isEnabled());
        click(card, "领取88元");
        assertEquals("恭喜您获得88元代金劵礼包，请前往我的代金劵看看吧", toast());
        assertEquals("已领取", text(card, R.id.tvGet88P));
        JSONArray coupons = m.getJSONArray("coupons");
        int total = 0;
        for (int i = 0; i < coupons.length(); i++)
            total += coupons.getJSONObject(i).getInt("price") * coupons.getJSONObject(i).getInt("remainCnt");
        assertEquals(88, total);

        // the draws of today are used up elsewhere: the server's refusal is shown, and no card
        card = start(ChineseNewYearActivity.class);
        JSONObject days = m.getJSONObject("lottery").getJSONObject("days");
        // The first key of days is set to 3, the daily limit shown at the start, so the next
        // scratch is refused and no card is revealed.
        days.put(days.keys().next(), 3);
        scratch(card);
        assertEquals("您今天的刮卡次数已用完", toast());
        assertFalse(text(card, R.id.tvPromptText).startsWith("恭喜"));
    }

    /** Rubs the whole card, as a finger does. */
    static void scratch(Activity card) {
        View erase = card.findViewById(R.id.eraseView);
        touch(erase, MotionEvent.ACTION_DOWN, 0, 0);
        settle();
        // Zig-zags every 20 pixels: even rows (y 0, 40, …) end at the right edge and odd rows (y
        // 20, 60, …) at the left, so the whole area is covered.
        for (int y = 0; y <= erase.getHeight(); y += 20)
            touch(erase, MotionEvent.ACTION_MOVE, y / 20 % 2 == 0 ? erase.getWidth() : 0, y);
        touch(erase, MotionEvent.ACTION_UP, 0, erase.getHeight());
        // Lets the draw request that follows the lift finish before the caller reads the screen.
        settle();
    }

    @Test
    public void redeemCardsForPrizes() throws Exception {
        // Gives one of each card from 1 to 6 and two of card 3; redeeming the first prize uses
        // cards 1, 2 and 3 once, which leaves 0, 0, 1, 1, 1, 1.
        JSONObject m = member("prize_redeem", 0).put("lottery", new JSONObject()
                .put("cards", new JSONObject("{'1':1,'2':1,'3':2,'4':1,'5':1,'6':1}")).put("days", new JSONObject()).put("cardName", ""));
        login("prize_redeem", "abc123");
        Activity card = start(ChineseNewYearActivity.class);
        click(card, "卡片兑换");
        Activity redeem = next(card);
        assertTrue(redeem instanceof RedeemPrizesActivity);
        ListView list = redeem.findViewById(R.id.redeem_prizes_listview);
        list.getChildAt(0).findViewById(R.id.redeemPrizes_item_button).performClick();
        settle();
        assertEquals("恭喜您兑换成功", toast());
        assertEquals("{\"1\":0,\"2\":0,\"3\":1,\"4\":1,\"5\":1,\"6\":1}", m.getJSONObject("lottery").getJSONObject("cards").toString());
        assertEquals("20元代金券", m.getJSONArray("coupons").getJSONObject(0).getString("title"));
        // With cards 1 and 2 at 0 the first prize cannot be redeemed again, so its button is
        // disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.redeemPrizes_item_button).isEnabled());

        // The second prize is claimed through customer service: a dialog explains this, and award
        // 1 is stored with status "0" until it is issued.
        list.getChildAt(1).findViewById(R.id.redeemPrizes_item_button).performClick();
        settle();
        assertTrue(texts(dialog()).contains("联系手游交易助手客服兑奖"));
        assertEquals("0", m.getJSONArray("awards").getJSONObject(1).getString("status"));
        dialog(null, "前往“我的奖品 ”查看");
        assertTrue(next(redeem) instanceof MyPrizesActivity);
    }

    @Test
    public void myPrizesShowHowToClaim() throws Exception {
        // Status "1" shows as issued, while status "0" shows a claim-method button whose dialog
        // gives the claiming hours.
        member("prize_mine", 0).put("awards", new JSONArray()
                .put(new JSONObject().put("id", 1).put("type", "1").put("awardName", "20元代金券").put("status", "1"))
                .put(new JSONObject().put("id", 2).put("type", "2").put("awardName", "Q币50元").put("status", "0")));
        login("prize_mine", "abc123");
        Activity card = start(ChineseNewYearActivity.class);
        click(card, "我的奖品");
        Activity mine = next(card);
        assertTrue(texts(mine).contains("实物奖品请于活动结束后联系客服领取\nQ币50元\n兑换方式\n20元代金券\n已发放\n"));
        click(mine, "兑换方式");
        assertTrue(texts(dialog()).startsWith("兑换方式\n请于活动结束后每天9:00-17:00\n联系手游交易助手客服兑奖"));
    }

    @Test
    public void settingsTurnPushOffAndOnAndSwitchTheQuietStyle() throws Exception {
        JSONObject m = loggedIn(member("set_push", 0));
        Activity settings = start(SettingActivity.class);
        // Switching off disables push and clears the follow-system-notice preference; the
        // quiet-hours row sets style 1.
        click(settings, R.id.setting_linearlayout_topbox_Info_OpenOrClose);
        assertFalse(PushManager.isPushEnabled(settings));
        assertFalse(PreferenceUtil.getInstance(settings).getBoolean("FOLLOW_SYSTEM_NOTICE", true));
        click(settings, "免打扰时段");
        assertEquals(1, BaiduUtils.getInstance(settings).getPushNotifyStyle("KEY_BAIDU_PUSH_NOTIFY_STYLE"));
        click(settings, R.id.setting_linearlayout_topbox_Info_OpenOrClose);
        assertTrue(PushManager.isPushEnabled(settings));

        // A second tap flips the style back to 0, and the server copy in push.notifyStyle updates
        // later, so it is polled.
        click(settings, "免打扰时段");
        assertEquals(0, BaiduUtils.getInstance(settings).getPushNotifyStyle("KEY_BAIDU_PUSH_NOTIFY_STYLE"));
        until(() -> "0".equals(m.getJSONObject("push").optString("notifyStyle")));
        assertEquals("0", m.getJSONObject("push").getString("notifyStyle"));
        // on a later visit the row starts from the saved style
        settings = start(SettingActivity.class);
        click(settings, "免打扰时段");
        assertEquals(1, BaiduUtils.getInstance(settings).getPushNotifyStyle("KEY_BAIDU_PUSH_NOTIFY_STYLE"));
        until(() -> "1".equals(m.getJSONObject("push").optString("notifyStyle")));
        assertEquals("1", m.getJSONObject("push").getString("notifyStyle"));
    }

    @Test
    public void aboutShowsTheAppAndGoesBackToSettings() throws Exception {
        Activity settings = start(SettingActivity.class);
        click(settings, "关于");
        Activity about = next(settings);
        assertTrue(about instanceof AboutActivity);
        assertTrue(texts(about).contains("关于我们\n"));
        assertTrue(texts(about).contains("版本：v1.0\n"));
        // Back from About finishes it and returns to the settings screen.
        about.onBackPressed();
        assertTrue(about.isFinishing());
        assertTrue(next(about) instanceof SettingActivity);
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackIsRefused() throws Exception {
        JSONObject m = loggedIn(member("set_feedback", 0));
        Activity settings = start(SettingActivity.class);
        click(settings, "意见反馈");
        Activity feedback = next(settings);
        // Empty feedback is refused and nothing is stored; text that is sent is stored under
        // feedback, and the app then moves to AccountOverviewActivity.
        click(feedback, R.id.btFeedBack);
        assertEquals("请输入您需要反馈的问题", toast());
        assertFalse(m.has("feedback"));
        type(feedback, R.id.etFeedBack, "希望增加夜间模式");
        click(feedback, R.id.btFeedBack);
        assertEquals("提交成功，非常感谢您的反馈", toast());
        assertEquals("希望增加夜间模式", m.getJSONArray("feedback").getJSONObject(0).getString("content"));
        assertTrue(next(feedback) instanceof AccountOverviewActivity);
    }

    @Test
    public void upgradeRowDownloadsTheNewPackageInTheBackground() throws Exception {
        Activity settings = start(SettingActivity.class);
        // With release 1 unchanged the check reports "already latest"; the two waits give the
        // reply time to arrive.
        click(settings, "程序升级");
        waitFor(300);
        waitFor(300);
        assertEquals("已是最新版本", toast());

        // Release code 2 is newer than the app, so the row offers an upgrade and the downloaded
        // package reports "1.1 2".
        Settings.release(2, "1.1", 1);
        checkForUpgrade(settings);
        upgradeNow();
        assertEquals("com.jaltenor.trade.assistor 1.1 2", version(installed()));
    }

    @Test
    public void forcedUpgradeDownloadsAndInstalls() throws Exception {
        // With this release and the first-launch flag set, the launched screen starts
        // ForceUpgradeActivity, and updating downloads and installs "2.0 3".
        Settings.release(3, "2.0", 2);
        JaltenorApp.isFirstCreatActivity = true;
        Activity force = next(launch());
        assertTrue(force instanceof ForceUpgradeActivity);
        click(force, "立即更新");
        Activity upgrading = next(force);
        assertTrue(upgrading instanceof UpgradeActivity);
        assertEquals("com.jaltenor.trade.assistor 2.0 3", version(installed()));
    }

    @Test
    public void cancellingAForcedUpgradeExits() throws Exception {
        Settings.release(3, "2.0", 2);
        JaltenorApp.isFirstCreatActivity = true;
        // Declining the forced upgrade finishes both the upgrade screen and the home screen
        // beneath it, closing the app.
        Activity home = launch(), force = next(home);
        click(force, "暂不更新");
        assertTrue(force.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void offersToUninstallTheOldPackage() throws Exception {
        // Registers another package whose label the first-launch dialog shows; choosing uninstall
        // starts ACTION_DELETE on a package: URI for it.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.jaltenor.trade.assistor.old";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "魔游游";
        shadowOf(JaltenorApp.get().getPackageManager()).installPackage(old);
        JaltenorApp.isFirstCreatActivity = true;
        Activity home = start(HomeActivity.class);
        assertTrue(texts(dialog()).contains("检测您安装了魔游游，您可以卸载它来节省手机内存。"));
        dialog(null, "立即卸载魔游游");
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.jaltenor.trade.assistor.old", delete.getDataString());
    }
}
