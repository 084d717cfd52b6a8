/*
 * Static helpers used across the app: opening the package installer, checking network state,
 * building a sanitized device model string, producing a persistent pseudo device ID, MD5 hashing,
 * caching upgrade info into preferences, and routing URLs. The ID is random, carries two check
 * digits, is written to a fixed external-storage file and is validated on each later read. URLs
 * given to the three-argument startBrowserWithLoginInfo are first matched against the static
 * urlRedirecterMap, whose handlers open native screens; unmatched URLs open in WebviewActivity
 * with the login token appended. Upgrade and account checks load through DetailModel and react in
 * callbacks.
 */
package com.jaltenor.trade.assistor.util;

import BroadcastHelper.BroadcastHelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.AccountTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.UpgradeTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MessageListActivity;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用静态工具类
 */
public class Utils {
    /**
     * Model created by saveUpgradeInfo; its onChanged listener reads the data back from this
     * static field rather than from a local variable.
     */
    static DetailModel upgrade;

    /**
     * Opens the system installer for the APK at the given URI string, then calls
     * BroadcastHelper.sendExit and sets JaltenorApp.isDoubleExit so the app shuts down behind the
     * installer.
     */
    public static void startAkps(String uri) {
        Intent intent = new Intent();

        intent.setAction(android.content.Intent.ACTION_VIEW);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The activity is started from JaltenorApp.get() rather than from an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setType("application/vnd.android.package-archive");

        intent.setData(Uri.parse(uri));
        // setType and setData each clear the other field on an Intent, so only this combined call
        // leaves both the URI and the APK MIME type set.
        intent.setDataAndType(Uri.parse(uri),
                "application/vnd.android.package-archive");

        JaltenorApp.get().startActivity(intent);
        BroadcastHelper.sendExit();
        JaltenorApp.isDoubleExit = true;
    }

    public static void startAkps(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setType("application/vnd.android.package-archive");
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        JaltenorApp.get().startActivity(intent);
        BroadcastHelper.sendExit();
        JaltenorApp.isDoubleExit = true;
    }

