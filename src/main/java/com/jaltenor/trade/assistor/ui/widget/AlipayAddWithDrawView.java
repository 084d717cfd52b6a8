/*
 * Collects an Alipay account and holder name, sends them to the add-withdraw-account endpoint, and
 * on success opens WithdrawActivity. The click handler checks, in order, that the account is
 * non-empty, that it matches isEmail and that the name is non-empty, stopping at the first failure
 * with a toast. The two flags given to the constructor are forwarded unchanged as intent extras
 * and also decide whether the response's withdrawId is used or -1 is sent.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.WithdrawActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 支付宝提现账号添加view
 */
public class AlipayAddWithDrawView extends LinearLayout {
    private Button mBtnext;
    private EditText mEtaliName;
    private EditText mEtaliId;
    private View mRootView;
    private Context mContext;
    private boolean hasWithdraw; //是否提现过
    private boolean hasTodayWithdraw; //今天是否提现过

    public AlipayAddWithDrawView(Context context, boolean hasWithdraw, boolean hasTodayWithdraw) {
        super(context);
        this.hasWithdraw = hasWithdraw;
        this.hasTodayWithdraw = hasTodayWithdraw;
        mContext = context;
        initView();
    }

    private void initView() {
        mRootView = View.inflate(mContext, R.layout.add_alipayuser_withdraw, this);
        mEtaliId = (EditText) mRootView.findViewById(R.id.et_AWAA_aliId);
        mEtaliName = (EditText) mRootView.findViewById(R.id.et_AWAA_aliName);
        mBtnext = (Button) mRootView.findViewById(R.id.bt_AWAA_next);
        mBtnext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = mEtaliId.getText().toString();
                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(mContext, "请输入支付宝账户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isEmail(id)) {
                    Toast.makeText(mContext, "支付宝账户格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = mEtaliName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "请输入支付宝姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Province and city are sent empty and the bank id is fixed for this Alipay form.
                addAccount(id, name, "", "", "6");
            }
        });
    }

    /**
     * 添加提现用户
     *
     * @param id   提现账户
     * @param name 提现姓名
     * @param p    省份
     * @param c    城市
     * @param bid  银行id
     */
    private void addAccount(String id, String name, String p, String c,
                            String bid) {
        // Builds the request params, with the token taken from the static JaltenorApp.token field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", JaltenorApp.token);
        params.put("account", id);
        params.put("name", name);
        params.put("province", p);
        params.put("city", c);
        params.put("bankId", bid);
        // Logs a copy of the params with the token entry removed, so the token value is not
        // written to the log.
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Logger.w("参数", logParams.toString());
        DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getaddWithdrawAccountUri(), JaltenorApp.get().getApiContext(), params);
        DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject t) {
            }

            @Override
            public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                // A non-200 code shows the server's message, or a default text when that message
                // is empty.
                if (resultCode != 200) {
                    if (TextUtils.isEmpty(resultMsg)) {
                        resultMsg = "添加提现用户失败";
                    }
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "添加提现用户成功", Toast.LENGTH_LONG).show();
                    // When either flag is true, the activity gets withdrawId -1 instead of the
                    // value from the response and a toast asks the user to retry tomorrow; the
                    // return skips the normal path below.
                    if (hasWithdraw || hasTodayWithdraw) { //有过提现记录了，或者今天提交过提现
                        Intent intent = new Intent(mContext, WithdrawActivity.class);
                        intent.putExtra("withdrawId", -1);
                        intent.putExtra("hasWithdraw", hasWithdraw);
                        intent.putExtra("hasTodayWithdraw", hasTodayWithdraw);
                        mContext.startActivity(intent);
                        Toast.makeText(mContext, "您今天已经提交过提现申请了，请明天再试吧", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // optInt falls back to -1 when the response has no withdrawId, the same value
                    // the branch above sends.
                    int withdrawId = t.optInt("withdrawId", -1);
                    Intent intent = new Intent(mContext, WithdrawActivity.class);
                    intent.putExtra("withdrawId", withdrawId);
                    intent.putExtra("hasWithdraw", hasWithdraw);
                    intent.putExtra("hasTodayWithdraw", hasTodayWithdraw);
                    mContext.startActivity(intent);
                }
            }


            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(mContext, "添加提现用户失败", Toast.LENGTH_LONG).show();
                // Shows this view's own failure toast before the base callback's error handling
                // runs.
                super.onError(throwable);
            }

        });
    }

    /***
     * 判断email格式是否正确
     */
    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

}
