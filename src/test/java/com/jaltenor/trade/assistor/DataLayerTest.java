/*
 * Drives a DetailModel through the app's request queue and DetailModelUtil.getData, records
 * whichever callback fires in the shared got array, then asserts on it. load builds the model from
 * JaltenorApp's queue and API context. It hands the model a callback bound to a new ProgressDialog
 * on the given screen, then blocks in settle until the queue is idle, so every test reads got only
 * after its request has answered. The last test pages a BaseListLoader the same way, using settle
 * between pages.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dorrevik.android.base.exception.ServerException;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.GameItemDetialTO;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** A DetailModel through the real queue, parser and DetailModelUtil, as every screen loads its data. */
public class DataLayerTest extends JobTest {
    /**
     * Slot 0 holds the result or the Throwable. Slots 1 and 2 hold the code and message, and only
     * onSucess4JSONObject sets them. JUnit builds a new instance for each test, so all three start
     * null.
     */
    final Object[] got = new Object[3];

    <T> void load(String path, Map<String, String> params, Activity screen) {
        JaltenorApp app = JaltenorApp.get();
        DetailModel<T> model = new DetailModel<T>(app.getRequestQueue(), android.net.Uri.parse(path), app.getApiContext(), params);
        // The tests below expect a parsed TO to arrive through onSuccess, a raw JSONObject answer
        // through onSucess4JSONObject with its code and message, and a failure through onError.
        DetailModelUtil.getData(model, new AbstractDataCallback<T>(new ProgressDialog(screen), screen) {
            @Override
            public void onSuccess(T result) {
                got[0] = result;
            }

            @Override
            public void onSucess4JSONObject(T result, int code, String msg) {
                got[0] = result;
                got[1] = code;
                got[2] = msg;
            }

            @Override
            public void onError(Throwable e) {
                got[0] = e;
            }
        });
        // Without settle the request thread could still be working when load returns, and got
        // would still be null.
        settle();
    }

    @Test
    public void aParsedAnswerReachesTheCallback() throws Exception {
        // The member must exist on TradeServer before logging in; member() creates it with
        // password abc123, which the form below sends.
        member("data1", 0);
        Map<String, String> login = new HashMap<String, String>();
        login.put("username", "data1");
        login.put("pwd", "abc123");
        load("member/login", login, Robolectric.buildActivity(Activity.class).setup().get());
        // The cast expects the login answer parsed into a LoginTO; had onError fired, slot 0 would
        // hold a Throwable and the cast would throw.
        LoginTO to = (LoginTO) got[0];
        assertEquals(200, to.resultCode);
        assertNotNull(to.token);
    }

    @Test
    public void aRawAnswerCarriesItsCodeAndMessage() {
        Map<String, String> phone = new HashMap<String, String>();
        phone.put("phoneNum", "13000000999");
        // A number none of these tests binds, so the server answers code 400 with its message,
        // delivered whole as a JSONObject.
        load("member/checkBindedNum", phone, Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(got[0] instanceof JSONObject);
        assertEquals(400, got[1]);
        assertEquals("该手机号未绑定账号", got[2]);
    }

    @Test
    public void anExpiredSessionLogsOutAndGoesHome() throws Exception {
        // Marks the app logged in with a token TradeServer does not hold, so the new-message
        // request fails with 555. The assertions then show the session cleared, a toast shown and
        // HomeActivity started from the calling screen.
        JaltenorApp.isLogin = true;
        JaltenorApp.token = "expired";
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        load(UriHelper.getMessageNewCntUri().toString(), null, screen);
        assertEquals(555, ((ServerException) got[0]).getResponseCode());
        assertFalse(JaltenorApp.isLogin);
        assertEquals(null, JaltenorApp.token);
        assertEquals("您的当前会话已失效，请重新登录", toast());
        assertEquals(HomeActivity.class.getName(), org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListLoaderPagesByCntAndPos() {
        BaseListLoader<GameItemDetialTO> items = new BaseListLoader<GameItemDetialTO>(JaltenorApp.get().getRequestQueue(),
                android.net.Uri.parse("shop/game/118?cnt=2&pos=0"), true);
        items.startLoadItems();
        settle();
        assertEquals(2, items.getCount());
        assertTrue(items.isMoreAvailable());
        // In this test, reading item 1, the last of two loaded, is what starts the next page, and
        // settle waits for it. The count then grows by one or two, and three distinct ids show the
        // new page did not repeat the first.
        items.getItem(1);
        settle();
        assertTrue(items.getCount() > 2 && items.getCount() <= 4);
        assertEquals(3, new java.util.HashSet<Object>(java.util.Arrays.asList(items.getItem(0).id, items.getItem(1).id, items.getItem(2).id)).size());
    }
}
