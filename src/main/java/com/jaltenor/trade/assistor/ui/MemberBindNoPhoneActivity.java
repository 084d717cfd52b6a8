/*
 * Binds a phone number to the logged-in account in two steps. The code button checks the typed
 * number and asks the server to send a check code with the session token; on result code 200 it
 * locks itself for a 120-second countdown. The submit button sends the token and the entered code.
 * On result code 200 it opens MemberInfoActivity and finishes; otherwise it shows the server's
 * message. When TimerManager.timeml4Type70 is nonzero, onResume starts a fresh countdown of that
 * length. isFirstEnable makes each countdown restyle the button only on its first tick. Back goes
 * to MemberInfoActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.BindResultTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberBindNoPhoneActivity extends BaseActivity {
    private Context mContext;
    private View mRootview;
    private EditText mEtNoPhoneInput;
    private EditText mEtNoPhoneInputCkCode;
    private Button mBtNoPhoneInputCkCode;
    private Button btNophoneNext;
    /**
     * Stays true until a countdown's first tick greys the button; onFinish sets it back to true so
     * the next countdown restyles the button again.
     */
    protected boolean isFirstEnable = true;

    @Override
    protected View getMainViewInOnCreateMethod() {
        mContext = MemberBindNoPhoneActivity.this;
        mRootview = View.inflate(mContext, R.layout.bind_phone_new_activity, null);
        //初始化视图
        initView();
        return mRootview;
    }

    /**
     * @Description: 初始化View
     */
    private void initView() {
        mEtNoPhoneInput = (EditText) mRootview.findViewById(R.id.etNewBindPhoneInputNum);
        mEtNoPhoneInputCkCode = (EditText) mRootview.findViewById(R.id.etNewBindPhoneinputCkCode);
        mBtNoPhoneInputCkCode = (Button) mRootview.findViewById(R.id.btNewBindphoneCkNum);
        btNophoneNext = (Button) mRootview.findViewById(R.id.btNewBindSubmit);
        mBtNoPhoneInputCkCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String inputNum = checkInputNum();
                // checkInputNum shows its own toast and returns null for an empty or short number,
                // so no request is sent then.
                if (TextUtils.isNotEmpty(inputNum)) {
                    Map<String, String> p = new HashMap<String, String>();
                    p.put("token", JaltenorApp.token);
                    p.put("type", "71");
                    p.put("phoneNum", inputNum);
                    DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), p, new AbstractDataCallback<JSONObject>(null, mContext) {
                        @Override
                        public void onSuccess(JSONObject json) {
                        }

                        // Only this result-code callback drives the countdown; onSuccess does
                        // nothing.
                        @Override
                        public void onSucess4JSONObject(JSONObject json, int resultCode, String resultMsg) {
                            //验证码发送成功，变化按钮状态
                            //120秒不可点击,后可点击
                            if (resultCode == 200) {
                                countDown();
                            }
                        }
                    });
                }
            }
        });

        btNophoneNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCheckCode = checkCheckCode();
                // An empty or null code stops here with a toast, and nothing is sent.
                if (TextUtils.isEmpty(inputCheckCode)) {
                    Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> p = new HashMap<String, String>();
                    p.put("token", JaltenorApp.token);
                    p.put("checkCode", inputCheckCode);
                    //发送验证码，返回结果
                    //成功则返回绑定手机结果数据
                    DetailModelUtil.getData(UriHelper.getBindPhoneUri(), p, new AbstractDataCallback<BindResultTO>(null, mContext) {
                        @Override
                        public void onSuccess(BindResultTO result) {
                            // Any result code other than 200 keeps the user on this screen and
                            // shows the server's resultMsg.
                            if (result.resultCode == 200) {
                                Intent intent = new Intent(mContext, MemberInfoActivity.class);
                                startActivity(intent);
                                // finish removes this screen, so back from MemberInfoActivity does
                                // not return to the bind form.
                                finish();
                            } else {
                                Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @return String
     * @方法说明：检查验证码，并返回当前设定的验证码
     */
    private String checkCheckCode() {
        // Returns null, not the empty string, for an empty field, and shows a toast as it does so.
        String input = mEtNoPhoneInputCkCode.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            input = null;
        }
        return input;
    }

    /**
     * @Description: 验证码等待时间按钮闪动
     */
    private void countDown() {
        // The button is disabled at once rather than on the first tick, so a quick second tap
        // cannot request another code.
        mBtNoPhoneInputCkCode.setEnabled(false);
        // Starts the shared type-70 timer from TimerManager alongside the local countdown below.
        TimerManager.getTimer4Type70().start();
        // Runs for 120000 ms with a tick about every 1.02 s; the label shows whole seconds left by
        // integer division, so 119500 ms shows 119.
        new CountDownTimer(120000L, 1020) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isFirstEnable) {
                    mBtNoPhoneInputCkCode.setEnabled(false);
                    mBtNoPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                    mBtNoPhoneInputCkCode.setTextColor(Color.GRAY);
                    isFirstEnable = false;
                }
                mBtNoPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }

            @Override
            public void onFinish() {
                isFirstEnable = true;
                // Restores text size 14, the red background and white text, and re-enables the
                // button for another request.
                mBtNoPhoneInputCkCode.setTextSize(14);
                mBtNoPhoneInputCkCode.setText(R.string.getCheckNum);
                mBtNoPhoneInputCkCode.setEnabled(true);
                mBtNoPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
                mBtNoPhoneInputCkCode.setTextColor(Color.WHITE);
            }
        }.start();
    }

    /**
     * 判断手机号码是否合法
     */
    private String checkInputNum() {
        String input = mEtNoPhoneInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            input = null;
        } else if (input.length() < 11) {
            Toast.makeText(mContext, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
            input = null;
        }
        return input;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("设置手机", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A nonzero stored time starts a countdown of that many milliseconds, so on returning to
        // the screen the resend button stays locked for the remaining time.
        if (TimerManager.timeml4Type70 != 0L) {
            new CountDownTimer(TimerManager.timeml4Type70, 1020) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isFirstEnable) {
                        mBtNoPhoneInputCkCode.setEnabled(false);
                        // Unlike the countdown in countDown, this one also shrinks the text to 13
                        // on its first tick.
                        mBtNoPhoneInputCkCode.setTextSize(13);
                        mBtNoPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                        mBtNoPhoneInputCkCode.setTextColor(Color.GRAY);
                        isFirstEnable = false;
                    }
                    mBtNoPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
                }

                @Override
                public void onFinish() {
                    isFirstEnable = true;
                    mBtNoPhoneInputCkCode.setTextSize(14);
                    mBtNoPhoneInputCkCode.setText(R.string.getCheckNum);
                    mBtNoPhoneInputCkCode.setEnabled(true);
                    mBtNoPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
                    mBtNoPhoneInputCkCode.setTextColor(Color.WHITE);
                }
            }.start();
        }

    }

    @Override
    public void onBackPressed() {
        //这个是没有手机绑定，backpress 是不能返回home
        Intent intent = new Intent(mContext, MemberInfoActivity.class);
        // Neither super nor finish is called, so this screen stays below MemberInfoActivity.
        startActivity(intent);
    }
}
