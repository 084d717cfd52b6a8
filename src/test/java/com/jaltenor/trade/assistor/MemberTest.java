/*
 * Drives the member screens as a user would, and checks both what they show and what they write to
 * the member's record on TradeServer. Each test logs in a new member, reaches a screen through the
 * hub, home or a direct start, types into fields by id, taps, and follows the started intent with
 * next. Codes are read back from TradeServer through code(). Wrong codes, short passwords and bad
 * numbers are tried before the valid ones, so each refusal's toast is checked before the success
 * path. Fields put directly on the returned JSONObject switch which rows and flows appear.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.ui.AddressActivity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IdCardActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MemberBindPhoneActivity;
import com.jaltenor.trade.assistor.ui.MemberFastModifyActivity;
import com.jaltenor.trade.assistor.ui.MemberFastModifyNoPhoneActivity;
import com.jaltenor.trade.assistor.ui.MemberInfoActivity;
import com.jaltenor.trade.assistor.ui.ProfileActivity;
import com.jaltenor.trade.assistor.ui.RechargeActivity2;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.util.Arrays;

import tradeserver.TradeServer;

/** The member-info hub and its security screens, the safety check, the profile and the address. */
public class MemberTest extends JobTest {

    /**
     * Returns the code TradeServer last recorded for this phone and type, so the test can type the
     * value the server will accept.
     */
    static String code(String phone, String type) {
        return TradeServer.lastSmsCode(phone, type);
    }

    @Test
    public void hubRowsFollowTheMembersData() throws Exception {
        // Rows are checked as joined text: texts() puts one text per line in view order, so each
        // label must be followed directly by its hint.
        JSONObject m = loggedIn(member("mem_hub", 0));
        String rows = texts(start(MemberInfoActivity.class));
        assertTrue(rows, rows.contains("修改登录密码\n登录时使用的密码\n添加支付密码\n支付密码在您交易时需要使用\n添加真实姓名"));
        assertTrue(rows, rows.contains("添加身份证号") && rows.contains("身份证上传"));
        // Putting fields on the record changes the hub on its next start, with no request from the
        // test.
        m.put("payPassword", "pay123").put("realname", "张三").put("idCardNo", "110101199001011234");
        rows = texts(start(MemberInfoActivity.class));
        assertTrue(rows, rows.contains("修改支付密码") && rows.contains("姓名已添加") && rows.contains("身份证已添加"));
        // An empty phoneNum brings back the bind-phone row and hides the pay-password row, even
        // though payPassword is still set.
        m.put("phoneNum", "");
        rows = texts(start(MemberInfoActivity.class));
        assertTrue(rows, rows.contains("绑定手机") && !rows.contains("修改支付密码"));
    }

