/*
 * Handles broadcasts from the Baidu push service, but only notification clicks do real work. The
 * click's custom-content JSON names a target activity and may carry extra values, which are stored
 * through BaiduUtils before any navigation. A logged-in user goes straight to that activity, which
 * is looked up by reflection. Otherwise the credentials saved in PreferenceUtil either drive an
 * automatic login request or lead to the manual login screen. A successful automatic login fills
 * the shared static JaltenorApp login state and then navigates. Web URLs skip the login step and
 * open either an in-app article page or a browser.
 */
package com.jaltenor.trade.assistor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BaiduPushUtil;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuPushMessageReceiverOnClick extends BroadcastReceiver {

    private static final String TAG = BaiDuPushMessageReceiverOnClick.class.getSimpleName();

    /**
     * Assigned only in actionLogin and then reused by autoLogin and its async callback, so
     * autoLogin must never run before actionLogin has set it.
     */
    private PreferenceUtil preferenceUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Message and receive extras are read but not otherwise handled
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            intent.getExtras().getString("message_string");
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            intent.getStringExtra("method");
            intent.getIntExtra("error_msg", 0);
            if (intent.getByteArrayExtra("content") != null)
                new String(intent.getByteArrayExtra("content"));
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {

            Log.d(TAG, "intent=" + intent.toUri(0));
            String openType = intent.getStringExtra("open_type");
            // open_type "1" needs no activity to be started
            if (TextUtils.isNotEmpty(openType)) {
                if ("1".equals(openType)) {
                    return;
                }
            }
            // The custom content is a JSON string; when it is null or empty, the click does
            // nothing.
            String customContentString = intent.getStringExtra("extra_extra_custom_content");

            if (customContentString != null && TextUtils.isNotEmpty(customContentString)) {
                JSONObject customJson = null;
                try {
                    customJson = new JSONObject(customContentString);
                    if (customJson != null) {

                        String actName = customJson.optString("activityName");

                        if (TextUtils.isNotEmpty(actName)) {

                            // The flag is recorded under the activity's simple name before the
                            // login state is known, so it is set even if navigation never happens.
                            BaiduUtils.getInstance(context).setPushStartActivityFlag(actName, true);

                            // HomeActivity and MessageListActivity carry no extra parameters and
                            // go straight on to the login check below.
                            if (actName.equals("HomeActivity")) {

                            } else if (actName.equals("WebviewActivity")) {
                                // A WebviewActivity target always returns here, whatever the login
                                // state; with an empty web_url nothing is opened.
                                String webUrl = customJson.optString("web_url");
                                if (TextUtils.isNotEmpty(webUrl)) {
                                    BaiduUtils.getInstance(context).setPushParameter("web_url", webUrl);
                                    actionWebView(context, webUrl);
                                }
                                return;
                            } else if (actName.equals("IMActivity")) {
                                // The IM session key is saved for IMActivity to read once it
                                // starts.
                                String sessionKey = customJson.optString("SessionKey");
                                if (TextUtils.isNotEmpty(sessionKey)) {
                                    BaiduUtils.getInstance(context).setPushParameter("SessionKey", sessionKey);
                                }
                            } else if (actName.equals("MessageListActivity")) {

                            } else {
                                // Balance values are stored only for BalanceHistoryActivity2; any
                                // other unknown name still goes through login and the reflection
                                // lookup, which falls back to HomeActivity.
                                if (actName.equals("BalanceHistoryActivity2")) {
                                    String availBalance = customJson.optString("availBalance");
                                    if (TextUtils.isNotEmpty(availBalance)) {
                                        BaiduUtils.getInstance(context).setPushParameter("availBalance", availBalance);
                                    }
                                    String unavailBalance = customJson.optString("unavailBalance");
                                    if (TextUtils.isNotEmpty(unavailBalance)) {
                                        BaiduUtils.getInstance(context).setPushParameter("unavailBalance", unavailBalance);
                                    }
                                }
                            }
                            if (!JaltenorApp.isLogin) {
                                actionLogin(context, actName);
                            }
                            else {
                                actionReceiveNotifcationClick(context, actName);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    // Malformed JSON is only printed, and no activity is started.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the automatic or the manual login path and passes the target activity name on to
     * either one.
     */
    private void actionLogin(Context context, String actName) {
        preferenceUtil = PreferenceUtil.getInstance(context);

        String username = preferenceUtil.getString("USERNAME", "");
        // Per-user keys are built from the saved username, e.g. username "u1" reads "u1_PASSWORD"
        // and "u1_IS_SAVE_PWD".
        String password = preferenceUtil.getString(username + "_PASSWORD", "");
        boolean isSaved = preferenceUtil.getBoolean(username + "_IS_SAVE_PWD", true);
        // With the -1 default, cur - old is a very large value, so a first-ever click never
        // auto-logs in; a last auto login three days ago gives 259200000 < 604800000 and passes.
        long old = preferenceUtil.getLong("AUTO_LOGIN_TIME", -1);
        long cur = System.currentTimeMillis();
        // auto login only within seven days of the last one
        boolean isExpire = cur - old < 604800000L;
        if (isSaved && TextUtils.isNotEmpty(username) && TextUtils.isNotEmpty(password) && isExpire) {
            autoLogin(context, actName);
        }
        else {
            manualLogin(context, actName);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity; the push
     * flag and target name let LoginActivity3 continue to the requested screen.
     */
    private void manualLogin(Context context, String actName) {
        Intent newIntent = new Intent();
        newIntent.setClass(context, LoginActivity3.class);
        newIntent.putExtra("KEY_INTENT_WHICH_ACTIVITY", actName);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("KEY_BAIDU_PUSH_INTENT_LOGIN", true);
        context.startActivity(newIntent);
    }

    private void autoLogin(final Context context, final String actName) {
        // The timestamp is stored before the request is sent, so each attempt restarts the
        // seven-day window whether or not it succeeds.
        preferenceUtil.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
        String username = preferenceUtil.getString("USERNAME", "");
        String password = preferenceUtil.getString(username + "_PASSWORD", "");

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        // The stored password goes through TextUtils.decode before it is sent.
        map.put("pwd", TextUtils.decode(password));
        map.put("deviceId", JaltenorApp.get().getApiContext().getImei());
        Log.d("dev", JaltenorApp.get().getApiContext().getImei());

        DetailModel<LoginTO> detail =
                        new DetailModel<LoginTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getLoginUri(), JaltenorApp.get().getApiContext(), map);
        // The request runs asynchronously, and navigation happens only inside the callback.
        DetailModelUtil.getData(detail, new AbstractDataCallback<LoginTO>(null, context) {

            @Override
            public void onSuccess(LoginTO t) {
                try {
                    // Any code other than 200 sends the user to the manual login screen instead.
                    if (t.resultCode == 200) {

                        new BaiduPushUtil(context).addBaiduCloudUser(String.valueOf(t.userId), JaltenorApp.baiduPush_userId,
                                                        JaltenorApp.baiduPush_channelId, context.getPackageName());

                        // The token and uid are stored both in preferences and in JaltenorApp
                        // statics; APPUID is what MessageReceiver compares against incoming
                        // messages.
                        preferenceUtil.saveString("TOKEN", t.token);
                        JaltenorApp app = JaltenorApp.get();
                        JaltenorApp.token = t.token;
                        app.uid = t.userId;
                        preferenceUtil.saveLong("APPUID", app.uid);
                        JaltenorApp.isLogin = true;
                        JaltenorApp.nickname = t.nickname;
                        JaltenorApp.isInitPhoneMember = t.isInitPhoneMember;

                        // Message checking is started before the user is moved to the target
                        // screen.
                        app.startCheckNewMsg();

                        actionReceiveNotifcationClick(context, actName);
                    }
                    else {
                        manualLogin(context, actName);
                    }
                }
                catch (Exception e) {
                    // An exception while applying the login result is only printed, and no screen
                    // is opened.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onStartLoading() {
            }

            @Override
            public void onLoaded() {
            }
        });
    }

    /**
     * Builds the class name as package + ".ui." + actName, e.g. "IMActivity" becomes
     * "<package>.ui.IMActivity"; if no such class exists, HomeActivity is opened.
     */
    private void actionReceiveNotifcationClick(Context context, String actName) {
        Intent newIntent = new Intent();
        Class<?> skipActivity = null;
        try {
            skipActivity = Class.forName(JaltenorApp.get().getPackageName() + ".ui." + actName);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (skipActivity != null) {
            newIntent.setClass(context, skipActivity);
        }
        else {
            newIntent.setClass(context, HomeActivity.class);
        }
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    private void actionLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Only URLs ending in /appserver/news/<digits> are fetched as JSON and shown in
     * WebviewActivity; ".../appserver/news/42" matches, but ".../appserver/news/42?x=1" does not
     * because of the $ anchor.
     */
    private void actionWebView(final Context context, String url) {
        String pattern = ".*/appserver/news/\\d+$";
        if (Pattern.matches(pattern, url)) {
            DetailModelUtil.getData(Uri.parse(url), null, new AbstractDataCallback<JSONObject>(null, context) {

                @Override
                public void onSuccess(JSONObject t) {
                }

                @Override
                public void onStartLoading() {
                }

                @Override
                public void onSucess4JSONObject(JSONObject t, int resultCode, String message) {
                    if (resultCode == 200) {
                        String content = t.optString("content", "");
                        String title = t.optString("title", "Sample App");

                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("content", content);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

            });
        }
        else {
            // Any other URL is handed to the browser helper along with the login information.
            Utils.startBrowserWithLoginInfo(url, "Sample App", true);
        }

    }

    private void startActivity(Context context, String uriString) {
        try {
            Intent i = Intent.parseUri(uriString, 0);
            context.startActivity(i);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

}
