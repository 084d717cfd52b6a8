/*
 * Shows an Alipay top-up form inflated from alipay_recharge. On creation it requests a notice text
 * and an order id from the server, and the confirm button hands the typed amount and that order id
 * to AliPayUtil. initView runs before initData so the notice TextView exists when the response
 * arrives, and mOrderId is the state shared between the response callback and the click handler.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.AliPayUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import org.json.JSONObject;

/**
 * 支付宝充值view
 */
public class AliPayRechargeView extends LinearLayout {
    private Context mContext;
    private Button mAliEnter;
    private EditText mAliInput;
    private TextView mAliNotice;
    private View mRootView;
    private String mOrderId;

    public AliPayRechargeView(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
    }

    private void initData() {
        DetailModel<JSONObject> detailModel = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getToAliPayUri(), JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(detailModel, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject t) {
            }

            @Override
            public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                // Any code other than 200 only shows a toast and leaves both the notice and the
                // order id unset.
                if (resultCode != 200) {
                    Toast.makeText(mContext, "信息获取失败", Toast.LENGTH_SHORT).show();
                } else {
                    String notice = t.optString("notice", "");
                    // Missing fields fall back to empty strings through optString instead of
                    // throwing.
                    String orderId = t.optString("orderId", "");
                    setAliPayOrderId(orderId);
                    setNotice(notice); //设置提示信息
                }
            }
        });

    }

    private void initView() {
        mRootView = View.inflate(mContext, R.layout.alipay_recharge, this);
        mAliInput = (EditText) mRootView.findViewById(R.id.et_Ali_inputNum);
        mAliNotice = (TextView) mRootView.findViewById(R.id.tv_Ali_notice);
        mAliEnter = (Button) mRootView.findViewById(R.id.bt_Ali_Enter);
        mAliEnter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String monery = pay();
                // Payment starts only when pay returned an amount and a non-empty order id has
                // arrived from initData; otherwise the click ends here, with a toast only for an
                // empty amount.
                if (TextUtils.isNotEmpty(monery) && TextUtils.isNotEmpty(mOrderId)) {

                    // The amount is passed as the raw typed string; this view does no numeric
                    // parsing or range check.
                    AliPayUtil.getAliPayInstance(mContext, mOrderId).pay(monery, null,
                            false);
                }

            }

        });

    }

    private void setAliPayOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    /**
     * 获取输入的充值金额，为空时提示并返回null
     */
    private String pay() {
        // Reads the field as typed, without trimming, so a value of only spaces is returned as is.
        String monery = mAliInput.getText().toString();
        if (TextUtils.isEmpty(monery)) {
            Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return null;
        }
        return monery;
    }

    /**
     * 为提示信息赋值
     */
    private void setNotice(String notice) {
        mAliNotice.setText(notice);
    }
}