    // 判断无线网状态
    public static boolean isWifi() {
        WifiManager mWifiManager = (WifiManager) JaltenorApp.get()
                .getSystemService(Context.WIFI_SERVICE);
        // Only reports whether the Wi-Fi radio is enabled, not whether a Wi-Fi network is actually
        // connected.
        return (mWifiManager != null && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    /**
     * 判断是否有可用网络
     *
     * @param context
     * @return 是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        // Any exception, including a missing ConnectivityManager, is reported as "no network"
        // instead of propagating.
        try {
            ConnectivityManager manger = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            return (info != null && info.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 终端标志
     */
    public static String getDev() {
        // Returns Build.MODEL with the characters handled by escapeIllegaCharacter replaced.
        String dev = Build.MODEL;
        dev = escapeIllegaCharacter(dev);
        if (dev.length() > 500) {
            dev.subSequence(0, 499);
        }
        return dev;
    }

    /**
     * 将非法字符替换
     *
     * @param dev
     */
    public static String escapeIllegaCharacter(String dev) {
        // A null input is returned as null. Each of space, double quote, colon, newline and
        // non-breaking space becomes an underscore, e.g. "A B:C" becomes "A_B_C".
        String s = dev;
        if (s != null) {
            if (s.indexOf(' ') > -1) {
                s = s.replace(' ', '_');
            }
            if (s.indexOf('"') > -1) {
                s = s.replace('"', '_');
            }
            if (s.indexOf(':') > -1) {
                s = s.replace(':', '_');
            }
            if (s.indexOf('\n') > -1) {
                s = s.replace('\n', '_');
            }
            if (s.indexOf('\u00A0') > -1) {
                s = s.replace('\u00A0', '_');
            }
        }
        return s;
    }

    /**
     * Returns the device ID from getRandom; if that throws anything, including an Error, a fresh
     * random ID is returned instead and is not saved.
     */
    public static String replaceImei(Context context) {
        String data = null;
        try {
            data = getRandom(context);
        } catch (Exception e) {
            data = createRandomNumber();
        } catch (Error e) {
            data = createRandomNumber();
        }
        return data;
    }

    /**
     * Appends two check digits to the buffer in place: the last digit of the product of the
     * non-zero digits, then the last digit of the sum of all digits. For "1111111111112" the
     * product is 2 and the sum is 14, so "24" is appended.
     */
    private static String addTestNumber(StringBuffer str) {
        int sum = 0;
        int product = 1;
        int a;
        String data = str.toString();
        for (int i = 0; i < data.length(); i++) {
            char x = data.charAt(i);
            if (Character.isDigit(x)) {
                a = Integer.parseInt(String.valueOf(x));
                if (a != 0) {
                    product = product * a;
                }
                sum += a;
            }
        }
        // The product of up to 13 digits can exceed int range and wrap to a negative value, so
        // Math.abs keeps the appended digit in 0 to 9; validate uses the same int arithmetic, so
        // both sides agree.
        int blast = product % 10;
        String newproduct = String.valueOf(Math.abs(blast));
        str.append(newproduct);
        int last = sum % 10;
        String newsum = String.valueOf(Math.abs(last));
        str.append(newsum);
        return str.toString();
    }

    /**
     * 生成随机数
     */
    private static String createRandomNumber() {
        // Builds 13 random digits, appends the two check digits and prefixes "sz_", always giving
        // an 18-character ID of the form validate accepts.
        StringBuffer sb = new StringBuffer();
        String base = "0123456789";
        Random random = new Random();
        int number;
        for (int i = 0; i < 13; i++) {
            number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        addTestNumber(sb);
        sb.insert(0, "sz_");
        return sb.toString();
    }

    /**
     * 优先使用SD卡上的文件
     */
    private static String getRandom(Context context) {
        // Uses no file when external storage is missing or looks empty. When the directory or the
        // file has to be created, or the stored line fails validation, a new ID is generated and
        // written back.
        String random = null;
        if (getExternalStorageRootPath() == null) {
            random = createRandomNumber();
        } else {
            File file = new File("//sdcard//jaltenor");
            if (!file.exists()) {
                file.mkdirs();
                random = createRandomNumber();
                saveRandom(context, random);
            } else {
                try {
                    File dirPath = new File(file, "jaltenor.duplication");
                    if (!dirPath.exists()) {
                        dirPath.createNewFile();
                        random = createRandomNumber();
                        saveRandom(context, random);
                    } else {
                        FileReader fr = new FileReader(dirPath);
                        BufferedReader in = new BufferedReader(fr);
                        // Only the first line of the file is read. A null, malformed or
                        // bad-checksum value makes validate return null, and that triggers
                        // regeneration below.
                        random = validate(in.readLine());
                        if (random == null) {
                            random = createRandomNumber();
                            saveRandom(context, random);
                        }
                    }
                } catch (Exception e) {
                    random = createRandomNumber();
                    saveRandom(context, random);
                }
            }
        }
        return random;
    }

    /**
     * Accepts only strings that start with "sz_", are exactly 18 characters long (3 prefix, 13
     * digits, 2 check digits) and whose last two characters equal the product and sum digits that
     * addTestNumber would compute from the middle 13.
     */
    private static String validate(String result) {
        if (result == null) {
            return null;
        }
        if (!result.startsWith("sz_")) {
            return null;
        }
        if (result.length() != 18) {
            return null;
        }
        int sum = 0;
        int product = 1;
        int a;
        // For "sz_111111111111224" this takes "1111111111112" as the body, with product digit 2
        // and sum digit 4, which match the recomputed 2 and 14 % 10.
        String initNum = result.substring(3, result.length() - 2);
        String getProduct = result.substring(result.length() - 2,
                result.length() - 1);
        int PD = Integer.parseInt(getProduct);
        String getSum = result.substring(result.length() - 1, result.length());
        int SUM = Integer.parseInt(getSum);

        for (int i = 0; i < initNum.length(); i++) {
            char x = initNum.charAt(i);
            if (Character.isDigit(x)) {
                a = Integer.parseInt(String.valueOf(x));
                if (a != 0) {
                    product = product * a;
                }
                sum += a;
            }
        }
        int blast = Math.abs(product % 10);
        int last = Math.abs(sum % 10);
        if (PD != blast || SUM != last) {
            return null;
        }
        return result;
    }

    /**
     * Replaces the whole file with the given ID by deleting and recreating it. Every failure,
     * including missing storage permission, is ignored, so the caller still returns the ID it
     * generated.
     */
    private static void saveRandom(Context context, String random) {
        try {
            File file = new File("//sdcard//jaltenor");
            if (!file.exists()) {
                file.mkdirs();
            }
            File dirPath = new File(file, "jaltenor.duplication");
            if (!dirPath.exists()) {
                dirPath.createNewFile();
            } else {
                dirPath.delete();
                dirPath.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(dirPath));
            writer.write(random);
            writer.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null when external storage is not mounted, or when /sdcard exists but lists no
     * entries. An exception, such as list() returning null, also gives null.
     */
    private static String getExternalStorageRootPath() {
        String root = null;
        try {
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                root = Environment.getExternalStorageDirectory().getPath();
                File sdcard = new File("/sdcard");
                if (sdcard.exists()
                        && sdcard.list().length == 0) {
                    root = null;
                }
            }
        } catch (Exception e) {
            root = null;
        }
        return root;
    }

    public static void startBrowserWithLoginInfo(String uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri content_url = Uri.parse(uri);

        if (JaltenorApp.token != null) {
            if (uri.contains("?")) {
                content_url = Uri.parse(uri + "&dmbi=" + JaltenorApp.token);
            } else {
                content_url = Uri.parse(uri + "?dmbi=" + JaltenorApp.token);
            }
        }

        intent.setData(content_url);

        JaltenorApp.get().getCurrentActivity().startActivity(intent);
    }

    /**
     * Launches from the current activity if there is one, otherwise from a wrapper around the
     * application context that adds NEW_TASK to every launch.
     */
    public static void startBrowserWithLoginInfo(String uri, String title,
                                                 boolean autoFinish) {
        Context from = JaltenorApp.get().getCurrentActivity() != null ? JaltenorApp.get().getCurrentActivity() : new ContextWrapper(JaltenorApp.get()) {
            @Override
            public void startActivity(Intent intent) { // no screen shown yet (a push started the app): a new task
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        //指定规则进行URL匹配处理，若有匹配则不打开第三方浏览器
        for (Map.Entry<Pattern, URLMatchListener> entry : urlRedirecterMap
                .entrySet()) {
            Pattern pattern = entry.getKey();
            Matcher tempMatcher = pattern.matcher(uri);
            if (tempMatcher.matches()) {
                URLMatchListener handler = entry.getValue();
                handler.handle(title, tempMatcher,
                        from);
                return;
            }
        }

        //没有指定匹配则走默认，内置浏览器打开
        Intent intent;
        // The WebView screen always gets this fixed title; the caller's title is only passed to
        // matching handlers.
        String webTitle = "手游交易助手";

        intent = new Intent(from,
                WebviewActivity.class);

        Uri content_url = Uri.parse(uri);
        if (JaltenorApp.token != null) {
            if (uri.contains("?")) {
                content_url = Uri.parse(uri + "&dmbi=" + JaltenorApp.token);
            } else {
                content_url = Uri.parse(uri + "?dmbi=" + JaltenorApp.token);
            }
        }
        intent.putExtra("title", webTitle);
        intent.putExtra("url", content_url.toString());

        // autoFinish only adds FLAG_ACTIVITY_NEW_TASK to the WebView launch.
        if (autoFinish) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /**
     * Hashes the UTF-8 bytes of the string and returns 32 lowercase hex characters. Both checked
     * exceptions are rethrown unchecked, since the platform provides MD5 and UTF-8.
     */
    public static String md5(final String string) {
        final byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        final StringBuilder hex = new StringBuilder(hash.length * 2);
        for (final byte b : hash) {
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get an explicit "0",
            // e.g. 0x0A becomes "0a" rather than "a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Starts the upgrade-info load on a new thread. On success the listener stores the version
     * code, name, info text, download URL and force flag in preferences, then posts the runnable
     * to the app handler after 200 ms. An error only prints the stack trace, and the runnable is
     * not run.
     */
    public static void saveUpgradeInfo(final Runnable runnable) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                upgrade = new DetailModel<UpgradeTO>(JaltenorApp.get()
                        .getRequestQueue(), UriHelper.getUpgradeUri(),
                        JaltenorApp.get().getApiContext(), false, false);
                upgrade.addChangedListener(new ChangedListener() {

                    @Override
                    public void onError(Throwable ex) {
                        ex.printStackTrace();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onChanged() {
                        try {
                            UpgradeTO to = (UpgradeTO) upgrade.getData();
                            PreferenceUtil pref = PreferenceUtil
                                    .getInstance(JaltenorApp.get().getContext());

                            // UPGRADE_CODE defaults to the installed version code. A server
                            // version different from the stored one clears UPGRADE_IGNORE, so a
                            // dismissed upgrade is offered again once a newer version appears.
                            if (to.versionCode != pref.getInt("UPGRADE_CODE",
                                    JaltenorApp.get().getApiContext()
                                            .getVersionCode())) {
                                pref.saveBoolean("UPGRADE_IGNORE", false);
                            }

                            pref.saveInt("UPGRADE_CODE", to.versionCode);
                            pref.saveString("UPGRADE_NAME", to.versionName);
                            pref.saveString("UPGRADE_INFO", to.info);

                            String tmpUrl = to.upgradeUrl;
                            // Adds the device ID as parameter d, joined with "&" if a "?" appears
                            // after the first character and with "?" if none appears. A URL whose
                            // only "?" is at index 0, or that is null or blank, is saved
                            // unchanged.
                            if (tmpUrl != null && tmpUrl.trim().length() > 0
                                    && tmpUrl.indexOf("?") > 0) {
                                tmpUrl += ("&d=" + JaltenorApp.get().getImei());
                            } else if (tmpUrl != null
                                    && tmpUrl.trim().length() > 0
                                    && tmpUrl.indexOf("?") == -1) {
                                tmpUrl += ("?d=" + JaltenorApp.get().getImei());
                            }
                            pref.saveString("UPGRADE_URL", tmpUrl);
                            pref.saveInt("UPGRADE_FORCE", to.isForceUpgrade);
                        } catch (Exception e) {
                        } finally {
                            // Being in finally, the callback is posted even when reading the data
                            // or saving preferences throws.
                            if (runnable != null) {
                                JaltenorApp.get().getHandler()
                                        .postDelayed(runnable, 200);
                            }
                        }
                    }

                });
                upgrade.startLoad();

            }
        }.start();

    }

    /**
     * Handler for a URL matched in urlRedirecterMap; matchedObj exposes the pattern's capture
     * groups, and mContext is the context the three-argument startBrowserWithLoginInfo launches
     * from.
     */
    static interface URLMatchListener {
        void handle(String title, Matcher matchedObj, Context mContext);
    }

    /**
     * Maps case-insensitive URL patterns to the native screen each one opens; filled once in the
     * static block below.
     */
    static Map<Pattern, URLMatchListener> urlRedirecterMap = new HashMap<Pattern, URLMatchListener>();

    static {
        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/gcs\\.jx\\?act=list&gameid=(\\d+)&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                // Group 1 is the numeric game id; it is passed on as an int together with the
                // caller's title.
                Long gameId = new Long(matchedObj.group(1));
                Intent intent = new Intent();
                intent.putExtra("gameId", gameId.intValue());
                intent.putExtra("title", title);
                intent.setClass(mContext, GameItemActvity.class);
                mContext.startActivity(intent);
            }
        });

        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/gcs\\.jx\\?act=detail&sgid=(\\d+)&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(final String title, Matcher matchedObj, final Context mContext) {
                // Loads the item detail by the captured sgid and opens the item screen only when
                // the response resultCode is 200. Other codes are left to AbstractDataCallback.
                final String itemId = matchedObj.group(1);
                DetailModel<ItemTO> detailModel = new DetailModel<ItemTO>(JaltenorApp.get().getRequestQueue(),
                        UriHelper.getShopGameItemInfoUri(String.valueOf(itemId)),
                        JaltenorApp.get().getApiContext(), null);
                DetailModelUtil.getData(detailModel, new AbstractDataCallback<ItemTO>(null, mContext) {
                    @Override
                    public void onStartLoading() { // no screen up (a push started the app): no loading dialog
                        if (mContext instanceof BaseActivity) super.onStartLoading();
                    }

                    @Override
                    public void onSuccess(ItemTO itemTO) {
                        if (itemTO.resultCode == 200) {
                            Intent intent = new Intent(mContext, GameItemDetailActvity.class);
                            intent.putExtra("ItemTO", itemTO);
                            intent.putExtra("gameId", itemTO.gameId);
                            intent.putExtra("title", itemTO.title);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        });

        // Opens the game list regardless of login state; unlike the pattern handlers that use
        // innerURLMatchHandle, it has no login check.
        urlRedirecterMap.put(Pattern.compile(
                "http://jaltenor\\.com/xhtml/gcs\\.jx\\?act=lsgamebyheadchar&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                Intent intent = new Intent();
                intent.setClass(mContext, GameActvity.class);
                mContext.startActivity(intent);
            }
        });

        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/chatcs\\.jx\\?act=showchat&cstype=(\\d+)&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                // The captured cstype value is not used; only the login check and screen launch
                // happen.
                innerURLMatchHandle(mContext, IMActivity.class);
            }
        });

        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/mgcs\\.jx\\?act=list&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                innerURLMatchHandle(mContext, MessageListActivity.class);
            }
        });

        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/mcs\\.jx\\?act=index&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                innerURLMatchHandle(mContext, AccountOverviewActivity.class);
            }
        });

        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/mcs\\.jx\\?act=buyer&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                innerURLMatchHandle(mContext, MyGoodsActivity.class);
            }
        });

        urlRedirecterMap.put(Pattern.compile(
                "http://moyoyo\\.com/xhtml/ocs\\.jx\\?act=detail&oid=(\\d+)&?.*",
                Pattern.CASE_INSENSITIVE), new URLMatchListener() {
            @Override
            public void handle(String title, Matcher matchedObj, Context mContext) {
                // The order id is passed on as the captured digit string, not as a number.
                String orderId = matchedObj.group(1);
                Intent intent = new Intent();
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("KEY_ITEM_TO_ORDER_ID", orderId);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Logged-in users go straight to the target screen. Otherwise a toast is shown and
     * LoginActivity3 opens with the target's class name in KEY_INTENT_WHICH_ACTIVITY.
     */
    private static void innerURLMatchHandle(Context mContext, Class clazz) {
        Intent intent = new Intent();
        if (JaltenorApp.isLogin) {
            intent.setClass(mContext, clazz);
            mContext.startActivity(intent);
        } else {
            intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
                    clazz.getName());
            intent.setClass(mContext, LoginActivity3.class);
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            mContext.startActivity(intent);
        }
    }

    /**
     * Loads the account overview and branches on the third entry of accountAuthUrl. If it is
     * non-empty, finishAct=true starts HomeActivity using the given intent (so intent must be
     * non-null then), while finishAct=false opens that URL through startBrowserWithLoginInfo. If
     * the entry is absent or empty, the given intent is started as-is when not null.
     */
    public static void isDataIntegrity(final Context context,
                                       final Intent intent, final boolean finishAct) {
        DetailModel<AccountTO> accountDetailModel = new DetailModel<AccountTO>(
                JaltenorApp.get().getRequestQueue(),
                UriHelper.getAccountOverviewUri(), JaltenorApp.get()
                .getApiContext(), null);
        DetailModelUtil.getData(accountDetailModel,
                new AbstractDataCallback<AccountTO>(null, context) {
                    public void onSuccess(AccountTO to) {
                        if (to.resultCode != 200) {
                            Toast.makeText(context, "信息获取失败",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The list must hold at least three entries for index 2 to be read;
                            // shorter or null lists give a null url and fall through to the plain
                            // intent launch.
                            String url = (to.accountAuthUrl != null
                                    && to.accountAuthUrl.size() > 2)
                                    ? to.accountAuthUrl.get(2) : null;
                            if (to.accountAuthUrl != null
                                    && to.accountAuthUrl.size() > 0
                                    && TextUtils.isNotEmpty(url)) {
                                if (finishAct) {
                                    intent.setClass(context, HomeActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    Utils.startBrowserWithLoginInfo(Uri
                                            .parse(url).toString(), "", false);
                                }
                            } else {
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                });
    }
}
