/*
 * Application object that builds the app's shared services at startup and hands them to the rest
 * of the program through a static singleton. onCreate sets up, in this order: the image loader,
 * the crash handler, two disk caches, the local broadcast manager, the JSON parser registry, the
 * request executor factory, two started request queues, the bitmap loader, screen metrics and the
 * new-message timer. The getters return those objects, and getDfeApi builds its Api lazily on top
 * of the main queue. The class also tracks live activities so that exit can finish them. It keeps
 * screen size, version and login flags in public static fields that other classes read and write.
 */
package com.jaltenor.trade.assistor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.baidu.frontia.FrontiaApplication;
import com.dorrevik.android.base.R;
import com.dorrevik.android.base.app.BaseApp;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.RequestExecutorFactory;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.BasedUriParser;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.api.Api;
import com.jaltenor.trade.assistor.data.api.ApiContext;
import com.jaltenor.trade.assistor.data.json.AccountTOParser;
import com.jaltenor.trade.assistor.data.json.AddressTOParser;
import com.jaltenor.trade.assistor.data.json.AdvLoginTOParser;
import com.jaltenor.trade.assistor.data.json.AdvTOParser;
import com.jaltenor.trade.assistor.data.json.AreaListTOParser;
import com.jaltenor.trade.assistor.data.json.AwardCardsListTOParser;
import com.jaltenor.trade.assistor.data.json.BalanceHistoryTOParser;
import com.jaltenor.trade.assistor.data.json.BankTOParser;
import com.jaltenor.trade.assistor.data.json.BargainListTOParser;
import com.jaltenor.trade.assistor.data.json.BargainTOParser;
import com.jaltenor.trade.assistor.data.json.BindResultTOParser;
import com.jaltenor.trade.assistor.data.json.BoxItemListTOParser;
import com.jaltenor.trade.assistor.data.json.BoxItemTOParser;
import com.jaltenor.trade.assistor.data.json.CSListTOParser;
import com.jaltenor.trade.assistor.data.json.CardListTOParser;
import com.jaltenor.trade.assistor.data.json.CouponListTOParser;
import com.jaltenor.trade.assistor.data.json.FavorListTOParser;
import com.jaltenor.trade.assistor.data.json.GameListTOParser;
import com.jaltenor.trade.assistor.data.json.GameRecommendTOParser;
import com.jaltenor.trade.assistor.data.json.GiftListTOParser;
import com.jaltenor.trade.assistor.data.json.GoodsCategoryTOParser;
import com.jaltenor.trade.assistor.data.json.IMChatTOParser;
import com.jaltenor.trade.assistor.data.json.IMHistoryTOParser;
import com.jaltenor.trade.assistor.data.json.IMNewCntTOParser;
import com.jaltenor.trade.assistor.data.json.IMRecipientsTOParser;
import com.jaltenor.trade.assistor.data.json.IMSendTOParser;
import com.jaltenor.trade.assistor.data.json.ItemListTOParser;
import com.jaltenor.trade.assistor.data.json.ItemRecommendTOParser;
import com.jaltenor.trade.assistor.data.json.ItemToParser;
import com.jaltenor.trade.assistor.data.json.ItemTypeListTOParser;
import com.jaltenor.trade.assistor.data.json.LoginTOParser;
import com.jaltenor.trade.assistor.data.json.LogoutTOParser;
import com.jaltenor.trade.assistor.data.json.MemberInfoTOParser;
import com.jaltenor.trade.assistor.data.json.MemberTOParser;
import com.jaltenor.trade.assistor.data.json.MessageDeleteTOParser;
import com.jaltenor.trade.assistor.data.json.MessageNewCntTOParser;
import com.jaltenor.trade.assistor.data.json.MessageReadTOParser;
import com.jaltenor.trade.assistor.data.json.MessageTOParser;
import com.jaltenor.trade.assistor.data.json.ModelViewTOParser;
import com.jaltenor.trade.assistor.data.json.NewsListTOParser;
import com.jaltenor.trade.assistor.data.json.OrderTOParser;
import com.jaltenor.trade.assistor.data.json.QQCardTOParser;
import com.jaltenor.trade.assistor.data.json.RechargeResultTOParser;
import com.jaltenor.trade.assistor.data.json.RegistResultTOParser;
import com.jaltenor.trade.assistor.data.json.RemitTOParser;
import com.jaltenor.trade.assistor.data.json.ScoreTOParser;
import com.jaltenor.trade.assistor.data.json.SellingInfoListTOParser;
import com.jaltenor.trade.assistor.data.json.ServerListTOParser;
import com.jaltenor.trade.assistor.data.json.TransferResultTOParser;
import com.jaltenor.trade.assistor.data.json.UpgradeTOParser;
import com.jaltenor.trade.assistor.data.json.WithdrawAccountTOParser;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * application ================================<br>
 */
