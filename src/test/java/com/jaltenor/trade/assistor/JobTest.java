/*
 * Base for the Robolectric tests. It starts TradeServer when a subclass loads, resets the app's
 * static login and settings state before each test, and drains the request queues after it. settle
 * is the synchronisation point every helper passes through: it pumps the main looper until both
 * the looper and the RequestQueue- threads have stayed idle for several rounds. The other helpers
 * act as a user on real views (typing, clicking by id or by shown text, list rows, dialogs). They
 * follow started intents into new activities through next, and give screens a one-picture gallery
 * through a ContentProvider.
 */
package com.jaltenor.trade.assistor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import tradeserver.TradeServer;

/** What every job's test needs: the server stand-in, the app as its host starts it, and a user's hands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {
    static {
        // Runs when a subclass is first loaded, before any @Before. A start failure becomes an
        // IllegalStateException, which fails class initialisation and so every test of that class.
        try {
            TradeServer.ensureStarted();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's settings singletons outlive the Application of one test: each test starts from fresh settings. */
    @Before
    public void freshSettings() throws Exception {
        // Each listed class keeps its instance in a static field of its own type. Nulling every
        // such field stops an instance built against an earlier test's Application from being
        // reused. Static fields of other types are left alone.
        for (Class<?> c : new Class<?>[] {com.jaltenor.trade.assistor.util.PreferenceUtil.class,
                com.jaltenor.trade.assistor.data.model.NewMsgSettings.class, com.jaltenor.trade.assistor.util.BaiduUtils.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) {
                    // setAccessible lets the reflective write reach private fields.
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    @Before
    public void loggedOut() {
        // These are static fields of JaltenorApp and outlive the test, so one test's login would
        // otherwise carry into the next.
        JaltenorApp.isLogin = false;
        JaltenorApp.token = null;
        JaltenorApp.isInitPhoneMember = false;
    }

    /** Each Robolectric sandbox (e.g. a NATIVE graphics test's) has its own stand-in: the app talks to this one's. */
    @Before
    public void sandboxServer() throws Exception {
        TradeServer.ensureStarted();
    }

    /** A request still on its way would answer into the next test's settings: each test ends when its requests have. */
    @After
    public void stopQueues() {
        // stopCheckNewMsg comes first so no new polling request is queued while settle lets
        // pending ones answer. The queue is stopped only after that, so no answer lands once the
        // test is over.
        JaltenorApp.get().stopCheckNewMsg();
        settle();
        JaltenorApp.get().getRequestQueue().stop();
    }

    /** Runs the main looper until the request threads have answered and nothing is left to do. */
    public static void settle() {
        // A round counts as quiet only when the looper had nothing queued and no request thread
        // was busy. Eight quiet rounds in a row end the loop, and 400 rounds (at least 6 s of
        // sleeping) cap it. Example: a request still running in round 3 resets quiet to 0, so the
        // loop runs through round 11 before quiet reaches 8.
        for (int quiet = 0, i = 0; quiet < 8 && i < 400; i++) {
            // isIdle is read before idle() runs, so work that idle() then executes still marks
            // this round as busy.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !requestsRunning();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                // The sleep gives the request threads real time to run, since the looper does not
                // drive them.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A request thread of the app's queues is at work (it waits on its queue when it has none). */
    static boolean requestsRunning() {
        // Only threads named RequestQueue- count. A WAITING one is parked on its empty queue;
        // RUNNABLE, BLOCKED or TIMED_WAITING ones count as busy.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("RequestQueue-") && t.getState() != Thread.State.WAITING)
                return true;
        return false;
    }

    /** Lets the clock run on, as the user waits. */
    public static void waitFor(long millis) {
        // idleFor advances the looper's clock and runs delayed posts that fall due; settle then
        // waits out any requests they started.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Lets the clock and real time run on (up to 3 s) until done holds, for what the app does on threads of its own. */
    public static boolean until(Callable<Boolean> done) throws Exception {
        // At most 30 rounds of 100 ms looper time, plus settle's real sleeps. done is asked once
        // more at the end, so the result reflects the final state even after the cap.
        for (int i = 0; i < 30 && !done.call(); i++)
            waitFor(100);
        return done.call();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass keeps the intent's action and extras but points it at screen. setup runs the
        // activity through create, start, resume and visible, and settle lets requests made in
        // those callbacks answer.
        T activity = Robolectric.buildActivity(screen, intent.setClass(JaltenorApp.get(), screen)).setup().get();
        settle();
        return activity;
    }

    /** Starts the app as its host does (the manifest's launcher activity); the screen the splash hands over to. */
    public static Activity launch() throws Exception {
        // The launcher intent comes from the package manager, so the test follows whatever the
        // manifest declares as the launcher.
        Intent main = JaltenorApp.get().getPackageManager().getLaunchIntentForPackage(JaltenorApp.get().getPackageName());
        Activity splash = start(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main), screen;
        // Advances the clock 500 ms at a time, so a timed splash is crossed without real waiting,
        // until next finds a started intent.
        while ((screen = next(splash)) == null)
            waitFor(500);
        return screen;
    }

    /** The screen the app opened last, started as the app asked for it (null when it opened none). */
    public static Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call yields the one after it or
        // null. Starts made through the Application context are checked only when the screen
        // itself started none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(JaltenorApp.get()).getNextStartedActivity();
        // An intent without a component, such as an implicit one, is not followed and counts as
        // none.
        if (intent == null || intent.getComponent() == null)
            return null;
        // The new activity is built from the same intent, so the extras the app put on it reach
        // the screen.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Logs in through the login screen, as a user does; the app opens home afterwards. */
    public static void login(String username, String password) {
        LoginActivity3 login = start(LoginActivity3.class);
        // The field ids come from the com.dorrevik.android.base R class, not the app's own.
        type(login, com.dorrevik.android.base.R.id.etInput, username);
        type(login, com.dorrevik.android.base.R.id.etLoginPwInput, password);
        login.findViewById(com.dorrevik.android.base.R.id.login_confirm).performClick();
        // Login answers asynchronously, so up to 20 settle calls wait for JaltenorApp.isLogin. On
        // failure, the message carries the latest toast.
        for (int i = 0; i < 20 && !JaltenorApp.isLogin; i++)
            settle();
        if (!JaltenorApp.isLogin)
            throw new AssertionError("login failed: " + toast());
        // Consumes the intent the login screen started, so a later next or getNextStartedActivity
        // in the test does not pick it up.
        shadowOf(login).getNextStartedActivity();
    }

    /** A member of the stand-in, made when there is none, with this password and balance. */
    public static JSONObject member(String username, double balance) throws Exception {
        // The returned JSONObject is the record the app is served: MemberTest puts fields on it
        // and the screens change on their next start.
        return TradeServer.member(username, "abc123").put("availBalance", balance);
    }

    /** Logs this member of the stand-in in (password abc123) through the login screen. */
    public static JSONObject loggedIn(JSONObject member) throws Exception {
        login(member.getString("username"), "abc123");
        return member;
    }

    /** A member whose security data is complete (phone, pay password pay123, real name, ID number), logged in. */
    public static JSONObject loggedIn(String name, double balance) throws Exception {
        // payPassword, realname and idCardNo are filled before login, so screens that check the
        // member's data let this member straight through.
        return loggedIn(member(name, balance).put("payPassword", "pay123").put("realname", "张三").put("idCardNo", "110101199001011234"));
    }

    /** A form POST to the stand-in as another client of it would send (with the logged-in token). */
    public static JSONObject post(String path, String form) throws Exception {
        // ensureStarted returns the server's base URL, to which appserver/ and the path are added.
        // The form body puts the app's current token first; a null token becomes the text null by
        // string concatenation.
        HttpURLConnection c = (HttpURLConnection) new URL(TradeServer.ensureStarted() + "appserver/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + JaltenorApp.token + "&" + form).getBytes(StandardCharsets.UTF_8));
        // The whole body is read as UTF-8 and parsed as one JSON object; an error status makes
        // getInputStream throw instead.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The account screen, as home's tab bar opens it. */
    public static Activity account() {
        return start(AccountOverviewActivity.class);
    }

    /** Taps a button of a screen; the screen it opens. */
    public static Activity open(Activity screen, int button) throws Exception {
        click(screen, button);
        // Only the screen's or the Application's next started intent is followed; null means the
        // tap opened nothing.
        return next(screen);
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
        // Only shown views are searched, so a hidden view with the same text is skipped. The
        // failure message lists every text that is shown.
        View v = find(screen.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + texts(screen));
        // Text often sits in a non-clickable TextView inside a clickable row, so this climbs to
        // the first clickable ancestor. If none is clickable, the topmost view reached gets the
        // click.
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        settle();
    }

    static View find(View v, String text) {
        if (!v.isShown())
            return null;
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters alone. The search is depth-first, so the first match in tree order wins.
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
        return texts(screen.getWindow().getDecorView());
    }

    /** Every text shown within a part of a screen (or a dialog), in order, one a line. */
    public static String texts(View part) {
        StringBuilder out = new StringBuilder();
        texts(part, out);
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        if (!v.isShown())
            return;
        // Empty TextViews, empty EditTexts included, add no line, and hidden subtrees are skipped
        // whole.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
    }

    public static String toast() {
        // Reads Robolectric's record of the latest toast. If the last action showed none, it can
        // still be one from earlier in the same test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types these values into the text boxes within a part of a screen, in order. */
    public static void fill(View part, String... values) {
        // The one-element array is a counter shared by the recursion, so values go to EditTexts in
        // tree order and any EditTexts left over stay untouched. Unlike texts, this does not skip
        // hidden views.
        fill(part, values, new int[1]);
    }

    static void fill(View v, String[] values, int[] n) {
        if (v instanceof EditText && n[0] < values.length)
            ((EditText) v).setText(values[n[0]++]);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            fill(((ViewGroup) v).getChildAt(i), values, n);
    }

    /** The first view of this type within v (v itself included). */
    public static View first(View v, Class<?> type) {
        // The loop stops descending as soon as v itself matches, so v wins over its children;
        // otherwise the first match found depth-first is returned.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return type.isInstance(v) ? v : null;
    }

    /** The row of a list (any AdapterView) that shows this text. */
    public static View row(Activity screen, String text) {
        View v = find(screen.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no row \"" + text + "\": " + texts(screen));
        // Climbs from the matched text up to the child that sits directly under the AdapterView,
        // which is the row itself.
        while (!(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        return v;
    }

    /** Taps the list row showing this text, as a finger does. */
    public static void tapRow(Activity screen, String text) {
        View row = row(screen, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // performItemClick passes the row's adapter position and id to the list's item-click
        // listener, as a real tap on a row does.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        settle();
    }

    /** The dialog open last, other than the loading one. */
    public static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs newest first and skips ProgressDialogs, so a loading spinner shown on
        // top does not hide the dialog under test.
        for (int i = shown.size() - 1;; i--)
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog))
                return shown.get(i).getWindow().getDecorView();
    }

    /** Types into the open dialog's field (when input is given) and taps its button of this text. */
    public static void dialog(String input, String button) {
        View root = dialog();
        if (input != null)
            ((EditText) first(root, EditText.class)).setText(input);
        // find searches shown views only, so the button must be visible in the dialog's window.
        find(root, button).performClick();
        settle();
    }

    /** The phone's gallery holds one picture, of these bytes (the screens query MediaStore for it). */
    public static void gallery(byte[] picture) throws Exception {
        // The bytes go to a real temp file, since the screens read the picture from the path the
        // gallery query returns.
        File f = File.createTempFile("picture", ".jpg");
        Files.write(f.toPath(), picture);
        Gallery.path = f.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** The phone's gallery, as the screens query it: one picture, at this path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric builds the provider itself; gallery() sets the path before
         * registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its URI, selection or order, gets the same single row whose
            // DATA column holds path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Reports JPEG for every URI, matching the one picture the gallery holds.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
