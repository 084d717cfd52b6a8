/*
 * Exercises the account area under Robolectric against the tradeserver classes: the overview,
 * recharge by card, Alipay or bank remittance, withdrawal to new accounts, transfers, balance and
 * score history, and credit pages. Each test logs in a fresh member by name with a starting
 * balance. It reaches screens through account(), open and next, and after each action checks the
 * toast or screen text and the member JSON the server changes. Some tests seed state first, either
 * by post calls to server paths or by writing straight into the member JSON.
 */
package com.jaltenor.trade.assistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.ui.AddWithdrawAcctActivity2;
import com.jaltenor.trade.assistor.ui.BalanceHistoryActivity2;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.RechargeActivity2;
import com.jaltenor.trade.assistor.ui.ScoreHistoryActivity;
import com.jaltenor.trade.assistor.ui.TransferActivity;
import com.jaltenor.trade.assistor.ui.WebviewActivity;
import com.jaltenor.trade.assistor.ui.WithdrawActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import tradeserver.Messages;
import tradeserver.TradeServer;

/** Account overview, recharge, withdraw, transfer, balance history, credit pages and score history. */
public class MoneyTest extends JobTest {

    @Test
    public void accountOverview() throws Exception {
        JSONObject m = loggedIn("mon_over", 123.5);
        // Posting to the order's "cs" path flags it for customer service, which the overview
        // counts as one order needing contact.
        post("order/" + Messages.order(m, member("mon_over_seller", 0), "时空猎人 500万金币", 30).getInt("id") + "/cs", "id=7");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.bottom_navigation_bar_account);
        Activity account = next(home);
        assertTrue(account instanceof AccountOverviewActivity);
        String shown = texts(account);
        // The balance 123.5 is shown with two decimals, followed by two zero counters and the
        // flagged-order line.
        assertTrue(shown, shown.contains("mon_over\n￥123.50\n0\n0\n当前有 1 笔需要联系客服的订单"));
        // With no pending remittance, the notice about an unfinished bank transfer is absent.
        assertFalse(shown.contains("汇款尚未完成"));
        click(account, R.id.balanceLayout);
        assertTrue(texts(account).contains("时空猎人 500万金币"));
        assertTrue(open(account, R.id.rechargeButton) instanceof RechargeActivity2);
        assertTrue(open(account, R.id.withdrawButton) instanceof WithdrawActivity);
        assertTrue(open(account, R.id.transforButton) instanceof TransferActivity);
    }

    @Test
    public void rechargeWithPhoneCard() throws Exception {
        JSONObject m = loggedIn("mon_card", 20);
        Activity recharge = open(account(), R.id.rechargeButton);
        assertTrue(texts(recharge).contains("每张卡只能使用一次"));
        // A password without a card number is rejected before anything is sent to the server.
        type(recharge, R.id.et_R_inputPhonePw, "123456789012345678");
        click(recharge, R.id.bt_R_submit);
        assertEquals("请输入卡号", toast());
        type(recharge, R.id.et_R_inputPhoneCardNum, "13579246801357924");
        click(recharge, R.id.bt_R_submit);
        // The card adds 100, taking 20 to 120. The next screen shows the new balance.
        assertEquals("充值成功，100元已存入您的账户", toast());
        assertEquals(120, m.getDouble("availBalance"), 0);
        assertTrue(texts(next(recharge)).contains("￥120.00"));
        // Submitting the same card again is refused and the balance stays at 120, since each card
        // works once.
        click(recharge, R.id.bt_R_submit);
        assertEquals("该充值卡已被使用", toast());
        assertEquals(120, m.getDouble("availBalance"), 0);
    }

    @Test
    public void rechargeWithAlipayStaysUnpaid() throws Exception {
        JSONObject m = loggedIn("mon_alipay", 20);
        Activity recharge = open(account(), R.id.rechargeButton);
        click(recharge, R.id.TabRechargeAliPay);
        click(recharge, R.id.bt_Ali_Enter);
        assertEquals("请输入充值金额", toast());
        assertTrue(texts(recharge).contains("充值金额实时到账"));
        type(recharge, R.id.et_Ali_inputNum, "50");
        click(recharge, R.id.bt_Ali_Enter);
        // Waits for the payment flow to return; it reports unpaid and the balance is left at 20.
        waitFor(500);
        assertEquals("支付未完成", toast());
        assertEquals(20, m.getDouble("availBalance"), 0);
    }

    @Test
    public void rechargeByRemittanceThenCancel() throws Exception {
        JSONObject m = loggedIn("mon_remit", 0);
        Activity recharge = open(account(), R.id.rechargeButton);
        click(recharge, R.id.TabRechargeBank);
        // An amount of 0 is below the allowed range of 1 to 999999.
        type(recharge, R.id.rl_Ali_inputNum, "0");
        click(recharge, R.id.bt_Bank1_Enter);
        assertEquals("汇款金额最低1元，最多999999元", toast());
        type(recharge, R.id.rl_Ali_inputNum, "500");
        click(recharge, R.id.bt_Bank1_Enter);
        // Confirming the amount shows the bank and payee details to remit to.
        assertTrue(texts(recharge).contains("中国工商银行\n500\n中国工商银行\n中国工商银行北京海淀支行\n0200 0045 1902 0011 234\n北京交易助手网络科技有限公司"));
        click(recharge, R.id.bt_Bank2_finishPrompt);
        type(recharge, R.id.et_Bank3_inputNum, "500");
        click(recharge, R.id.tv_Bank3_remitTime);
        ((DatePicker) first(dialog(), DatePicker.class)).updateDate(2014, 0, 20);
        TimePicker time = (TimePicker) first(dialog(), TimePicker.class);
        time.setHour(9);
        time.setMinute(5);
        dialog(null, "确认");
        type(recharge, R.id.et_Bank3_remitName, "张三");
        click(recharge, R.id.bt_Bank3_SubmitPrompt);
        assertEquals("请及时联系充值客服确认到账", toast());
        // Submitting the slip sends the user to the recharge chat, session key "2".
        Intent chat = shadowOf(recharge).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("sessionKey"));
        JSONObject slip = m.getJSONObject("remit").getJSONObject("slip");
        assertEquals("500 网上银行转账 张三", slip.get("money") + " " + slip.get("type") + " " + slip.get("name"));
        assertEquals("2014-01-20 09:05:00", slip.getString("date"));

        Activity account = account();
        assertTrue(texts(account).contains("您有一笔银行汇款尚未完成，点击继续"));
        // The pending remittance shows a notice on the overview that opens its summary.
        Activity summary = open(account, R.id.remitNoticeLayout);
        assertTrue(texts(summary).contains("汇款金额：500\n汇款银行：中国工商银行\n汇款方式：网上银行转账"));
        click(summary, R.id.bt_bank1otherLayout_1_cancleRemit);
        // Cancelling needs the payment password; a wrong one leaves the remittance in place.
        dialog("wrong", "确认");
        assertEquals("支付密码错误", toast());
        dialog("pay123", "确认");
        assertEquals("汇款取消成功", toast());
        assertTrue(next(summary) instanceof HomeActivity);
        // A cancelled remittance removes "remit" from the member and returns home.
        assertFalse(m.has("remit"));
    }

    @Test
    public void withdrawToNewBankAccount() throws Exception {
        JSONObject m = loggedIn("mon_withdraw", 100);
        Activity withdraw = open(account(), R.id.withdrawButton);
        Activity add = open(withdraw, R.id.bt_WD_addAcount);
        assertTrue(add instanceof AddWithdrawAcctActivity2);
        type(add, R.id.et_AWA_bankId, "6222020200112233445");
        type(add, R.id.et_AWA_bankName, "张三");
        type(add, R.id.et_AWA_bankProvince, "北京");
        click(add, R.id.bt_AWA_next);
        // The account city is required; leaving it empty stops the next step.
        assertEquals("请选择账号开户地市", toast());
        type(add, R.id.et_AWA_bankCity, "北京");
        click(add, R.id.bt_AWA_next);
        assertEquals("添加提现用户成功", toast());
        withdraw = next(add);
        // The available amount is 100 minus the 3 in fees, shown with two decimals.
        assertTrue(texts(withdraw).contains("扣除手续费后，可用余额为：97.00 元。"));
        type(withdraw, R.id.rl_Bank3_inputNum, "40");
        click(withdraw, R.id.bt_WD2_NextStep);
        // 40 is below the 50 minimum.
        assertEquals("请输入50-50000元的正整数", toast());
        type(withdraw, R.id.rl_Bank3_inputNum, "60");
        click(withdraw, R.id.bt_WD2_NextStep);
        // 60 plus 2 bank fee plus 1 manual fee gives 63.
        assertTrue(texts(withdraw).contains("金额：60元\n\n手续费：2.0元(该部分为银行收取)+1.0元(人工费用)\n\n合计：63.0元\n\n卡号：6222020200112233445"));
        click(withdraw, R.id.bt_WD3_immediately);
        // A wrong password fails; the dialog is then cancelled and the withdrawal retried.
        dialog("wrong", "确认");
        assertEquals("提现失败", toast());
        dialog(null, "取消");
        click(withdraw, R.id.bt_WD3_immediately);
        dialog("pay123", "确认");
        assertEquals("提现成功", toast());
        assertTrue(next(withdraw) instanceof AccountOverviewActivity);
        // The whole 63 moves from available (100 − 63 = 37) to frozen.
        assertEquals(37, m.getDouble("availBalance"), 0);
        assertEquals(63, m.getDouble("unavailBalance"), 0);
    }

    @Test
    public void addAlipayAccountThenCancelWithdrawal() throws Exception {
        JSONObject m = loggedIn("mon_alipay_acct", 80);
        Activity add = open(open(account(), R.id.withdrawButton), R.id.bt_WD_addAcount);
        click(add, R.id.TabAlipayAddwithDrawBar);
        type(add, R.id.et_AWAA_aliId, "13912345678");
        type(add, R.id.et_AWAA_aliName, "张三");
        click(add, R.id.bt_AWAA_next);
        // A phone number is rejected as an account here, while the email below is accepted.
        assertEquals("支付宝账户格式不正确", toast());
        type(add, R.id.et_AWAA_aliId, "zhangsan@example.com");
        click(add, R.id.bt_AWAA_next);
        Activity withdraw = next(add);
        type(withdraw, R.id.rl_Bank3_inputNum, "50");
        click(withdraw, R.id.bt_WD2_NextStep);
        assertTrue(texts(withdraw).contains("元(该部分为支付宝收取)"));
        // The next step saves a withdrawal draft on the member. Reopening withdraw shows the draft
        // and hides the add-account button.
        assertTrue(m.has("withdrawDraft"));
        withdraw = open(account(), R.id.withdrawButton);
        assertTrue(texts(withdraw).contains("金额：50元"));
        assertFalse(withdraw.findViewById(R.id.bt_WD_addAcount).isShown());
        click(withdraw, R.id.bt_WD3_cancle);
        assertEquals("取消提现成功", toast());
        // Cancelling removes the draft without touching the balance.
        assertFalse(m.has("withdrawDraft"));
        withdraw = next(withdraw);
        // The new account is listed with its fees of 1 plus 1 per withdrawal.
        assertTrue(texts(withdraw).contains("支付宝 zhangsan@example.com\n手续费1元/笔，人工费1元/笔"));
        click(withdraw, R.id.iv_acountItmeDelete);
        assertEquals("删除成功", toast());
        assertEquals(0, m.getJSONArray("withdrawAccounts").length());
        assertEquals(80, m.getDouble("availBalance"), 0);
    }

    @Test
    public void transferToAnotherMember() throws Exception {
        JSONObject payee = member("mon_payee", 10);
        // substring(7) takes the last four digits of an 11-digit phone number.
        String phone = payee.getString("phoneNum");
        JSONObject m = loggedIn("mon_payer", 300);
        Activity transfer = open(account(), R.id.transforButton);
        assertTrue(texts(transfer).contains("每日转账上限2000元"));
        type(transfer, R.id.et_T1_payeeName, "mon_payee");
        type(transfer, R.id.et_T1_payeeNum, "0000");
        type(transfer, R.id.et_T1_monery, "1");
        click(transfer, R.id.bt_T1_next);
        // An amount of 1 is below the 2 to 2000 range; the wrong last four digits are caught on
        // the next try.
        assertEquals("转账金额为2-2000元", toast());
        type(transfer, R.id.et_T1_monery, "50");
        click(transfer, R.id.bt_T1_next);
        assertEquals("收款人不存在或手机号后4位不符", toast());
        type(transfer, R.id.et_T1_payeeNum, phone.substring(7));
        click(transfer, R.id.bt_T1_next);
        assertTrue(texts(transfer).contains("收款人昵称：mon_payee\n转账金额：50元"));
        // Back from the confirm step returns to the form with its fields kept, so only the amount
        // needs changing.
        transfer.onBackPressed();
        type(transfer, R.id.et_T1_monery, "80");
        click(transfer, R.id.bt_T1_next);
        assertTrue(texts(transfer).contains("收款人昵称：mon_payee\n转账金额：80元\n手机号码：139*******"));
        click(transfer, R.id.tv_T2_getCkNum);
        // The SMS code is read from the server's record for this phone number.
        type(transfer, R.id.et_T2_inputCkCode, TradeServer.lastSmsCode(m.getString("phoneNum"), "72"));
        type(transfer, R.id.et_T2_pw, "wrong");
        click(transfer, R.id.bt_T2_Submit);
        assertEquals("支付密码错误", toast());
        type(transfer, R.id.et_T2_pw, "pay123");
        click(transfer, R.id.bt_T2_Submit);
        assertEquals("成功转账80元，每日转帐上限2000元", toast());
        assertTrue(next(transfer) instanceof AccountOverviewActivity);
        // No fee applies: the payer goes 300 − 80 = 220 and the payee 10 + 80 = 90.
        assertEquals(220, m.getDouble("availBalance"), 0);
        assertEquals(90, payee.getDouble("availBalance"), 0);
    }

    @Test
    public void balanceHistory() throws Exception {
        loggedIn("mon_history", 0);
        // The whole history is set up through the server paths, with no screens involved.
        post("recharge/card", "cardNo=24680135792468013&cardPwd=246801357924680135&cardMoney=100");
        int id = post("account/addWithdrawAccount", "bankId=6&account=h@example.com&name=张三").getInt("withdrawId");
        post("account/toWithdraw", "money=50&withdrawId=" + id);
        post("account/withdraw", "pwd=pay123");
        Activity account = account();
        click(account, R.id.scoreLinearLayout);
        Activity history = next(account);
        assertTrue(history instanceof BalanceHistoryActivity2);
        String shown = texts(history);
        // Card 100, then a withdrawal of 50 plus 2 in fees, leaves 48 available and 52 frozen.
        // Each entry shows the running balance after it.
        assertTrue(shown, shown.contains("可用余额\n￥48.00\n冻结金额\n￥52.00\n提现到支付宝 h@example.com（含手续费） -52.00 元，余额 48.00 元\n"));
        assertTrue(shown.contains("充值卡充值 +100.00 元，余额 100.00 元"));
        assertTrue(shown.contains("提现处理中 +52.00 元，余额 52.00 元"));
    }

    @Test
    public void creditPages() throws Exception {
        // Credit points are written straight into the member JSON before the pages are opened.
        loggedIn("mon_credit", 0).put("buyerCreditPoint", 3).put("salerCreditPoint", 5);
        Activity account = account();
        click(account, R.id.buyerPointLinearLayout);
        WebviewActivity page = (WebviewActivity) next(account);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        // The buyer page's URL comes from the WebView's last load and is fetched to read its HTML.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("mon_credit的买家信用</h3><p>信用积分：3"));
        click(account, R.id.sellerPointLinearLayout);
        // The seller page's URL is read from the started intent's "url" extra instead.
        url = next(account).getIntent().getStringExtra("url");
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("卖家信用</h3><p>信用积分：5"));
    }

    @Test
    public void scoreHistory() throws Exception {
        // append seeds one entry into the member's scoreHistory array, creating the array if it is
        // absent.
        loggedIn("mon_score", 0).append("scoreHistory", new JSONObject().put("id", 1).put("createdDate", "2014-01-20 10:00").put("content", "购买商品 <b>+10</b> 积分"));
        ScoreHistoryActivity scores = start(ScoreHistoryActivity.class);
        // The entry's bold tags are not shown; its content is followed by its date.
        assertTrue(texts(scores).contains("购买商品 +10 积分\n2014-01-20 10:00"));
    }
}
