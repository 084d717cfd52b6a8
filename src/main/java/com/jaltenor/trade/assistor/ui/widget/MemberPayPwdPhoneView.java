/*
 * Shows the bound phone number and lets the user change the payment password with an SMS code. The
 * code button posts the token and type "74" to the send-check-code endpoint, and a 200 result
 * starts a resend countdown. The confirm button first runs check(), then posts the token, new
 * password and code, and either opens MemberInfoActivity or toasts the server message. Both
 * countdown timers share isFirstEnable. When TimerManager.timeml4Type74 is nonzero, the view
 * resumes a countdown of that length on construction.
 */
package com.jaltenor.trade.assistor.ui.widget;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MemberInfoActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * Description: 修改支付密码-手机绑定验证部分布局
 * 
 */
public class MemberPayPwdPhoneView extends LinearLayout {

    private Context mContext;
    private View mRootview;
    private TextView mTvCurNum;// 当前手机号码
    private EditText mEtCkCode;// 短信验证码
    /**
     * Switch that toggles whether the new password field shows plain text or masked text.
     */
    private SlipButton mSlipswitchOldPw;
    private Button mBtCkCode;// 重发验证码
    private EditText mEtMemberPhonePw;// 新密码
    private Button mBtEnter;// 确定

    /**
     * Phone number shown as-is in mTvCurNum; it is never sent to the server by this view.
     */
    private String mSafeNum;

    /**
     * mSafeNum must be set before initView(), because initView writes it into the text view
     * straight away.
     */
    public MemberPayPwdPhoneView(Context context, String safeNum) {
        super(context);
        mContext = context;
        mSafeNum = safeNum;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout directly to this LinearLayout.
        mRootview = View.inflate(mContext, R.layout.member_paypwd_phone, this);
        mTvCurNum = (TextView) mRootview.findViewById(R.id.tvMemberPhonePwCurNum);
        mTvCurNum.setText(mSafeNum);

        mEtCkCode = (EditText) mRootview.findViewById(R.id.etMemberPhonePwCkCode);

        mSlipswitchOldPw = (SlipButton) mRootview.findViewById(R.id.slipswitchPw);
        // The listener reads mEtMemberPhonePw only when it fires; that field is assigned further
        // down in initView, so a change event fired before then would hit null.
        mSlipswitchOldPw.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // true shows the password in plain text; false masks it.
                if (CheckState) {
                    mEtMemberPhonePw.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mEtMemberPhonePw.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }

                // 更改密码文本框的显示 光标后置
                CharSequence text = mEtMemberPhonePw.getText();
                // Changing the transformation method can move the caret, so it is put back at the
                // end; an empty field is skipped.
                if (text instanceof Spannable) {
                    if (text.length() > 0) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        });

        mBtCkCode = (Button) mRootview.findViewById(R.id.btMemberPhonePwCkCode);

        mEtMemberPhonePw = (EditText) mRootview.findViewById(R.id.etMemberPhonePw);

