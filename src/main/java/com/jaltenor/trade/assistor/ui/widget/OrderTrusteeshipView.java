/*
 * Inflates order_trusteeship_view_layout for an order passed as an Object and cast to OrderTO. For
 * sellers it hides the online-support contact section. For buyers it replaces the prompt with the
 * order's notice, rendered from HTML, when that notice is non-empty. The contact button runs the
 * Runnable supplied by the caller.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.util.TextUtils;

public class OrderTrusteeshipView extends LinearLayout {
	private Context mContext;
	private View mView;
	private Object mObject;
	private TextView mExtractPrompt;
	private LinearLayout mLayout;
	private Button mContactOnlineIM;
	private Runnable mRunnable;

	public OrderTrusteeshipView(Context context) {
		super(context);
		init(context);
	}

	public OrderTrusteeshipView(Context context, Object object, Runnable runnable) {
		super(context);
		mObject = object;
		mRunnable = runnable;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.order_trusteeship_view_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mView.setLayoutParams(params);
		addView(mView);

		initView();
		initDate();
		setEvent();
	}

	private void initView() {
		mLayout = (LinearLayout) mView.findViewById(R.id.contact_online_im_layout);
		mExtractPrompt = (TextView) mView.findViewById(R.id.contact_online_im_prompt);
		mContactOnlineIM = (Button) mView.findViewById(R.id.contact_online_im);
	}

	/**
	 * 数据处理
	 */
	private void initDate() {
		if (mObject != null) {
            OrderTO orderTo = (OrderTO) mObject;

            if (orderTo.isSeller) {
                // 卖家，隐藏联系在线客服部分
                mLayout.setVisibility(View.GONE);
            } else {
                // An empty notice leaves the prompt text as inflated from the layout.
                if (TextUtils.isNotEmpty(orderTo.notice)) {
                    // Html.fromHtml renders markup in the notice as styled text rather than
                    // literal tags.
                    mExtractPrompt.setText(Html.fromHtml(orderTo.notice));
                }
            }
		}
	}

	/**
	 * 事件处理
	 */
	private void setEvent() {
		mContactOnlineIM.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whatever contacting support means is decided by the Runnable passed to the
				// constructor.
				mRunnable.run();
			}
		});
	}
}
