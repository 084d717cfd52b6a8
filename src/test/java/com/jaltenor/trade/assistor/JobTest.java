package com.jaltenor.trade.assistor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.ui.LoginActivity3;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import tradeserver.TradeServer;

/** What every job's test needs: the server stand-in, the app as its host starts it, and a user's hands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {
    static {
        try {
            TradeServer.ensureStarted();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's settings singletons outlive the Application of one test: each test starts from fresh settings. */
    @Before
    public void freshSettings() throws Exception {
        for (Class<?> c : new Class<?>[] {com.jaltenor.trade.assistor.util.PreferenceUtil.class,
                com.jaltenor.trade.assistor.data.model.NewMsgSettings.class, com.jaltenor.trade.assistor.util.BaiduUtils.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    @Before
    public void loggedOut() {
        JaltenorApp.isLogin = false;
        JaltenorApp.token = null;
        JaltenorApp.isInitPhoneMember = false;
    }

    /** Each Robolectric sandbox (e.g. a NATIVE graphics test's) has its own stand-in: the app talks to this one's. */
    @Before
    public void sandboxServer() throws Exception {
        TradeServer.ensureStarted();
    }

    @After
    public void stopQueues() {
        JaltenorApp.get().getRequestQueue().stop();
    }

    /** Runs the main looper until the request threads have answered and nothing is left to do. */
    public static void settle() {
        for (int quiet = 0, i = 0; quiet < 8 && i < 400; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !requestsRunning();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A request thread of the app's queues is at work (it waits on its queue when it has none). */
    static boolean requestsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("RequestQueue-") && t.getState() != Thread.State.WAITING)
                return true;
        return false;
    }

    /** Lets the clock run on, as the user waits. */
    public static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(JaltenorApp.get(), screen)).setup().get();
        settle();
        return activity;
    }

    /** Starts the app as its host does (the manifest's launcher activity); the screen the splash hands over to. */
    public static Activity launch() throws Exception {
        Intent main = JaltenorApp.get().getPackageManager().getLaunchIntentForPackage(JaltenorApp.get().getPackageName());
        Activity splash = start(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main), screen;
        while ((screen = next(splash)) == null)
            waitFor(500);
        return screen;
    }

    /** The screen the app opened last, started as the app asked for it (null when it opened none). */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(JaltenorApp.get()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
            return null;
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Logs in through the login screen, as a user does; the app opens home afterwards. */
    public static void login(String username, String password) {
        LoginActivity3 login = start(LoginActivity3.class);
        type(login, com.dorrevik.android.base.R.id.etInput, username);
        type(login, com.dorrevik.android.base.R.id.etLoginPwInput, password);
        login.findViewById(com.dorrevik.android.base.R.id.login_confirm).performClick();
        for (int i = 0; i < 20 && !JaltenorApp.isLogin; i++)
            settle();
        if (!JaltenorApp.isLogin)
            throw new AssertionError("login failed: " + toast());
        shadowOf(login).getNextStartedActivity();
    }

    /** A member of the stand-in, made when there is none, with this password and balance. */
    public static JSONObject member(String username, double balance) throws Exception {
        return TradeServer.member(username, "abc123").put("availBalance", balance);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Clicks the shown view whose text is this one. */
    public static void click(Activity screen, String text) {
        View v = find(screen.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + texts(screen));
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        settle();
    }

    static View find(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Every text shown on the screen, in order, one a line. */
    public static String texts(Activity screen) {
        StringBuilder out = new StringBuilder();
        texts(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
