/*
 * Asks for an SMS check code before the final purchase step. The masked phone number is shown. The
 * request button sends a type-78 code request for that number, then disables itself and runs a
 * 120-second countdown. onResume starts a countdown from TimerManager.timeml4Type78 whenever that
 * value is non-zero. Both countdowns share isFirstEnable, so the disabled styling is applied once
 * per run and restored when the run finishes. Once a code is typed, the ItemBuyView runnable
 * passes the item, quantity, coupon id, coupon quantity and the code to ItemBuyStep4Activity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 道具购买链接验证码
 * 
 */
public class ItemBuyStep3Activity extends BaseActivity {

	private Context mContext;
	private ScrollView mScrollView;
	private LinearLayout mDynamicChildLayout;
	private ItemTO mItemTo;
	private String mPhoneNum;
	private TextView mBindNumber;
	private TextView mGetNumber;
	private EditText mEditNumber;
	private String mQuantity;
	private String mCouponId;
	private String mCouponQuantity;
	private ItemBuyView mChildView;
	/**
	 * True while no countdown has styled the button yet; cleared on the first tick and set back in
	 * onFinish.
	 */
	protected boolean isFirstEnable = true;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mScrollView = (ScrollView) View.inflate(getApplicationContext(), R.layout.item_buy_step3_activity_layout, null);
		mDynamicChildLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_child_layout);
		// 手机号 传递购买代金券的需要道具类 数量 和id
		mPhoneNum = getIntent().getStringExtra("KEY_PHONENUM");
		mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
		mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
		mCouponId = getIntent().getStringExtra("KEY_COUPON_ID");
		mCouponQuantity = getIntent().getStringExtra("KEY_COUPON_QUANTITY");
		// init must run before setEvent, because setEvent attaches its listener to mGetNumber,
		// which init looks up.
		init();
		setEvent();
		return mScrollView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("安全验证", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// A zero value starts no timer and leaves the button as the layout defines it.
		if (TimerManager.timeml4Type78 != 0) {
			// Ticks every 1020 ms. The label shows whole seconds left by integer division, so
			// 45900 ms reads as 45.
			CountDownTimer timer = new CountDownTimer(TimerManager.timeml4Type78, 1020) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Only the first tick changes the state and style; later ticks just update the
					// seconds text.
					if (isFirstEnable) {
						mGetNumber.setEnabled(false);
						mGetNumber.setTextSize(13);
						mGetNumber.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mGetNumber.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mGetNumber.setText(millisUntilFinished / 1000 + "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					mGetNumber.setTextSize(14);
					mGetNumber.setText(R.string.getCheckNum);
					mGetNumber.setEnabled(true);
					mGetNumber.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mGetNumber.setTextColor(Color.WHITE);
				}
			}.start();
		}
	}

	private void init() {
		mBindNumber = (TextView) mScrollView.findViewById(R.id.secure_activity_phone_number);
		mBindNumber.setText(getPwStyleNum());
		mGetNumber = (TextView) mScrollView.findViewById(R.id.secure_activity_checkCodeButton);
		mEditNumber = (EditText) mScrollView.findViewById(R.id.secure_activity_checkCodeEditText);
		dynamicChildInitView();
	}

	private void dynamicChildInitView() {
		mChildView = new ItemBuyView(mContext, mRunnable, mItemTo, "Default");
		mDynamicChildLayout.addView(mChildView);
	}

	private void setEvent() {
		mGetNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// uid and type are sent as strings, with type set to "78".
				map.put("uid", "" + JaltenorApp.get().uid);
				map.put("phoneNum", mPhoneNum);
				map.put("type", String.valueOf(78));
				Logger.w("BaseActivity", "参数" + map.toString());
				final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getSendCheckCodeUri(), JaltenorApp.get().getApiContext(), map);
				model.addChangedListener(new ChangedListener() {
					@Override
					public void onError(Throwable ex) {
						Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
						// Failure is reported from two places. onError and a parsing exception
						// hide the loading bar, while a non-200 code only shows a toast.
						setLoadingBarVisibility(View.GONE);
					}

					@Override
					public void onChanged() {
						try {
							JSONObject obj = model.getData();
							int resultCode = obj.optInt("resultCode");
							if (resultCode != 200) {
								Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							setLoadingBarVisibility(View.GONE);
							Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
						}
					}
				});
				model.startLoad();
				// The button is disabled right after startLoad, before any reply arrives, so the
				// countdown, not the reply, decides when another request can be sent.
				mGetNumber.setEnabled(false);
				TimerManager.getTimer().start();
				// 120000 ms gives a two-minute lockout. onFinish restores text size 14, the
				// default label, white text and the red background.
				CountDownTimer timer = new CountDownTimer(120000, 1020) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isFirstEnable) {
							mGetNumber.setEnabled(false);
							mGetNumber.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
							mGetNumber.setTextColor(Color.GRAY);
							isFirstEnable = false;
						}
						mGetNumber.setText(millisUntilFinished / 1000 + "秒后可重发");
					}

					@Override
					public void onFinish() {
						isFirstEnable = true;
						mGetNumber.setTextSize(14);
						mGetNumber.setText(R.string.getCheckNum);
						mGetNumber.setEnabled(true);
						mGetNumber.setBackgroundResource(R.drawable.select_btn_red_bottom);
						mGetNumber.setTextColor(Color.WHITE);
					}
				}.start();
			}
		});
	}

	/**
	 * 获取隐藏的手机号码
	 */
	private String getPwStyleNum() {
		char[] numArray = mPhoneNum.toCharArray();
		int length = numArray.length;
		// Keeps the first three characters and the last one and replaces the rest with '*'. An
		// 11-digit number shows three digits, seven stars, then one digit. Numbers of four
		// characters or fewer are returned unchanged.
		for (int i = 3; i < length - 1; i++) {
			numArray[i] = '*';
		}
		return String.valueOf(numArray);
	}

	/**
	 * 输入校验码后跳转到下一步
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			String mCheckCode = mEditNumber.getText().toString();
			// Only emptiness is checked here; the code itself goes on to Step4 under
			// KEY_ITEM_BUY_CHECKCODE_KEY.
			if (TextUtils.isEmpty(mCheckCode)) {
				Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_SHORT).show();
			} else {
				// Step4 receives just the item, quantity, coupon id, coupon quantity and the code;
				// the balance and item value extras are not passed on from here.
				Intent intent = new Intent();
				intent.setClass(mContext, ItemBuyStep4Activity.class);
				intent.putExtra("KEY_ITEM_TO", mItemTo);
				intent.putExtra("KEY_QUANTITY", mQuantity);
				intent.putExtra("KEY_COUPON_ID", mCouponId);
				intent.putExtra("KEY_COUPON_QUANTITY", mCouponQuantity);
				intent.putExtra("KEY_ITEM_BUY_CHECKCODE_KEY", mCheckCode);
				startActivity(intent);
			}
		}
	};
}