    /** A member without phone or pay password: bind a phone, then set the pay password, then the screen asked for. */
    @Test
    public void safetyCheckCompletesTheDataThenOpensTheScreen() throws Exception {
        // With phoneNum cleared, tapping recharge goes through the safety check instead of opening
        // RechargeActivity2.
        JSONObject m = loggedIn(member("mem_safe", 0)).put("phoneNum", "");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.home_view_bottom_account_recharge);
        Activity noPhone = next(home);
        assertTrue(noPhone instanceof MemberFastModifyNoPhoneActivity);
        assertTrue(texts(noPhone).contains("为了您的账号安全，账户充值需要完善下述资料"));
        type(noPhone, R.id.etNoPhoneInputNum, "13712345001");
        click(noPhone, R.id.btNoPhoneInputCkCode);
        // A wrong code is tried first so its toast is checked before the real code is typed.
        type(noPhone, R.id.etNoPhoneInputCkCode, "000000");
        click(noPhone, R.id.btNophoneNext);
        assertEquals("校验码无效", toast());
        type(noPhone, R.id.etNoPhoneInputCkCode, code("13712345001", "71"));
        click(noPhone, R.id.btNophoneNext);
        assertEquals("13712345001", m.getString("phoneNum"));
        Activity fill = next(noPhone);
        assertTrue(fill instanceof MemberFastModifyActivity);
        // The bound number is shown masked, for example 13712345001 as 137, seven asterisks, then
        // 1, which is 3 + 7 + 1 characters.
        assertTrue(texts(fill), texts(fill).contains("当前已绑定的手机：137*******1"));
        click(fill, R.id.btNoPhoneInputCkCode);
        type(fill, R.id.etBindPhoneInputCkCode, code("13712345001", "77"));
        // Three characters fail the length check; the six-character password after it passes.
        type(fill, R.id.etPayPw, "pay");
        click(fill, R.id.btFastModify);
        assertEquals("支付密码不能小于4位", toast());
        type(fill, R.id.etPayPw, "pay456");
        click(fill, R.id.btFastModify);
        assertEquals("pay456", m.getString("payPassword"));
        // Once the pay password is set, the flow goes on to the screen first asked for, which here
        // is recharge.
        assertEquals(RechargeActivity2.class.getName(), shadowOf(fill).getNextStartedActivity().getComponent().getClassName());
        // complete now: straight through
        click(home, R.id.home_view_bottom_account_recharge);
        Intent direct = shadowOf(home).getNextStartedActivity();
        assertEquals(RechargeActivity2.class.getName(), direct.getComponent().getClassName());
        assertFalse(direct.hasExtra("noPhoneNum"));
    }

    /** A member registered by a phone purchase: no code asked, and the screen asked for opens (not a purchase). */
    @Test
    public void autoRegisteredMemberSetsOnlyThePayPassword() throws Exception {
        // autoRegisteredUser makes the fill screen hide the phone-code area, so only the pay
        // password is typed.
        JSONObject m = loggedIn(member("mem_auto", 0)).put("autoRegisteredUser", true);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.home_view_bottom_account_recharge);
        Activity fill = next(home);
        assertFalse(fill.findViewById(R.id.llBindPhoneArea).isShown());
        type(fill, R.id.etPayPw, "pay789");
        click(fill, R.id.btFastModify);
        assertEquals("pay789", m.getString("payPassword"));
        assertEquals(RechargeActivity2.class.getName(), shadowOf(fill).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindAPhoneThenChangeIt() throws Exception {
        JSONObject m = loggedIn(member("mem_bind", 0)).put("phoneNum", "");
        MemberBindPhoneActivity bind = start(MemberBindPhoneActivity.class);
        assertTrue(texts(bind).contains("当前没有绑定手机"));
        click(bind, "绑定");
        Activity first = next(bind);
        type(first, R.id.etNewBindPhoneInputNum, "13712345011");
        click(first, R.id.btNewBindphoneCkNum);
        type(first, R.id.etNewBindPhoneinputCkCode, code("13712345011", "71"));
        // Submitting binds the number on the record, and the screen then returns to the hub.
        click(first, R.id.btNewBindSubmit);
        assertEquals("13712345011", m.getString("phoneNum"));
        assertTrue(next(first) instanceof MemberInfoActivity);

        bind = start(MemberBindPhoneActivity.class);
        // With a phone bound, the same screen shows the masked number and offers to change it
        // instead of binding.
        assertTrue(texts(bind).contains("当前已绑定的手机：137*******1，如您更换了号码请："));
        click(bind, "换绑手机");
        Activity change = next(bind);
        // The old phone's code is requested before the new number is entered and its own code
        // requested; submit needs both.
        click(change, R.id.btMemberPhoneUpDataCode);
        type(change, R.id.etMemberPhoneUpDataInputNum, "13712345012");
        click(change, R.id.btMemberPhoneUpDataNewCkNum);
        type(change, R.id.etMemberPhoneUpDataNewCode, code("13712345012", "79"));
        // Submitting with the old-phone code empty, then wrong, checks each refusal before the
        // valid change.
        click(change, R.id.btMemberPhoneUpDataEnter);
        assertEquals("旧手机验证码不能为空", toast());
        type(change, R.id.etMemberPhoneUpDataCkCode, "000000");
        click(change, R.id.btMemberPhoneUpDataEnter);
        assertEquals("校验码无效", toast());
        // The old number's code is read under the same type as the new number's.
        type(change, R.id.etMemberPhoneUpDataCkCode, code("13712345011", "79"));
        click(change, R.id.btMemberPhoneUpDataEnter);
        assertEquals("13712345012", m.getString("phoneNum"));
        assertEquals(AccountOverviewActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next start logs in by itself with the new password (the saved one follows the change). */
    @Test
    public void changeTheLoginPassword() throws Exception {
        JSONObject m = loggedIn(member("mem_pwd", 0));
        MemberInfoActivity hub = start(MemberInfoActivity.class);
        click(hub, "修改登录密码");
        Activity modify = next(hub);
        type(modify, R.id.etUpDataOldPwInput, "abc123");
        type(modify, R.id.etUpDataLoginPwNewInput, "new");
        click(modify, R.id.UpDataLoginPwNewSumbit);
        assertEquals("密码位数不能小于4位", toast());
        type(modify, R.id.etUpDataOldPwInput, "wrong1");
        type(modify, R.id.etUpDataLoginPwNewInput, "new456");
        click(modify, R.id.UpDataLoginPwNewSumbit);
        assertEquals("原密码错误", toast());
        type(modify, R.id.etUpDataOldPwInput, "abc123");
        click(modify, R.id.UpDataLoginPwNewSumbit);
        assertEquals("设置成功", toast());
        assertEquals("new456", m.getString("password"));
        // isLogin is cleared so that launch() must log in again by itself. With the server's
        // password now new456, the true result shows the saved password followed the change.
        JaltenorApp.isLogin = false;
        launch();
        assertTrue(JaltenorApp.isLogin);
    }

    @Test
    public void setThePayPasswordByPhoneThenByTheOldOne() throws Exception {
        JSONObject m = loggedIn(member("mem_pay", 0));
        String phone = m.getString("phoneNum");
        MemberInfoActivity hub = start(MemberInfoActivity.class);
        click(hub, "添加支付密码");
        Activity byPhone = next(hub);
        // The masking rule as a formula: substring(0, 3), seven asterisks, then substring(10),
        // which is the last digit of an 11-digit number.
        assertTrue(texts(byPhone).contains("当前已绑定的手机：" + phone.substring(0, 3) + "*******" + phone.substring(10)));
        click(byPhone, R.id.btMemberPhonePwCkCode);
        type(byPhone, R.id.etMemberPhonePwCkCode, code(phone, "74"));
        type(byPhone, R.id.etMemberPhonePw, "pay111");
        click(byPhone, R.id.btMemberPhonePwEnter);
        assertEquals("设置成功", toast());
        assertEquals("pay111", m.getString("payPassword"));

        hub = start(MemberInfoActivity.class);
        click(hub, "修改支付密码");
        Activity byOld = next(hub);
        // The wrong old pay password is refused; the new value stays typed for the retry that
        // follows.
        type(byOld, R.id.etOldPwInput, "pay000");
        type(byOld, R.id.etNewPwInput, "pay222");
        click(byOld, R.id.modifyPayPwSumbit);
        assertEquals("原支付密码错误", toast());
        type(byOld, R.id.etOldPwInput, "pay111");
        click(byOld, R.id.modifyPayPwSumbit);
        assertEquals("设置成功", toast());
        assertEquals("pay222", m.getString("payPassword"));
    }

    @Test
    public void addTheRealName() throws Exception {
        JSONObject m = loggedIn(member("mem_name", 0));
        MemberInfoActivity hub = start(MemberInfoActivity.class);
        click(hub, "添加真实姓名");
        Activity name = next(hub);
        click(name, R.id.btMemberRealnameCkCode);
        type(name, R.id.etMemberRealname, "李四");
        type(name, R.id.etMemberRealnameCkCode, "000000");
        click(name, R.id.btMemberRealnameEnter);
        assertEquals("校验码无效", toast());
        type(name, R.id.etMemberRealnameCkCode, code(m.getString("phoneNum"), "75"));
        click(name, R.id.btMemberRealnameEnter);
        assertEquals("设置成功", toast());
        assertEquals("李四", m.getString("realname"));
        assertTrue(texts(next(name)).contains("姓名已添加"));
    }

    @Test
    public void addTheIdCardNumber() throws Exception {
        JSONObject m = loggedIn(member("mem_idno", 0));
        MemberInfoActivity hub = start(MemberInfoActivity.class);
        click(hub, "添加身份证号");
        Activity id = next(hub);
        click(id, R.id.btMemberIdCardCkCode);
        type(id, R.id.etMemberIdCardCkCode, code(m.getString("phoneNum"), "76"));
        // A final A is refused and a final X accepted, so validation allows X as the last
        // character of the number.
        type(id, R.id.etMemberIdCard, "11010119900101123A");
        click(id, R.id.btMemberIdCardEnter);
        assertEquals("身份证号不合法", toast());
        type(id, R.id.etMemberIdCard, "11010119900101123X");
        click(id, R.id.btMemberIdCardEnter);
        assertEquals("设置成功", toast());
        assertEquals("11010119900101123X", m.getString("idCardNo"));
    }

    /** A member made by a phone login adds a login password in the hub's dialog (the old one is the saved one). */
    @Test
    public void phoneMemberAddsALoginPassword() throws Exception {
        // The member is created directly with a password the test never types. Logging in by phone
        // code with isInitPhoneMember set makes the hub offer to add a login password.
        JSONObject m = TradeServer.member("mem_init", "x9k2m7").put("isInitPhoneMember", true);
        LoginActivity3 login = start(LoginActivity3.class);
        click(login, R.id.TabLogin3PhoneBar);
        type(login, R.id.etLogin3PhoneNum, m.getString("phoneNum"));
        click(login, R.id.btLogin3CkCode);
        type(login, R.id.etLogin3CkCode, code(m.getString("phoneNum"), "81"));
        click(login, R.id.btLogin3Enter);
        MemberInfoActivity hub = start(MemberInfoActivity.class);
        click(hub, "添加登录密码");
        // Types into the dialog's field and taps its button of that label, first with a
        // three-character password, then with a valid one.
        dialog("abc", "确认");
        assertEquals("密码位数不能小于4位", toast());
        dialog("mine42", "确认");
        assertEquals("设置成功", toast());
        assertEquals("mine42", m.getString("password"));
        assertTrue(texts(next(hub)).contains("修改登录密码"));
        // As in changeTheLoginPassword, a fresh launch must log in by itself, here with the
        // password just added.
        JaltenorApp.isLogin = false;
        launch();
        assertTrue(JaltenorApp.isLogin);
    }

    static void pick(IdCardActivity screen, int side, byte[] picture) throws Exception {
        gallery(picture);
        click(screen, side);
        dialog(null, "从相册中选择");
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();
    }

    @Test
    public void uploadPhotosOfTheIdCard() throws Exception {
        JSONObject m = loggedIn(member("mem_photo", 0));
        MemberInfoActivity hub = start(MemberInfoActivity.class);
        click(hub, "身份证上传");
        IdCardActivity idCard = (IdCardActivity) next(hub);
        // Submitting before any photo is picked checks the front-photo requirement first.
        click(idCard, R.id.bt_IC_submit);
        assertEquals("请上传身份证正面照", toast());
        // 6 << 20 is 6 MiB (6291456 bytes) of zeros, large enough for the screen to refuse it.
        pick(idCard, R.id.iv_IC_front, new byte[6 << 20]);
        assertEquals("上传图片过大", toast());
        byte[] front = "front".getBytes(), back = "back".getBytes();
        pick(idCard, R.id.iv_IC_front, front);
        pick(idCard, R.id.iv_IC_back, back);
        click(idCard, R.id.bt_IC_submit);
        assertEquals("上传成功，审核将需要5个工作日", toast());
        // frontPic and backPic on the record are URLs; fetching them proves the uploaded bytes
        // arrived unchanged.
        assertTrue(Arrays.equals(front, new URL(m.getString("frontPic")).openStream().readAllBytes()));
        assertTrue(Arrays.equals(back, new URL(m.getString("backPic")).openStream().readAllBytes()));
        assertTrue(texts(next(idCard)).contains("身份证已上传"));
    }

    @Test
    public void profileAndMailingAddress() throws Exception {
        JSONObject m = loggedIn(member("mem_prof", 0));
        String phone = m.getString("phoneNum");
        ProfileActivity profile = start(ProfileActivity.class);
        String shown = texts(profile);
        // Each profile line joins its label and value, so the checks include the newline to pin
        // the exact value.
        assertTrue(shown, shown.contains("昵称：mem_prof\n") && shown.contains("手机号码：" + phone.substring(0, 3) + "*******" + phone.substring(10)));
        assertTrue(shown, shown.contains("身份认证：未验证\n邮寄地址：\n"));
        click(profile, R.id.rl_P_postArea);
        Activity address = next(profile);
        // fields and values pair up by index. The 5-digit postcode makes the first save fail the
        // six-digit check.
        int[] fields = {R.id.et_A_name, R.id.et_A_province, R.id.et_A_city, R.id.et_A_county, R.id.et_A_street, R.id.et_A_post, R.id.et_A_phone};
        String[] values = {"王五", "浙江省", "杭州市", "西湖区", "文三路1号", "31001", phone};
        for (int i = 0; i < fields.length; i++)
            type(address, fields[i], values[i]);
        click(address, "增加");
        assertEquals("请输入6位邮编", toast());
        type(address, R.id.et_A_post, "310012");
        click(address, "增加");
        assertEquals("保存成功", toast());
        // The saved address is held as a nested address object on the record.
        assertEquals("310012", m.getJSONObject("address").getString("postcode"));
        assertTrue(texts(next(address)).contains("邮寄地址：浙江省杭州市西湖区文三路1号"));

        address = start(AddressActivity.class);
        // A new AddressActivity shows the saved street, so the stored address is loaded before
        // delete is tried.
        assertEquals("文三路1号", ((EditText) address.findViewById(R.id.et_A_street)).getText().toString());
        click(address, "删除");
        assertEquals("删除成功", toast());
        // Deleting removes the address key from the record altogether.
        assertFalse(m.has("address"));
    }
}