        mBtEnter = (Button) mRootview.findViewById(R.id.btMemberPhonePwEnter);
        mBtCkCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> p = new HashMap<String, String>();
                p.put("token", JaltenorApp.token);
                // Type "74" selects the code kind; the same number keys TimerManager.timeml4Type74
                // and getTimer4Type74().
                p.put("type", "74");
                DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), p,
                        new AbstractDataCallback<JSONObject>(null, mContext) {
                            @Override
                            public void onSuccess(JSONObject t) {
                            }

                            @Override
                            public void onSucess4JSONObject(JSONObject t, int resultCode,
                                    String resultMsg) {
                                // Only a 200 result code starts the countdown; any other result
                                // leaves the button enabled with no message.
                                if (resultCode == 200) {
                                    countDown();
                                }
                            }
                        });
            }
        });

        mBtEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless check() passes; check() shows its own toast on failure.
                if (check()) {
                    Map<String, String> p = new HashMap<String, String>();
                    p.put("token", JaltenorApp.token);
                    p.put("pwd", mEtMemberPhonePw.getText().toString());
                    p.put("checkCode", mEtCkCode.getText().toString());
                    DetailModelUtil.getData(UriHelper.getSetPayPwdByPhoneNumUri(), p,
                            new AbstractDataCallback<JSONObject>(null, mContext) {
                                @Override
                                public void onSuccess(JSONObject t) {
                                }

                                @Override
                                public void onSucess4JSONObject(JSONObject t, int resultCode,
                                        String resultMsg) {
                                    // On success a new MemberInfoActivity is started from
                                    // mContext; this view does not finish its own screen.
                                    if (resultCode == 200) {
                                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(mContext, MemberInfoActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                }
            }

        });

        // Resumes a countdown left over from an earlier instance, so reopening the screen keeps
        // the button locked for the time that remains.
        if (TimerManager.timeml4Type74 != 0) {
            // Ticks are 1020 ms apart. The label is millisUntilFinished / 1000 with integer
            // division, so 59980 ms shows "59秒后可重发".
            new CountDownTimer(TimerManager.timeml4Type74, 1020L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Applies the disabled look once per countdown rather than on every tick.
                    if (isFirstEnable) {
                        mBtCkCode.setEnabled(false);
                        mBtCkCode.setTextSize(13);
                        mBtCkCode
                                .setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                        mBtCkCode.setTextColor(Color.GRAY);
                        isFirstEnable = false;
                    }
                    mBtCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
                }

                @Override
                public void onFinish() {
                    // Resetting the flag lets the next countdown apply the disabled look again.
                    isFirstEnable = true;
                    mBtCkCode.setTextSize(14);
                    mBtCkCode.setText(R.string.getCheckNum);
                    mBtCkCode.setEnabled(true);
                    mBtCkCode
                            .setBackgroundResource(R.drawable.select_btn_red_bottom);
                    mBtCkCode.setTextColor(Color.WHITE);
                }
            }.start();
        }
    }

    /**
     * Shared by both timers: true means the next tick must apply the disabled style; onFinish sets
     * it back to true.
     */
    protected boolean isFirstEnable = true;

    /**
     * 验证码获取,在120秒之内，每隔约1s更新一次
     */
    private void countDown() {
        // Disabling at once keeps a second tap from sending another request before the first tick
        // arrives.
        mBtCkCode.setEnabled(false);
        // Starts the shared timer so that a later instance of this view can resume the remaining
        // time.
        TimerManager.getTimer4Type74().start();
        // Runs 120000 ms, so the first label reads about "119秒后可重发". Unlike the resume path, it
        // does not change the text size on the first tick.
        new CountDownTimer(120000L, 1020L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isFirstEnable) {
                    mBtCkCode.setEnabled(false);
                    mBtCkCode
                            .setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
                    mBtCkCode.setTextColor(Color.GRAY);
                    isFirstEnable = false;
                }
                mBtCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
            }

            @Override
            public void onFinish() {
                isFirstEnable = true;
                mBtCkCode.setTextSize(14);
                mBtCkCode.setText(R.string.getCheckNum);
                mBtCkCode.setEnabled(true);
                mBtCkCode
                        .setBackgroundResource(R.drawable.select_btn_red_bottom);
                mBtCkCode.setTextColor(Color.WHITE);
            }
        }.start();
    }

    /**
     * Checks in this order: code present, password present, password length. It returns false at
     * the first failure, after a short toast.
     */
    protected boolean check() {
        String ckCode = mEtCkCode.getText().toString();
        if (TextUtils.isEmpty(ckCode)) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        String newPw = mEtMemberPhonePw.getText().toString();

        if (TextUtils.isEmpty(newPw)) {
            Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Length counts chars, so "123" is rejected and "1234" passes; there is no upper limit or
        // character rule.
        if (newPw.length() < 4) {
            Toast.makeText(mContext, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
