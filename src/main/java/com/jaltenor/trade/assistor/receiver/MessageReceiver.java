/*
 * Accepts a broadcast only if it names this app's package and carries an appUid that matches both
 * the in-memory uid and the stored APPUID, whenever those are positive. Upgrade messages are first
 * saved to preferences. The received intent itself is then retargeted according to its "clz" extra
 * and the login state, and posted through NoticeManager as the notification's tap intent.
 */
package com.jaltenor.trade.assistor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.UpgradeTO;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MessageListActivity;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.util.NoticeManager;
import com.jaltenor.trade.assistor.util.PreferenceUtil;

/**
 * Turns a received custom message into a notification for the current user.
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getPackageName().equalsIgnoreCase(intent.getStringExtra("packageName"))) {
            String contentTitle = intent.getStringExtra("title");
            String contentText = intent.getStringExtra("body");
            String appUid = intent.getStringExtra("appUid");
            // APPUID is written when a login succeeds; -1 means no user has been stored.
            long localUid = PreferenceUtil.getInstance(context).getLong("APPUID", -1);
            long tempUid = -1;
            JaltenorApp app = JaltenorApp.get();
            if (app != null) {
                tempUid = app.uid;
            }
            // A message without an appUid is always dropped.
            if (appUid == null || appUid.trim().length() == 0) {
                return;
            }
            if (appUid != null && appUid.trim().length() > 0) {
                // appUid must be a decimal number for this parse.
                long appUidLong = Long.valueOf(appUid);
                // For example, app.uid 5 and appUid "7" drops the message; a uid of 0 or less,
                // such as the -1 default, skips its comparison.
                if ((tempUid > 0 && tempUid != appUidLong) || (localUid > 0 && localUid != appUidLong)) {
                    return;
                }
            }
            String actionClz = intent.getStringExtra("clz");
            // 升级信息的处理
            if ("upgrade".equals(actionClz)) {
                doUpgradeNotice(intent);
            }

            // Extras put on this intent reach whichever activity the notification later opens.
            intent.putExtra("fromNotification", true);
            if (app != null && JaltenorApp.isLogin) {
                // Records whether the app was in the foreground when the message arrived.
                if (JaltenorApp.get().isNotBackgroundRunning()) {
                    JaltenorApp.isVisible = true;
                }
                else {
                    JaltenorApp.isVisible = false;
                }

                // Logged in: an IM message opens IMActivity, with the session key copied to
                // KEY_SESSIONKEY when it is non-empty.
                if ("im".equals(actionClz)) {
                    if (intent.getStringExtra("sessionKey") != null && !intent.getStringExtra("sessionKey").isEmpty()) {
                        intent.putExtra("KEY_SESSIONKEY", intent.getStringExtra("sessionKey"));
                    }
                    intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "IMActivity");
                    intent.setClass(context, IMActivity.class);
                }
                else if ("message".equals(actionClz)) {
                    intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "MessageListActivity");
                    intent.setClass(context, MessageListActivity.class);
                }
                else if ("upgrade".equals(actionClz)) {
                    intent.setClass(context, HomeActivity.class);
                }
                else if ("webview".equalsIgnoreCase(actionClz)) {
                    String url = intent.getStringExtra("url");
                    intent.setClass(context, HomeActivity.class);
                    if (url != null && url.trim().length() > 0) {
                        intent.setClass(context, WebviewActivity.class);
                    }
                }
                else {
                    intent.setClass(context, HomeActivity.class);
                }
            }
            // Not logged in: im, message and unknown types go through LoginActivity3, where
            // KEY_INTENT_WHICH_ACTIVITY says where to continue; upgrade and webview keep the same
            // targets as when logged in.
            if (app != null && !JaltenorApp.isLogin) {
                if ("im".equals(actionClz)) {
                    if (intent.getStringExtra("sessionKey") != null && !intent.getStringExtra("sessionKey").isEmpty()) {
                        intent.putExtra("KEY_SESSIONKEY", intent.getStringExtra("sessionKey"));
                    }
                    intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "IMActivity");
                    intent.setClass(context, LoginActivity3.class);
                }
                else if ("message".equals(actionClz)) {
                    intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "MessageListActivity");
                    intent.setClass(context, LoginActivity3.class);
                }
                else if ("upgrade".equals(actionClz)) {
                    intent.setClass(context, HomeActivity.class);
                }
                else if ("webview".equalsIgnoreCase(actionClz)) {
                    String url = intent.getStringExtra("url");
                    intent.setClass(context, HomeActivity.class);
                    if (url != null && url.trim().length() > 0) {
                        intent.setClass(context, WebviewActivity.class);
                    }
                }
                else {
                    intent.setClass(context, LoginActivity3.class);
                }
            }
            // If JaltenorApp.get() is null, neither branch runs and the intent is posted with the
            // target it arrived with.
            NoticeManager.notice(contentTitle, contentText, intent, context);
        }

    }

    /**
     * All five extras must be non-blank, or nothing is saved; versionCode must parse as an int and
     * isForceUpdate as a short.
     */
    private void doUpgradeNotice(Intent intent) {
        UpgradeTO to = new UpgradeTO();
        String versionCode = intent.getStringExtra("versionCode");
        String versionName = intent.getStringExtra("versionName");
        String upgradeUrl = intent.getStringExtra("upgradeUrl");
        String info = intent.getStringExtra("info");
        String isForceUpdate = intent.getStringExtra("isForceUpdate");
        if (versionCode != null && versionCode.trim().length() != 0 && versionName != null && versionName.trim().length() != 0
                        && upgradeUrl != null && upgradeUrl.trim().length() != 0 && info != null && info.trim().length() != 0
                        && isForceUpdate != null && isForceUpdate.trim().length() != 0) {
            to.info = info;
            to.versionCode = Integer.parseInt(versionCode);
            to.versionName = versionName;
            to.upgradeUrl = upgradeUrl;
            to.isForceUpgrade = Short.parseShort(isForceUpdate);
            setUpgradeInfo(to);
        }
    }

    private void setUpgradeInfo(UpgradeTO to) {
        PreferenceUtil util = PreferenceUtil.getInstance(JaltenorApp.get().getContext());
        // UPGRADE_IGNORE is cleared whenever the offered versionCode differs from the running
        // app's version code.
        if (to.versionCode != JaltenorApp.get().getApiContext().getVersionCode()) {
            util.saveBoolean("UPGRADE_IGNORE", false);
        }
        util.saveInt("UPGRADE_CODE", to.versionCode);
        util.saveString("UPGRADE_NAME", to.versionName);
        util.saveString("UPGRADE_INFO", to.info);
        String tmpUrl = to.upgradeUrl;
        // The IMEI is appended as parameter d, e.g. "a/b?x=1" becomes "a/b?x=1&d=<imei>" and "a/b"
        // becomes "a/b?d=<imei>".
        if (tmpUrl != null && tmpUrl.trim().length() > 0 && tmpUrl.indexOf("?") > 0) {
            tmpUrl += "&d=" + JaltenorApp.get().getImei();
        }
        else if (tmpUrl != null && tmpUrl.trim().length() > 0 && tmpUrl.indexOf("?") == -1) {
            tmpUrl += "?d=" + JaltenorApp.get().getImei();
        }
        util.saveString("UPGRADE_URL", tmpUrl);
        util.saveInt("UPGRADE_FORCE", to.isForceUpgrade);
    }

}
