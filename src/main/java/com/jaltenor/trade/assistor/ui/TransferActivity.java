/*
 * Runs a two-step transfer flow inside one activity. Step one collects the payee's nickname, the
 * last four digits of the payee's phone and an amount, checks them locally and asks the server to
 * verify the payee. On success, the step-two layout is inflated from a ViewStub and shown in place
 * of step one, where an SMS check code and the payment password are entered. Fields carry the
 * step-one values and the server-loaded phoneNum into both step-two requests. curPage tells the
 * back handling whether to leave the screen or return to step one.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.TransferResultTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转账界面
 */
public class TransferActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The safety title is shown while step two is visible, and the info title is shown on step
     * one.
     */
    private static final String TITLE_STYLE_TRANSFERSAFE = "转账安全验证";
    private static final String TITLE_STYLE_TRANSFERINFO = "转账信息";
    /**
     * This is 1 while the step-one form is visible and 2 after a successful payee check;
     * onBackPressed branches on it.
     */
    private int curPage = 1;
    private View rootView;
    private RelativeLayout rl_T1_step1, rl_T1_step2;
    private EditText et_T1_payeeName, et_T1_payeeNum, et_T1_monery;
    private TextView tv_T1_notice;
    private Button bt_T1_next;
    private Context mContext;

    /**
     * The stub holds the step-two layout until the first successful payee check, and step2RootView
     * keeps the inflated result for later passes.
     */
    private ViewStub vs_T1;
    private View step2RootView;
    private TextView tv_T2_Nickname, tv_T2_Money, tv_T2_PhoneNum;
    private Button tv_T2_getCkNum, bt_T2_Submit;
    private EditText et_T2_inputCkCode, et_T2_pw;

    /**
     * The payee, amount, check code and password are copied from the inputs on next or submit and
     * read later by setStep2Event and submitTransfer. phoneNum instead comes from the server
     * response in initData.
     */
    private String phoneNum, payeeName, payeeNum, trnsferMonery, payPw, checkCode;

    @Override
    protected View getMainView() {
        // The layout is built in getMainViewInOnCreateMethod instead, so this returns null.
        return null;
    }

    @Override
    protected View getMainViewInOnCreateMethod() {
        // mContext must be set before any listener below shows a Toast with it.
        mContext = this;
        rootView = View.inflate(mContext, R.layout.transfer_step1_activity, null);
        // initView must run before setEvent, because setEvent attaches a listener to the button
        // that initView looks up.
        initView();
        setEvent();
        return rootView;
    }

    private void initData() {
        // Loads the page data with no parameters; the listener fills in the notice and phoneNum
        // when the response arrives.
        final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getToTransferUri(), JaltenorApp.get().getApiContext(), null);
        model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onChanged() {
                try {
                    JSONObject js = (JSONObject) model.getData();
                    // A missing resultCode falls back to -1, so it counts as a failure like any
                    // other non-200 code.
                    if (js.optInt("resultCode", -1) != 200) {
                        Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_LONG).show();
                    } else {
                        tv_T1_notice.setText(TextUtils.ToDBC(js.optString("notice", "")));
                        // The empty-string default leaves step two showing no masked number and
                        // sends an empty phoneNum in the check-code request.
                        phoneNum = js.optString("phoneNum", "");
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a null body or a body of a
                    // different type, ends here and hides the loading bar.
                    setLoadingBarVisibility(View.GONE);
                    e.printStackTrace();
                    Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        // This runs from onResume, so the notice and phoneNum are reloaded each time the activity
        // returns to the foreground.
        model.startLoad();
    }

    private void setEvent() {
        bt_T1_next.setOnClickListener(this);
    }

    private void initView() {
        rl_T1_step1 = (RelativeLayout) rootView.findViewById(R.id.rl_T1_step1);
        et_T1_payeeName = (EditText) rootView.findViewById(R.id.et_T1_payeeName);
        et_T1_payeeNum = (EditText) rootView.findViewById(R.id.et_T1_payeeNum);
        et_T1_monery = (EditText) rootView.findViewById(R.id.et_T1_monery);
        tv_T1_notice = (TextView) rootView.findViewById(R.id.tv_T1_notice);
        bt_T1_next = (Button) rootView.findViewById(R.id.bt_T1_next);
        rl_T1_step2 = (RelativeLayout) rootView.findViewById(R.id.rl_T1_step2);

        // Only the stub is looked up here; the step-two views exist only after it is inflated.
        vs_T1 = (ViewStub) rootView.findViewById(R.id.vs_T1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        // The bar's back arrow goes through onBackPressed, so it follows the same curPage
        // branching as the hardware key.
        getNavigationBarWidget().setCustomStyle(TITLE_STYLE_TRANSFERINFO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initData();
    }

    @Override
    public void onBackPressed() {
        // On step one this starts the account overview without calling finish or the default back
        // handling. On step two it only swaps the layouts and restores the step-one title, keeping
        // the typed values. Any other curPage value does nothing.
        switch (curPage) {
        case 1:
            Intent intent = new Intent();
            intent.setClass(this, AccountOverviewActivity.class);
            startActivity(intent);
            break;

        case 2:
            rl_T1_step2.setVisibility(View.GONE);
            rl_T1_step1.setVisibility(View.VISIBLE);
            getNavigationBarWidget().setCustomStyle(TITLE_STYLE_TRANSFERINFO, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Resetting to 1 means the next back press leaves the screen.
            curPage = 1;
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_T1_next:
            // The keyboard is hidden before validation, whether or not validation passes.
            closeSoftKeyBoard();

            // Checks run in order: nickname, phone digits, then amount. The first failure shows a
            // toast and returns, so no request is sent and later fields are not copied.
            payeeName = et_T1_payeeName.getText().toString();
            if (TextUtils.isEmpty(payeeName)) {
                Toast.makeText(mContext, "请输入对方昵称", Toast.LENGTH_SHORT).show();
                return;
            }
            payeeNum = et_T1_payeeNum.getText().toString();
            if (TextUtils.isEmpty(payeeNum)) {
                Toast.makeText(mContext, "请输入对方后4位手机号", Toast.LENGTH_SHORT).show();
                return;
            } else {
                try {
                    // The string is parsed only to reject non-numeric text; the parsed value is
                    // discarded and payeeNum keeps the typed string. For example, "0123" passes
                    // and is sent as "0123".
                    Integer.parseInt(payeeNum);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "收款人手机号码后4位不合法", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (payeeNum.length() != 4) {
                    Toast.makeText(mContext, "收款人手机号码位数不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            trnsferMonery = et_T1_monery.getText().toString();
            if (TextUtils.isEmpty(trnsferMonery)) {
                Toast.makeText(mContext, "请输入转账金额", Toast.LENGTH_SHORT).show();
                return;
            } else {
                try {
                    // The accepted range is 2 to 2000 inclusive. "1.5" is rejected as too small,
                    // "2000" passes, "2000.01" is rejected, and "abc" goes to the
                    // NumberFormatException branch. The typed string, not the double, is what gets
                    // stored and sent.
                    double moneryf = Double.parseDouble(trnsferMonery);
                    if (moneryf < 2 || moneryf > 2000) {
                        Toast.makeText(mContext, "转账金额为2-2000元", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "转账金额不合法", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Only the nickname and the four digits go to the payee check; the amount is validated
            // only by the code above.
            DetailModelUtil.getData(UriHelper.getCheckTransferUri(payeeName, payeeNum), null,
                    new AbstractDataCallback<JSONObject>(null, mContext) {

                        // This is left empty; the step change is done in onSucess4JSONObject,
                        // which receives resultCode and resultMsg.
                        @Override
                        public void onSuccess(JSONObject t) {

                        }

                        @Override
                        public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                            if (resultCode == 200) {
                                rl_T1_step1.setVisibility(View.GONE);
                                rl_T1_step2.setVisibility(View.VISIBLE);

                                // The stub is inflated only on the first success, because a
                                // ViewStub cannot be inflated twice; later passes reuse
                                // step2RootView.
                                if (step2RootView == null) {
                                    step2RootView = vs_T1.inflate();
                                }
                                // The step-two views are rebound and their texts refreshed on
                                // every success, so a payee or amount changed after going back is
                                // shown correctly.
                                setStep2Event();
                                curPage = 2;
                                getNavigationBarWidget().setCustomStyle(TITLE_STYLE_TRANSFERSAFE, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBackPressed();
                                    }
                                });
                            } else {
                                // On any non-200 code the server's message is shown and the
                                // step-one form stays in place.
                                Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            break;

        case R.id.tv_T2_getCkNum:
            getCkNum();
            break;

        case R.id.bt_T2_Submit:
            // Both fields must be non-empty. The button is then disabled, so repeated taps cannot
            // send another transfer; submitTransfer's listener enables it again on failure.
            checkCode = et_T2_inputCkCode.getText().toString();
            if (TextUtils.isEmpty(checkCode)) {
                Toast.makeText(mContext, "请填写校验码", Toast.LENGTH_SHORT).show();
                return;
            }
            payPw = et_T2_pw.getText().toString();
            if (TextUtils.isEmpty(payPw)) {
                Toast.makeText(mContext, "请填写支付密码", Toast.LENGTH_SHORT).show();
                return;
            }
            bt_T2_Submit.setEnabled(false);
            submitTransfer(checkCode, payPw);
            break;

        default:
            break;
        }
    }

    /**
     * Builds the transfer request from the step-one values, phoneNum, the check code and the
     * password, and starts it through DetailModel. A 200 result shows the amount and opens the
     * account overview. Any other code, a load error or an exception while reading the result
     * shows a message and re-enables submit.
     */
    private void submitTransfer(String checkCode, String password) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("token", JaltenorApp.token);
        map.put("phoneNum", phoneNum);
        map.put("receiver", payeeName);
        map.put("receiverPhone", payeeNum);
        map.put("money", trnsferMonery);
        map.put("checkCode", checkCode);
        map.put("password", password);
        // only the parameter names are logged, never the token or password
        Logger.w("BaseActivity", "参数" + map.keySet().toString());

        final DetailModel<TransferResultTO> model = new DetailModel<TransferResultTO>(JaltenorApp.get()
                .getRequestQueue(), UriHelper.getTransferUri(), JaltenorApp.get().getApiContext(), map);
        model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
                Toast.makeText(mContext, "转账失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
                bt_T2_Submit.setEnabled(true);
            }

            @Override
            public void onChanged() {
                try {
                    TransferResultTO jb = (TransferResultTO) model.getData();
                    if (jb.resultCode != 200) {
                        Toast.makeText(mContext, jb.resultMsg, Toast.LENGTH_LONG).show();
                        bt_T2_Submit.setEnabled(true);
                    } else {
                        // The amount in the message is the string as the user typed it.
                        Toast.makeText(mContext, "成功转账" + trnsferMonery + "元，每日转帐上限2000元", Toast.LENGTH_LONG)
                                .show();
                        // This activity is not finished here, so it stays in the back stack.
                        Intent intent = new Intent(mContext, AccountOverviewActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingBarVisibility(View.GONE);
                    Toast.makeText(mContext, "转账失败", Toast.LENGTH_LONG).show();
                    bt_T2_Submit.setEnabled(true);
                }
            }
        });
        model.startLoad();
    }

    /**
     * Requests an SMS check code for phoneNum as loaded in initData. The button is then locked for
     * the countdown, whether or not the request succeeds.
     */
    private void getCkNum() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("phoneNum", phoneNum);
        map.put("token", JaltenorApp.token);
        map.put("type", String.valueOf(72));
        // only the parameter names are logged, never the token
        Logger.w("BaseActivity", "参数" + map.keySet().toString());

        final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getSendCheckCodeUri(), JaltenorApp.get().getApiContext(), map);
        model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
                Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }

            @Override
            public void onChanged() {
                try {
                    JSONObject js = (JSONObject) model.getData();
                    // optInt without a default yields 0 for a missing code, which is treated as
                    // failure. Success shows nothing; only failures are reported.
                    if (js.optInt("resultCode") != 200) {
                        Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    setLoadingBarVisibility(View.GONE);
                    Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        model.startLoad();

        // The button is disabled right after the request starts, so it cannot send another request
        // until onFinish.
        tv_T2_getCkNum.setEnabled(false);
        // 以120秒为倒计时，1.02秒间隔显示字串内容
        new CountDownTimer((long) (120 * 1000), 1020) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick shows the whole seconds left by integer division; for example, 119500
                // ms left shows 119.
                tv_T2_getCkNum.setTextSize(13);
                tv_T2_getCkNum.setText(millisUntilFinished / 1000 + "秒后可重发");
                tv_T2_getCkNum.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                tv_T2_getCkNum.setTextColor(Color.GRAY);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the normal size, text, colours and background are
                // restored and the button is enabled again.
                tv_T2_getCkNum.setTextSize(14);
                tv_T2_getCkNum.setText(R.string.getCheckNum);
                tv_T2_getCkNum.setEnabled(true);
                tv_T2_getCkNum.setBackgroundResource(R.drawable.select_btn_red_bottom);
                tv_T2_getCkNum.setTextColor(Color.WHITE);
            }
        }.start();
    }

    // 控件事件(Step2)
    private void setStep2Event() {
        // Looks up the step-two views in step2RootView, so it must run only after the stub is
        // inflated.
        tv_T2_Nickname = (TextView) step2RootView.findViewById(R.id.tv_T2_Nickname);
        tv_T2_Nickname.setText(getResources().getString(R.string.Nickname) + payeeName);
        tv_T2_Money = (TextView) step2RootView.findViewById(R.id.tv_T2_Money);
        tv_T2_Money.setText(getResources().getString(R.string.Monery) + trnsferMonery + "元");
        tv_T2_PhoneNum = (TextView) step2RootView.findViewById(R.id.tv_T2_PhoneNum);
        // A number shorter than 11 characters, including the empty default, shows nothing after
        // the label. An 11-character number keeps its first three and last characters with seven
        // asterisks between. A 12-character number keeps its last two, since substring(10) takes
        // everything from index 10.
        tv_T2_PhoneNum.setText(getResources().getString(R.string.phoneNumber)
                + (phoneNum != null && phoneNum.length() >= 11 ? phoneNum.substring(0, 3) + "*******"
                        + phoneNum.substring(10) : ""));
        tv_T2_getCkNum = (Button) step2RootView.findViewById(R.id.tv_T2_getCkNum);
        et_T2_inputCkCode = (EditText) step2RootView.findViewById(R.id.et_T2_inputCkCode);
        et_T2_pw = (EditText) step2RootView.findViewById(R.id.et_T2_pw);
        bt_T2_Submit = (Button) step2RootView.findViewById(R.id.bt_T2_Submit);

        // Both buttons share this activity's onClick, which dispatches on the view id.
        tv_T2_getCkNum.setOnClickListener(this);
        bt_T2_Submit.setOnClickListener(this);
    }
    
    private void closeSoftKeyBoard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so nothing is hidden.
		if(getCurrentFocus()!=null)
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
