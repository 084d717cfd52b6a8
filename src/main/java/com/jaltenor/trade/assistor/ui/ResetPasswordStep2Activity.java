/*
 * Second step of a password reset, reached with the phone number in the "phoneNum" extra. A send
 * button requests a check code for that number, and a success starts a 120-second countdown that
 * keeps the button disabled and shows the seconds left. The submit button checks the check code
 * first and then the new password, and only when both pass does findPassword post them. A success
 * there opens the login screen, and any other result shows the server's message. onResume starts a
 * countdown again from TimerManager.timeml4Type80 when that value is non-zero, and isFirstEnable
 * makes sure the disabled styling is applied only once per countdown.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重设密码第二步
 *
 */
public class ResetPasswordStep2Activity extends BaseActivity {

    private Context mContext;
    private View mRootView;
    private EditText mEtResetPwNewInput;
    private SlipButton mSlipswitchResetPw;
    private EditText mEtResetPwCkCode;
    private TextView mTvResetPwCurNum;
    private Button mBtResetPwCkCode;
    private Button mBtResetPwNewSumbit;

    /**
     * Taken from the launching intent in getMainViewInOnCreateMethod and used both for the code
     * request and for the reset request.
     */
    private String phoneNum;// 手机号码
    /**
     * 第一次按发送按钮后获得是否可用
     */
    protected boolean isFirstEnable = true;

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mRootView = View.inflate(mContext, R.layout.reset_password_step2_activity, null);
        // Must be read before initView, which appends it to the label and checks it in the send
        // listener.
        phoneNum = getIntent().getStringExtra("phoneNum");
        initView();
        return mRootView;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 当前绑定手机号
        mTvResetPwCurNum = (TextView) mRootView.findViewById(R.id.tvResetPwCurNum);
        // Appends the number to the label text the layout already holds, rather than replacing it.
        mTvResetPwCurNum.setText(mTvResetPwCurNum.getText() + phoneNum);
        // 发送按钮
        mBtResetPwCkCode = (Button) mRootView.findViewById(R.id.btResetPwCkCode);
        mBtResetPwNewSumbit = (Button) mRootView.findViewById(R.id.btResetPwNewSumbit);
        mEtResetPwCkCode = (EditText) mRootView.findViewById(R.id.etResetPwCkCode);
        // 发送校验码
        mBtResetPwCkCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no phone number the click does nothing: no request is made and no countdown
                // starts.
                if (TextUtils.isNotEmpty(phoneNum)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", JaltenorApp.token);
                    params.put("type", "80");
                    params.put("phoneNum", phoneNum);
                    DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params,
                            new AbstractDataCallback<JSONObject>(null, mContext) {

                                @Override
                                public void onSuccess(JSONObject result) {}

                                @Override
                                public void onSucess4JSONObject(JSONObject result, int resultCode,
                                        String resultMsg) {
                                    // The countdown starts only on result code 200, so a failed
                                    // request leaves the button enabled for another try.
                                    if (resultCode == 200) {
                                        countDown();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    throwable.printStackTrace();
                                }
                            });
                }
            }
        });

        // 输入新密码
        mEtResetPwNewInput = (EditText) mRootView.findViewById(R.id.etResetPwNewInput);
        // 新密码可见按钮
        mSlipswitchResetPw = (SlipButton) mRootView.findViewById(R.id.slipswitchResetPw);
        mSlipswitchResetPw.SetOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                // A true state shows the password as plain text, and false masks it again.
                if (CheckState) {
                    mEtResetPwNewInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mEtResetPwNewInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Puts the caret back at the end of the text after the transformation changes;
                // empty or non-Spannable text is left as it is.
                CharSequence text = mEtResetPwNewInput.getText();
                if (text instanceof Spannable) {
                    if (text.length() > 0) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        });
        // 提交按钮
        mBtResetPwNewSumbit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check code is validated first, and the password only if it passed, so at
                // most one error toast shows per click.
                String inputCheckCode = checkCheckCode();
                if (!TextUtils.isEmpty(inputCheckCode)) {
                	String pwd = checkNewPw();
                	if (!TextUtils.isEmpty(pwd)) {
                		findPassword(pwd, phoneNum, inputCheckCode);
                    }
                }
            }

        });
    }

    /**
     * 发送数据
     * @param pwd
     * @param phoneNum
     * @param checkCode
     */
    public void findPassword(String pwd, String phoneNum, String checkCode){
    	// All three values come from the caller; the submit listener passes them only after both
    	// checks returned non-empty strings.
    	Map<String, String> parms = new HashMap<String, String>();
        // The token here comes from UriHelper.getToken(), while the send-code request uses
        // JaltenorApp.token.
        parms.put("token", UriHelper.getToken());
        parms.put("pwd",pwd);
        parms.put("phoneNum",phoneNum);
        parms.put("checkCode",checkCode);
        // 网络请求
        DetailModelUtil.getData(UriHelper.getFindPasswordUri(), parms,
                new AbstractDataCallback<JSONObject>(null, mContext) {

                    @Override
                    public void onSuccess(JSONObject result) {
                    }
                    @Override
                    public void onSucess4JSONObject(JSONObject result, int resultCode,
                    		String resultMsg) {
                    	// On 200 the activity finishes after opening LoginActivity3, so back does
                    	// not return here; otherwise the server's resultMsg is shown and the form
                    	// stays.
                    	if (resultCode == 200) {
                    	    Toast.makeText(mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext,LoginActivity3.class);
                            startActivity(intent);
                            finish();
                    	}else{
                    	    Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
                    	}
                    }
                    
                });
    }
    
    /**
     * 检查新密码
     *
     * @return
     */
    protected String checkNewPw() {
        // Returns null after a toast if the text is empty or shorter than 4 characters; for
        // example "abc" (length 3) fails and "abcd" is returned.
        String newPw = mEtResetPwNewInput.getText().toString();
        if (TextUtils.isEmpty(newPw)) {
            Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
            newPw = null;
        } else if (newPw.length() < 4) {
            Toast.makeText(mContext, "新密码应超过4位", Toast.LENGTH_SHORT).show();
            newPw = null;
        }
        return newPw;
    }

    /**
     * 检查校验码
     *
     * @return
     */
    private String checkCheckCode() {
        // Any non-empty text passes; only the empty case gives a toast and null.
        String ckCode = mEtResetPwCkCode.getText().toString();
        if (TextUtils.isEmpty(ckCode)) {
            Toast.makeText(mContext, "校验码不能为空", Toast.LENGTH_SHORT).show();
            ckCode = null;
        }
        return ckCode;
    }

    /**
     * Disables the send button at once, before the first tick, so it cannot be pressed twice while
     * the countdown starts.
     */
    private void countDown() {
        // 设置不可点击
        mBtResetPwCkCode.setEnabled(false);
        // 起时间
        TimerManager.getTimer4Type80().start();
        // Runs 120000 ms with ticks every 1020 ms. The label uses integer division, so 119500 ms
        // left shows "119秒后可重发".
        new CountDownTimer(120 * 1000, 1020) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick applies the grey disabled style and clears the flag, so later
                // ticks update only the text.
                if (isFirstEnable) {
                    mBtResetPwCkCode.setEnabled(false);
                    mBtResetPwCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                    mBtResetPwCkCode.setTextColor(Color.GRAY);
                    isFirstEnable = false;
                }
                mBtResetPwCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }

            @Override
            public void onFinish() {
                // Resets the flag so the next countdown applies the disabled style again, then
                // restores the button's enabled look and label.
                isFirstEnable = true;
                mBtResetPwCkCode.setTextSize(14);
                mBtResetPwCkCode.setText(R.string.getCheckNum);
                mBtResetPwCkCode.setEnabled(true);
                mBtResetPwCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
                mBtResetPwCkCode.setTextColor(Color.WHITE);
            }
        }.start();
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("重置密码", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // A zero value means there is no remaining time to restore, so the button keeps its normal
        // state.
        if (TimerManager.timeml4Type80 == 0) {
            return;
        }
        // Counts down the remaining TimerManager.timeml4Type80 milliseconds, so reopening this
        // screen keeps the send button locked with the time that is left.
        new CountDownTimer(TimerManager.timeml4Type80, 1020) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isFirstEnable) {
                    mBtResetPwCkCode.setEnabled(false);
                    // Unlike countDown, this path also sets the text size to 13, which onFinish
                    // puts back to 14.
                    mBtResetPwCkCode.setTextSize(13);
                    mBtResetPwCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                    mBtResetPwCkCode.setTextColor(Color.GRAY);
                    isFirstEnable = false;
                }
                mBtResetPwCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }

            @Override
            public void onFinish() {
                isFirstEnable = true;
                mBtResetPwCkCode.setTextSize(14);
                mBtResetPwCkCode.setText(R.string.getCheckNum);
                mBtResetPwCkCode.setEnabled(true);
                mBtResetPwCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
                mBtResetPwCkCode.setTextColor(Color.WHITE);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity instead of returning to the previous screen.
        Intent intent = new Intent();
        intent.setClass(mContext, HomeActivity.class);
        startActivity(intent);
    }
}