public class JaltenorApp extends BaseApp {

    /**
     * Set in onCreate, which runs on the main thread, so posted work runs there.
     */
    private Handler handler;

    public Handler getHandler() {
        // The lazy branch only matters if something calls this before onCreate; a Handler built
        // here binds to the calling thread's Looper.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }
    
    public void post(Runnable runnable){
        getHandler().post(runnable);
    }
    
    public void postDelayed(Runnable runnable, long delayMillis){
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static final String CUSTOMIZE_PACKNAME = "com.jaltenor.trade.assistor";
    public static final boolean isDebug = false;

    /**
     * Mutable global state shared across screens; this class declares these fields but never
     * assigns them except where noted below.
     */
    public static String mUpLoadUrl;

    public static boolean isDoubleExit = false;
    /**
     * Zero until initUiParams runs during onCreate, so readers must not use these values before
     * the application is created.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    /**
     * Starts at 25 and is not changed anywhere in this class.
     */
    public static int STATUSBAR_HEIGHT = 25;
    public static float SCALE_X;// 屏幕宽度缩小比例
    public static float SCALE_X_ALL;// 全屏屏幕宽度缩小比例
    public static float SCALE_Y;// 屏幕高度缩小比例

    public static boolean isPad = false;

    /** 手机屏幕密度 */
    public static float DENSITY;
    public static int DENSITY_DPI;

    /** 版本号 */
    public static int versionCode;
    public static String versionName;

    private static final Object lock = new Object();

    public static boolean isLogin = false;
    public static String nickname = "";
    
    public static String token = null;

    public static boolean isInitPhoneMember = false;

    public static boolean isFirstCreatActivity = true;

    public static boolean isVisible = true;
    public static boolean isOpen = false;

    public static String baiduPush_userId = "";
    public static String baiduPush_channelId = "";

    /**
     * Returns null until onCreate has assigned sInstance.
     */
    public static com.jaltenor.trade.assistor.JaltenorApp get() {
        return sInstance;
    }

    /**
     * Builds a fresh list of 51 parsers on every call and registers it with JsonRawParserFactory
     * as a side effect; onCreate calls this only for the registration and discards the list.
     */
    private List<JsonParser> initJsonParser() {
        List<JsonParser> jsonParsers = new ArrayList<JsonParser>();
        jsonParsers.add(new AdvLoginTOParser());
        jsonParsers.add(new AdvTOParser());
        jsonParsers.add(new IMChatTOParser());
        jsonParsers.add(new IMHistoryTOParser());
        jsonParsers.add(new IMNewCntTOParser());
        jsonParsers.add(new IMRecipientsTOParser());
        jsonParsers.add(new IMSendTOParser());
        jsonParsers.add(new LogoutTOParser());
        jsonParsers.add(new MessageDeleteTOParser());
        jsonParsers.add(new MessageNewCntTOParser());
        jsonParsers.add(new MessageReadTOParser());
        jsonParsers.add(new LoginTOParser());
        jsonParsers.add(new UpgradeTOParser());
        jsonParsers.add(new MessageTOParser());
        jsonParsers.add(new BindResultTOParser());
        jsonParsers.add(new AccountTOParser());
        jsonParsers.add(new ScoreTOParser());
        jsonParsers.add(new BalanceHistoryTOParser());
        jsonParsers.add(new RechargeResultTOParser());
        jsonParsers.add(new BankTOParser());
        jsonParsers.add(new RemitTOParser());
        jsonParsers.add(new WithdrawAccountTOParser());
        jsonParsers.add(new TransferResultTOParser());
        jsonParsers.add(new MemberTOParser());
        jsonParsers.add(new AddressTOParser());
        jsonParsers.add(new RegistResultTOParser());
        jsonParsers.add(new CardListTOParser());
        jsonParsers.add(new GiftListTOParser());
        jsonParsers.add(new QQCardTOParser());
        jsonParsers.add(new BoxItemListTOParser());
        jsonParsers.add(new GameListTOParser());
        jsonParsers.add(new ItemListTOParser());
        jsonParsers.add(new FavorListTOParser());
        jsonParsers.add(new BargainListTOParser());
        jsonParsers.add(new CouponListTOParser());
        jsonParsers.add(new ServerListTOParser());
        jsonParsers.add(new BoxItemTOParser());
        jsonParsers.add(new ItemTypeListTOParser());
        jsonParsers.add(new ItemToParser());
        jsonParsers.add(new MemberInfoTOParser());
        jsonParsers.add(new OrderTOParser());
        jsonParsers.add(new ModelViewTOParser());
        jsonParsers.add(new CSListTOParser());
        jsonParsers.add(new BargainTOParser());
        jsonParsers.add(new ItemRecommendTOParser());
        jsonParsers.add(new GameRecommendTOParser());
        jsonParsers.add(new AreaListTOParser());
        jsonParsers.add(new NewsListTOParser());
        jsonParsers.add(new SellingInfoListTOParser());
        jsonParsers.add(new GoodsCategoryTOParser());
        jsonParsers.add(new AwardCardsListTOParser());
        JsonRawParserFactory.getInstance(jsonParsers);
        return jsonParsers;
    }

    private void initRequestFactory() {
        // Must run after both caches are created in onCreate, because it passes mCache and
        // mBitmapCache to the factory.
        RequestExecutorFactory.getInstance(getContext(), mCache, mBitmapCache);
    }

    public ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected File getCacheDir(String uniqueName) {
        // Creates a named subdirectory under the platform cache directory; mkdirs does nothing if
        // the directory already exists.
        File file = new File(getCacheDir(), uniqueName);
        file.mkdirs();
        return file;
    }

    @Override
    public void onCreate() {

        // This runs before sInstance is set, so code it triggers cannot rely on get() yet.
        FrontiaApplication.initFrontiaApplication(JaltenorApp.this);
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(JaltenorApp.this);
        imageLoader.init(config);
        
        // The handler applies only to the thread running onCreate, which is the main thread; other
        // threads keep their own handlers.
        Thread.currentThread().setUncaughtExceptionHandler(
                new JaltenorUncaughtExceptionHandler(getApplicationContext()));

        sInstance = this;
        // Capacity argument 1024 * 1024 = 1,048,576 for the main cache and 4 * 1024 * 1024 =
        // 4,194,304 for images.
        mCache = new DiskBasedCache(getCacheDir("main"), 1024 * 1024);
        mBitmapCache = new DiskBasedCache(getCacheDir("images"),
                4 * 1024 * 1024);

        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        
        handler = new Handler();

        // Parsers and the request factory are set up before the queues start, so the first request
        // can already be parsed.
        initJsonParser();
        initRequestFactory();

        // The main queue is built with an extra argument of 2; the bitmap queue uses the
        // constructor without it.
        mRequestQueue = new RequestQueue(getContext(), mCache, 2);
        mRequestQueue.start();
        
        mBitmapRequestQueue = new RequestQueue(getContext(), mBitmapCache);
        mBitmapRequestQueue.start();
        // The bitmap loader shares the bitmap queue, which in turn uses the bitmap cache.
        mBitmapLoader = new BitmapLoader(mBitmapRequestQueue);

        initUiParams();
        
        // The timer is only built here; startCheckNewMsg must be called to run it.
        mCheckNewMsgTimer = new CheckNewTimer(getContext());
    }

    private BitmapLoader mBitmapLoader;
    private RequestQueue mRequestQueue;
    private RequestQueue mBitmapRequestQueue;
    private Api mDfeApi;

    private static JaltenorApp sInstance;
    private Cache mCache;
    private Cache mBitmapCache;
    private LocalBroadcastManager mBroadcastManager;
    private CheckNewTimer mCheckNewMsgTimer;

    @Override
    public BitmapLoader getBitmapLoader() {
        return mBitmapLoader;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public Cache getCache() {
        return mCache;
    }

    public Cache getBitmapCache() {
        return mBitmapCache;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Goes through getDfeApi, so the first call also creates the Api.
     */
    public ApiContext getApiContext() {
        Api api = getDfeApi();
        return api.getApiConext();
    }

    /**
     * Lazily builds the Api once, using double-checked locking on lock; it must not be called
     * before onCreate, or mRequestQueue is still null when passed in.
     */
    public Api getDfeApi() {
        if (mDfeApi == null) {
            synchronized (lock) {
                if (mDfeApi == null) {
                    ApiContext dfeApiContext = ApiContext.create("");
                    mDfeApi = new Api(mRequestQueue, dfeApiContext);
                }
            }
        }
        return mDfeApi;
    }

    /** 初始化屏幕尺寸信息 */
    @SuppressWarnings("deprecation")
    public void initUiParams() {

        // Reads the metrics of the application context, so the values follow the current
        // configuration when this method runs.
        DisplayMetrics display = getContext().getResources()
                .getDisplayMetrics();
        SCREEN_WIDTH = display.widthPixels;
        SCREEN_HEIGHT = display.heightPixels;
        // 横屏时交换宽高，保证宽度为短边
        if(SCREEN_WIDTH > SCREEN_HEIGHT){
            int flag = SCREEN_WIDTH;
            SCREEN_WIDTH = SCREEN_HEIGHT;
            SCREEN_HEIGHT = flag;
        }

        DENSITY = getContext().getResources().getDisplayMetrics().density;
        DENSITY_DPI = getContext().getResources().getDisplayMetrics().densityDpi;
        
        // Diagonal in pixels divided by (160 * density) gives inches; for example, 1080x1920 at
        // density 3.0 gives about 2202.9 / 480 ≈ 4.6, which is not a pad, while 1600x2560 at
        // density 2.0 gives about 3018.9 / 320 ≈ 9.4, which is a pad.
        if ((Math.sqrt(SCREEN_WIDTH * SCREEN_WIDTH
                + SCREEN_HEIGHT * SCREEN_HEIGHT) / (DisplayMetrics.DENSITY_DEFAULT * DENSITY)) > 6.0) {
            isPad = true;
        } else {
            isPad = false;
        }
        // The short edge is scaled against a 480-pixel reference and the long edge against 800;
        // for example, 720x1280 gives SCALE_X 1.5 and SCALE_Y 1.6. SCALE_X and SCALE_X_ALL are
        // computed the same way.
        SCALE_X = SCREEN_WIDTH / 480.0f;
        SCALE_X_ALL = SCREEN_WIDTH / 480.0f;
        SCALE_Y = SCREEN_HEIGHT / 800.0f;
        
        // If the package lookup fails, the stack trace is printed and versionCode and versionName
        // keep their previous values.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(),
                    16384);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 存储activity到list中
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Class name of the activity last passed to setCurrentActivity; null before the first call.
     */
    public String mCurrentActivityClassName;  
    private Activity mActivity; 

    public Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Each call drops finishing activities from activityList and appends activity once, and
     * activity must not be null because its component name is read first.
     */
    public void setCurrentActivity(Activity activity) {
        mCurrentActivityClassName = activity.getComponentName().getClassName();
        mActivity = activity;
        // Iterator.remove is used so that entries can be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
            Activity a = it.next();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Finishes every tracked activity but leaves the list itself intact; finished entries are
     * pruned at the next setCurrentActivity call.
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public NewMsgSettings getNewMsgSettings() {
        return NewMsgSettings.getInstance(getContext());
    }

    /**
     * Delegates to the timer built in onCreate, so it must be called after onCreate.
     */
    public void startCheckNewMsg() {
        mCheckNewMsgTimer.start();
    }
    
    public void stopCheckNewMsg() {
        mCheckNewMsgTimer.stop();
    }

    /**
     * Delivers to receivers registered through registerLocalReceiver before returning;
     * sendBroadcastAsync queues delivery instead.
     */
    public void sendBroadcastSync(Intent intent) {
        mBroadcastManager.sendBroadcastSync(intent);
    }

    public void sendBroadcastAsync(Intent intent) {
        mBroadcastManager.sendBroadcast(intent);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    public void registerLocalReceiver(IntentFilter intentFilter,
            BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    public LocalBroadcastManager getBroadcastManager() {
        return mBroadcastManager;
    }

    /**
     * Clears bitmap loader state, finishes only the current activity (not the whole list), and
     * resets isFirstCreatActivity to true. mActivity keeps its reference afterwards.
     */
    public void beforeKill() {
        if (mBitmapLoader != null) {
            mBitmapLoader.clean();
        }
        if (mActivity != null) {
            mActivity.finish();
        }
        isFirstCreatActivity = true;
        DialogHelper.destroy();
    }

    /**
     * 检测本应用是否处于前台（栈顶activity属于本应用）
     */
    public boolean isNotBackgroundRunning() {
        // The package name is compared against the top activity of the most recent task.
        String processName = this.getPackageName();
        android.app.ActivityManager am = (android.app.ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);

        // A missing activity service, an empty task list or a top activity from another package
        // all yield false.
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = null;
        if (taskInfo != null && taskInfo.size() > 0) {
            componentInfo = am.getRunningTasks(1).get(0).topActivity;
        }
        String currentPn = null;
        if (componentInfo != null) {
            currentPn = componentInfo.getPackageName();
        }

        if (currentPn != null && currentPn.equals(processName)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected List<JsonParser> getJsonParsers() {
        // Each call rebuilds the parsers and registers them again with JsonRawParserFactory.
        return initJsonParser();
    }

    @Override
    protected List<DbCursorParser> getDbCursorParsers() {
        // No cursor parsers are supplied, so the base class receives null here.
        return null;
    }

    @Override
    protected Cache newInstanceApiCache() {
        // Both cache factories delegate to the base class defaults instead of the caches built in
        // onCreate.
        return getDefaultApiCache();
    }

    @Override
    protected Cache newInstanceBitmapCache() {
        return getDefaultBitmapCache();
    }
	
    @Override
    protected String getChannelId() {
        return getString(R.string.channelId);
    }

    @Override
    protected String getKey() {
        return "YOUR_APP_KEY";
    }

    /**
     * A value of 0 means no user, and appendHeaderClientInfo then returns null.
     */
    public long uid = 0;

    @Override
    protected JSONObject appendHeaderClientInfo() {
        // For uid 0 the result is null; for any other uid, such as 42, it is the object
        // {"uid":42}.
        JSONObject headerClientInfo = new JSONObject();
        if (uid != 0) {
            try {
                headerClientInfo.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            headerClientInfo = null;
        }
        return headerClientInfo;
    }

    public String getImei() {
        return mIMEI;
    }

    @Override
    protected List<BasedUriParser> getBasedUriParsers() {
        // No URI parsers are supplied, so the base class receives null here.
        return null;
    }
    
    /**
     * Replaces only the field: the old queue is not stopped by this method. An Api already built
     * by getDfeApi was given the earlier queue, and nothing here passes the new queue to it.
     */
    public void reloadRequestQueue(){
        mRequestQueue = new RequestQueue(getContext(), mCache, 2);
        mRequestQueue.start();
    }
}
