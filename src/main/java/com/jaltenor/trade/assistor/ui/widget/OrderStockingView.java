/*
 * Inflates order_stocking_view_layout and sets up a collapsible stocking section for one order,
 * which is passed as an Object and cast to OrderTO. init runs initView to look up the child views,
 * then initData, which uses them, then setEvent. initData decides which parts are visible from the
 * seller flag, the numeric status id and the order type string. The events toggle the section,
 * accept or reject a stocking difference, and run the caller's Runnable from the contact button.
 * Accept sends accept=true at once, while reject first shows a confirmation dialog and sends
 * accept=false only when it is confirmed. A 200 reply opens OrderActivity for the order.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderStockingView extends LinearLayout {
    private Context mContext;
    private View mView;
    /**
     * Expected to be an OrderTO; initData and orderAcceptDifference cast it.
     */
    private Object mObject;
    // 子布局是否展开
    private boolean mDefalutFlag;
    private LinearLayout mLineViewLayout, mUpLineViewLayout, mQQViewLayout;
    private LinearLayout mDifferenceViewLayout, mChildViewLayout;
    private RelativeLayout mTitleViewLayout;
    private ImageView mImageView;
    private TextView mDescriptionView, mContactText;
    private Button mDescriptionBtnConfirm, mDescriptionBtnCancel, mContactIMButton;
    /**
     * Run by the contact button; the caller decides what contacting means.
     */
    private Runnable mRunnable;

    public OrderStockingView(Context context) {
        super(context);
        init(context);
    }

    public OrderStockingView(Context context, Object object, Runnable runnable) {
        super(context);
        mObject = object;
        mRunnable = runnable;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mDefalutFlag = true;
        mView = View.inflate(mContext, R.layout.order_stocking_view_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        mView.setLayoutParams(params);
        addView(mView);

        initView();
        initData();
        setEvent();
    }

    private void initView() {
        mLineViewLayout = (LinearLayout) mView.findViewById(R.id.child_line_layout);
        mUpLineViewLayout = (LinearLayout) mView.findViewById(R.id.child_up_line_layout);
        mQQViewLayout = (LinearLayout) mView.findViewById(R.id.child_qq_layout);
        mDifferenceViewLayout = (LinearLayout) mView.findViewById(R.id.description_difference_linearlayout);
        mTitleViewLayout = (RelativeLayout) mView.findViewById(R.id.view_tetx_title_linearlayout);
        mImageView = (ImageView) mView.findViewById(R.id.view_text_title_icon);
        mChildViewLayout = (LinearLayout) mView.findViewById(R.id.view_linearlayout);
        mDescriptionView = (TextView) mView.findViewById(R.id.view_description_difference_content);
        mDescriptionBtnConfirm = (Button) mView.findViewById(R.id.view_description_difference_confirm);
        mDescriptionBtnCancel = (Button) mView.findViewById(R.id.view_description_difference_cancel);

        mContactIMButton = (Button) mView.findViewById(R.id.contact_im);
        mContactText = (TextView) mView.findViewById(R.id.contact_qq);
    }

    /**
     * 数据处理
     */
    private void initData() {
        if (mObject != null) {
            OrderTO orderTo = (OrderTO) mObject;
            // The status id is compared as an int, while the order type is compared as the strings
            // "1", "2" and "3".
            int orderStatus = Integer.parseInt(orderTo.orderStatus.id);
            String orderType = orderTo.orderType;
            boolean isSeller = orderTo.isSeller;

            // For sellers with status 1, 6 or 7, this branch hides the QQ section and returns
            // early, so none of the type-based settings below apply to them.
            if (isSeller) {
                // 卖家
                if (1 == orderStatus || 6 == orderStatus || 7 == orderStatus) {
                    mQQViewLayout.setVisibility(View.GONE);
                    // 没有客服人员，隐藏上方线和联系按钮
                    if (!orderTo.hasCsAdmin) {
                        mUpLineViewLayout.setVisibility(View.GONE);
                        mContactIMButton.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // Sellers with status 6 have already returned, so only buyers reach this point with
            // status 6. For them, a type "1" order reveals the difference panel.
            if (6 == orderStatus && orderType.equals("1")) {
                // 差异备货显示差异部分
                mDifferenceViewLayout.setVisibility(View.VISIBLE);
            }
            // orderType must not be null here, because equals is called on it. Type "1" shows
            // differenceDesc in the description and hides the QQ section.
            if (orderType.equals("1")) {
                mDescriptionView.setText(orderTo.differenceDesc);
                mQQViewLayout.setVisibility(View.GONE);
            } else if (orderType.equals("2")) {
                mQQViewLayout.setVisibility(View.GONE);
                mUpLineViewLayout.setVisibility(View.GONE);
                mContactIMButton.setText("联系交易员备货");
                if (4 == orderStatus || 5 == orderStatus) {
                    // 隐藏联系按钮
                    mContactIMButton.setVisibility(View.GONE);
                }
            } else if (orderType.equals("3")) {
                mLineViewLayout.setVisibility(View.GONE);
                String qqText = orderTo.notice;
                if (TextUtils.isEmpty(qqText)) {
                    qqText = "请联系QQ:123456789为您备货";
                }
                mContactText.setText(qqText);
                if (5 == orderStatus) {
                    // 隐藏联系QQ文字
                    mContactText.setVisibility(View.GONE);
                }
            }
        }

    }

    private void setEvent() {
        mTitleViewLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When expanded, a tap collapses the section and shows the down icon; when
                // collapsed, a tap expands it and shows the up icon.
                if (mDefalutFlag) {
                    mDefalutFlag = false;
                    mImageView.setBackgroundResource(R.drawable.order_difference_down);
                    mChildViewLayout.setVisibility(View.GONE);
                } else {
                    mDefalutFlag = true;
                    mImageView.setBackgroundResource(R.drawable.order_difference_up);
                    mChildViewLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mDescriptionBtnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepting the difference needs no confirmation.
                orderAcceptDifference("true");
            }
        });

        mDescriptionBtnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejecting first shows a confirmation dialog, and only a click inside that dialog
                // sends "false".
                OrderDifferenceConfirmLayout info = new OrderDifferenceConfirmLayout(mContext);
                DialogHelper.showOrderDifferenceDialog(info, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        orderAcceptDifference("false");
                    }
                });

            }
        });

        mContactIMButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRunnable.run();
            }
        });
    }

    /**
     * 差异备货接受
     * 
     * @param acceptState
     *            true接受false拒绝
     */
    private void orderAcceptDifference(String acceptState) {
        // Sends the session token and the accept flag as request parameters, with the order id
        // turned into a string for the URI.
        final OrderTO orderTo = (OrderTO) mObject;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", JaltenorApp.token);
        requestParams.put("accept", acceptState);
        DetailModel<JSONObject> differenceAccept = new DetailModel<JSONObject>(
                (((JaltenorApp) JaltenorApp.get()).getRequestQueue()),
                UriHelper.getOrderAcceptDifferenceUri(orderTo.orderId + ""), JaltenorApp.get().getApiContext(),
                requestParams);
        DetailModelUtil.getData(differenceAccept, new AbstractDataCallback<JSONObject>(null, mContext) {

            @Override
            public void onSuccess(JSONObject t) {

            }

            @Override
            public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                // On success it opens OrderActivity with the order id as a string extra under
                // KEY_ITEM_TO_ORDER_ID.
                if (resultCode == 200) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderActivity.class);
                    intent.putExtra("KEY_ITEM_TO_ORDER_ID", "" + orderTo.orderId);
                    mContext.startActivity(intent);
                } else {
                    // Shows the server's message, or a fixed fallback text when that message is
                    // empty.
                    String failMsg = TextUtils.isEmpty(resultMsg) ? "验证失败" : resultMsg;
                    Toast.makeText(mContext, failMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
