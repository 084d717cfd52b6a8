/*
 * Drives the account screens under Robolectric against the in-process TradeServer. Most tests seed
 * a member with member(name, 0), then start a login, registration, reset or settings screen, type
 * into fields and click. They check the exact toast text, JaltenorApp's static login flag and
 * token, PreferenceUtil entries and the activity opened next. State is shared across tests through
 * JaltenorApp's statics, the preferences and TradeServer's static tokenMillis, so the test that
 * changes tokenMillis puts it back in a finally block. SMS flows read the code the server recorded
 * for a phone through TradeServer.lastSmsCode instead of a fixed value.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.BindDeviceActivity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity2;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.RechargeActivity2;
import com.jaltenor.trade.assistor.ui.RegisterActivity;
import com.jaltenor.trade.assistor.ui.RegisterStep1Activity;
import com.jaltenor.trade.assistor.ui.ResetPasswordStep1Activity;
import com.jaltenor.trade.assistor.ui.ResetPasswordStep2Activity;
import com.jaltenor.trade.assistor.ui.SettingActivity;
import com.jaltenor.trade.assistor.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import tradeserver.TradeServer;

/** Log in, register, reset the password, log out, an expired session. */
public class AccountTest extends JobTest {

    /**
     * Uses PreferenceUtil.getInstance on the application object the screens run under, so
     * assertions read the keys that login and logout wrote.
     */
    static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(JaltenorApp.get());
    }

    @Test
    public void logInWithPassword() throws Exception {
        // abc123 is the password every seeded member in these tests logs in with.
        member("acc_pw", 0);
        LoginActivity3 login = start(LoginActivity3.class);
        type(login, R.id.etInput, "acc_pw");
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        // assertEquals compares the whole string, so the two trailing spaces in the success toast
        // must match too.
        assertEquals("登录成功  ", toast());
        assertTrue(JaltenorApp.isLogin);
        // The persisted TOKEN must equal the token JaltenorApp holds in memory, and USERNAME must
        // be the name typed.
        assertEquals(JaltenorApp.token, prefs().getString("TOKEN", ""));
        assertEquals("acc_pw", prefs().getString("USERNAME", ""));
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void threeWrongPasswordsLockTheLogin() throws Exception {
        // Clicking with an empty password gets the empty-field toast. Then three wrong passwords
        // each get the plain error, and a fourth try is refused with the five-minute lock even
        // with the right password.
        member("acc_lock", 0);
        LoginActivity3 login = start(LoginActivity3.class);
        type(login, R.id.etInput, "acc_lock");
        click(login, R.id.login_confirm);
        assertEquals("用户名或密码不能为空  ", toast());
        type(login, R.id.etLoginPwInput, "wrong1");
        for (int i = 0; i < 3; i++) {
            click(login, R.id.login_confirm);
            assertEquals("用户名或密码错误", toast());
        }
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        assertEquals("密码错误次数过多，请5分钟后再试  ", toast());
        assertFalse(JaltenorApp.isLogin);

        // a failure a minute ago: the next ones still count
        member("acc_lock_later", 0);
        // Stores this user's last-login time one minute back, inside the five-minute window. The
        // key is the user name followed by _LAST_LOGIN_TIME. With it set, four wrong tries show
        // the plain error and the fifth, correct one is refused.
        prefs().saveLong("acc_lock_later_LAST_LOGIN_TIME", ShadowSystem.currentTimeMillis() - 60 * 1000);
        // The same login screen is reused, so only the user name is retyped.
        type(login, R.id.etInput, "acc_lock_later");
        type(login, R.id.etLoginPwInput, "wrong1");
        for (int i = 0; i < 4; i++) {
            click(login, R.id.login_confirm);
            assertEquals("用户名或密码错误", toast());
        }
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        assertEquals("密码错误次数过多，请5分钟后再试  ", toast());
    }

    @Test
    public void anUntickedRememberBoxSavesNoPassword() throws Exception {
        member("acc_nosave", 0);
        // A saved USERNAME prefills the name, so only the password is typed. The per-user
        // IS_SAVE_PWD flag is false, so after a successful login the per-user PASSWORD key must
        // still read empty.
        prefs().saveString("USERNAME", "acc_nosave");
        prefs().saveBoolean("acc_nosave_IS_SAVE_PWD", false);
        LoginActivity3 login = start(LoginActivity3.class);
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        assertEquals("登录成功  ", toast());
        assertEquals("", prefs().getString("acc_nosave_PASSWORD", ""));
    }

    @Test
    public void loginFromHomeRechargeOpensRecharge() throws Exception {
        member("acc_recharge", 0).put("payPassword", "pay123");
        HomeActivity home = start(HomeActivity.class);
        // Recharge while logged out asks for login and opens the login screen.
        click(home, R.id.home_view_bottom_account_recharge);
        assertEquals("请先登录", toast());
        Activity login = next(home);
        type(login, R.id.etInput, "acc_recharge");
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        // After logging in, the login screen itself starts RechargeActivity2, so the action that
        // asked for login resumes. This checks the class named in the Intent rather than a started
        // activity.
        assertEquals(RechargeActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInWithPhoneCode() throws Exception {
        String phone = member("acc_phone", 0).getString("phoneNum");
        LoginActivity3 login = start(LoginActivity3.class);
        click(login, R.id.TabLogin3PhoneBar);
        // A seven-digit number is refused before any code is requested.
        type(login, R.id.etLogin3PhoneNum, "1390000");
        click(login, R.id.btLogin3CkCode);
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.etLogin3PhoneNum, phone);
        click(login, R.id.btLogin3CkCode);
        // The code request starts a countdown. A fresh login screen about 1.1 s later still shows
        // the button disabled with a seconds-left label, so the countdown outlives the finished
        // screen.
        login.onBackPressed(); // back, then the login screen again while the countdown runs
        assertTrue(login.isFinishing());
        login = start(LoginActivity3.class);
        click(login, R.id.TabLogin3PhoneBar);
        waitFor(1100);
        TextView again = (TextView) login.findViewById(R.id.btLogin3CkCode);
        assertTrue(again.getText().toString(), !again.isEnabled() && again.getText().toString().endsWith("秒后可重发"));
        type(login, R.id.etLogin3PhoneNum, phone);
        // Reads the code the server sent to this phone.
        type(login, R.id.etLogin3CkCode, TradeServer.lastSmsCode(phone, "81"));
        click(login, R.id.btLogin3Enter);
        assertEquals("登录成功  ", toast());
        assertEquals("acc_phone", prefs().getString("USERNAME", ""));
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void newDeviceIsVerifiedBySms() throws Exception {
        // A deviceId different from the app's IMEI sends a correct password login to
        // BindDeviceActivity instead of home.
        JSONObject m = member("acc_device", 0).put("deviceId", "another-phone");
        LoginActivity3 login = start(LoginActivity3.class);
        type(login, R.id.etInput, "acc_device");
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        Activity bind = next(login);
        assertTrue(bind instanceof BindDeviceActivity);
        click(bind, R.id.tv_BD_getCkNum);
        // A made-up code is refused with the invalid-code toast; only the recorded SMS code
        // passes.
        type(bind, R.id.et_BD_inputCkCode, "000000");
        click(bind, R.id.bt_BD_Submit);
        assertEquals("校验码无效", toast());
        type(bind, R.id.et_BD_inputCkCode, TradeServer.lastSmsCode(m.getString("phoneNum"), "73"));
        click(bind, R.id.bt_BD_Submit);
        assertEquals("验证成功  ", toast());
        assertTrue(JaltenorApp.isLogin);
        // After verification the server's deviceId for the member is replaced by the app's IMEI.
        assertEquals(JaltenorApp.get().getApiContext().getImei(), m.getString("deviceId"));
        assertTrue(next(bind) instanceof HomeActivity);
    }

    @Test
    public void register() throws Exception {
        String phone = "13712340001";
        LoginActivity3 login = start(LoginActivity3.class);
        click(login, R.id.login_register);
        Activity step1 = next(login);
        assertTrue(step1 instanceof RegisterStep1Activity);
        type(step1, R.id.phoneNumEditText, phone);
        click(step1, R.id.checkCodeButton);
        type(step1, R.id.checkCodeEditText, "000000");
        click(step1, R.id.nextButton);
        assertEquals("校验码无效", toast());
        type(step1, R.id.checkCodeEditText, TradeServer.lastSmsCode(phone, "70"));
        click(step1, R.id.nextButton);
        Activity step2 = next(step1);
        assertTrue(step2 instanceof RegisterActivity);
        type(step2, R.id.register_user_name, "accNew");
        type(step2, R.id.register_user_password, "abc123");
        type(step2, R.id.register_user_pay_password, "abc123");
        click(step2, R.id.register_confirm);
        // A pay password equal to the login password is refused before registering.
        assertEquals("支付密码与登录密码不能相同", toast());
        type(step2, R.id.register_user_pay_password, "pay456");
        click(step2, R.id.register_confirm);
        assertEquals("注册成功", toast());
        assertTrue(JaltenorApp.isLogin);
        // Reads the new account back from the server to check the phone and password it stored.
        JSONObject m = TradeServer.member("accNew", "-");
        assertEquals(phone, m.getString("phoneNum"));
        assertEquals("abc123", m.getString("password"));
        assertTrue(next(step2) instanceof HomeActivity);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        JSONObject m = member("acc_reset", 0);
        LoginActivity3 login = start(LoginActivity3.class);
        // The forgot-password link is found by its text, not by an id.
        click(login, "忘记密码?");
        Activity step1 = next(login);
        assertTrue(step1 instanceof ResetPasswordStep1Activity);
        type(step1, R.id.etResetPwPhone, m.getString("phoneNum"));
        click(step1, R.id.btResetPwEnter);
        Activity step2 = next(step1);
        assertTrue(step2 instanceof ResetPasswordStep2Activity);
        click(step2, R.id.btResetPwCkCode);
        type(step2, R.id.etResetPwCkCode, TradeServer.lastSmsCode(m.getString("phoneNum"), "80"));
        // A three-character password gets the length message; the six-character new789 is
        // accepted.
        type(step2, R.id.etResetPwNewInput, "new");
        click(step2, R.id.btResetPwNewSumbit);
        assertEquals("新密码应超过4位", toast());
        type(step2, R.id.etResetPwNewInput, "new789");
        click(step2, R.id.btResetPwNewSumbit);
        assertEquals("密码重置成功", toast());
        assertTrue(next(step2) instanceof LoginActivity3);
        // Logging in with the new password proves the reset reached the server.
        login("acc_reset", "new789");
    }

    @Test
    public void logOut() throws Exception {
        // loggedIn sets up the session directly, without going through the login screens.
        loggedIn(member("acc_out", 0));
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_logout);
        dialog(null, "确认");
        assertFalse(JaltenorApp.isLogin);
        // The default is "-", so an empty result proves TOKEN was written as an empty string, not
        // just absent.
        assertEquals("", prefs().getString("TOKEN", "-"));
        assertTrue(next(settings) instanceof LoginActivity3);
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        member("acc_expired", 0).put("payPassword", "pay123");
        // A token lifetime of 0 makes the token expire at once. The finally block restores 2 ×
        // 3600 × 1000 = 7,200,000 ms, so later tests get normal tokens even if login throws.
        TradeServer.tokenMillis = 0;
        try {
            login("acc_expired", "abc123");
        } finally {
            TradeServer.tokenMillis = 2 * 3600 * 1000L;
        }
        HomeActivity home = start(HomeActivity.class);
        // The app still counts itself logged in until a request reaches the server with the
        // expired token.
        assertTrue(JaltenorApp.isLogin);
        click(home, R.id.home_view_bottom_account_recharge);
        assertEquals("您的当前会话已失效，请重新登录", toast());
        assertFalse(JaltenorApp.isLogin);
        assertEquals("", prefs().getString("TOKEN", ""));
        // After the session-expired toast the token is cleared and another HomeActivity is
        // started.
        assertTrue(next(home) instanceof HomeActivity);
    }

    @Test
    public void loginActivity2LogsIn() throws Exception {
        member("acc_old", 0);
        // LoginActivity2 uses the same field and button ids as LoginActivity3.
        LoginActivity2 login = start(LoginActivity2.class);
        type(login, R.id.etInput, "acc_old");
        type(login, R.id.etLoginPwInput, "abc123");
        click(login, R.id.login_confirm);
        assertEquals("登录成功  ", toast());
        assertTrue(JaltenorApp.isLogin);
        assertTrue(next(login) instanceof HomeActivity);
    }
}
