/*
 * Shows the account screen: the layout is picked by screen resolution, its views are wired to one
 * click handler, and each resume fetches the account overview and the list of orders that need
 * customer service contact. The overview result fills the balance and credit text and is kept in
 * accountTO, which the balance-history and remit clicks read later. The order result builds the
 * collapsible list and fills mRecipients, which choiceIM indexes by list position to open a chat
 * session. Most money and card actions go through MemberFastModifyUtil.safetyVerification with a
 * prepared intent rather than starting the activity directly.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.api.Api;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.data.to.AccountTO;
import com.jaltenor.trade.assistor.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.StretchScrollView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人-账户
 * 
 */
public class AccountOverviewActivity extends BaseActivity implements View.OnClickListener {
	private TextView usernameTextView;
	private View scrollView;
	/**
	 * Set in the order-list callback together with the adapter, in the same order as the list
	 * rows, so a row position indexes the matching session here.
	 */
	protected List<IMSessionKeyTO> mRecipients;
	RelativeLayout view;
	private View scoreLinearLayout;
	private TextView availBalanceTextView;
	/**
	 * Last overview result with resultCode 200; null until the first successful load, and left
	 * unchanged when a later load fails.
	 */
	private AccountTO accountTO;
	private ImageButton withdrawButton;
	private View balanceLayout;
	private View remitNoticeLayout;
	private ImageButton rechargeButton;
	private ImageButton settingButton;
	private ImageButton myFavorButton;
	private ImageButton myBargainButton;
	private ImageButton myCouponButton;
	private ImageButton buyMobileFeeButton;
	private ImageButton buyQqCardButton;
	private ImageButton buyGiftButton;
	private TextView unavailBalanceTextView;
	private ImageButton transforButton;
	private TextView buyerPointTextView;
	private View buyerPointLinearLayout;
	private View sellerPointLinearLayout;
	private ImageButton mBindPhone;
	private ImageButton mUpdataUserData;
	private ImageButton mBuyCardButton;

	/**
	 * 背景图片
	 */
	private ImageView mImBackground;
	/**
	 * 阴影
	 */
	private View mLineUp;
	/**
	 * 我的订单模块
	 */
	private boolean mIsShowOrder; // 标志是否展开我的订单项
	private ImageView mIvMycountOrderArrow;
	/**
	 * Looked up only when the order request returns at least one recipient.
	 */
	protected ListView mLvMycount;
	private TextView mTvMycountOrder;
	/**
	 * Receives the background image and the shadow line so it can use them while stretching.
	 */
	private StretchScrollView mScrollView;


	/**
	 * 汇款提示下方的分隔线
	 */
	private ImageView mRemitNoticeLayoutLine;

	/**
	 * 当前上下文
	 */
	private Context mContext;

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		// Set first because every callback, adapter and intent in this class uses mContext.
		mContext = this;

		// Both layouts must contain every id looked up below, since the lookups and listener calls
		// do not check for null.
		if(UiUtils.isGreater854x480()) {
			scrollView = View.inflate(getApplicationContext(), R.layout.my_account,null);
		} else {
			scrollView = View.inflate(getApplicationContext(), R.layout.my_account_low_resolution,null);
		}

		mScrollView = (StretchScrollView) scrollView.findViewById(R.id.ui_stretch_scrollView);
		// Must be found before setDateBackGround runs, because that method sets its background
		// resource.
		mImBackground = (ImageView) scrollView.findViewById(R.id.ui_stretch_iv_bg);

		// 根据早中晚设置背景
		setDateBackGround();
		mLineUp = scrollView.findViewById(R.id.ui_stretch_line_up);
		mScrollView.setImageView(mImBackground);
		mScrollView.setLineUp(mLineUp);

		usernameTextView = (TextView) scrollView.findViewById(R.id.nicknameTextView);
		buyerPointTextView = (TextView) scrollView.findViewById(R.id.buyerPointTextView);
		availBalanceTextView = (TextView) scrollView.findViewById(R.id.availBalanceTextView);
		unavailBalanceTextView = (TextView) scrollView.findViewById(R.id.unavailBalanceTextView);
		withdrawButton = (ImageButton) scrollView.findViewById(R.id.withdrawButton);
		balanceLayout = scrollView.findViewById(R.id.balanceLayout);
		remitNoticeLayout = scrollView.findViewById(R.id.remitNoticeLayout);
		
		settingButton = (ImageButton) scrollView.findViewById(R.id.settingButton);
		myFavorButton = (ImageButton) scrollView.findViewById(R.id.myFavorButton);
		myBargainButton = (ImageButton) scrollView.findViewById(R.id.myBargainButton);
		myCouponButton = (ImageButton) scrollView.findViewById(R.id.myCouponButton);
		buyMobileFeeButton = (ImageButton) scrollView.findViewById(R.id.buyMobileFeeButton);
		buyQqCardButton = (ImageButton) scrollView.findViewById(R.id.buyQqCardButton);
		buyGiftButton = (ImageButton) scrollView.findViewById(R.id.buyGiftButton);
		rechargeButton = (ImageButton) scrollView.findViewById(R.id.rechargeButton);
		transforButton = (ImageButton) scrollView.findViewById(R.id.transforButton);
		scoreLinearLayout = scrollView.findViewById(R.id.scoreLinearLayout);
		buyerPointLinearLayout = scrollView.findViewById(R.id.buyerPointLinearLayout);
		sellerPointLinearLayout = scrollView.findViewById(R.id.sellerPointLinearLayout);
		mTvMycountOrder = (TextView) scrollView.findViewById(R.id.tvMycountOrder); // 我的订单
		mIvMycountOrderArrow = (ImageView) scrollView.findViewById(R.id.ivMycountOrderArrow);// 我的订单箭头
		mBindPhone = (ImageButton) scrollView.findViewById(R.id.myBindPhone);
		mUpdataUserData = (ImageButton) scrollView.findViewById(R.id.myUpdataUserData);
		mBuyCardButton = (ImageButton) scrollView.findViewById(R.id.myBuyCardButton);
		mRemitNoticeLayoutLine = (ImageView) scrollView.findViewById(R.id.remitNoticeLayoutLine);

		// Every registered view is routed through onClick by its id, so a new clickable view also
		// needs a case there.
		mBindPhone.setOnClickListener(this);
		mUpdataUserData.setOnClickListener(this);
		mBuyCardButton.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		remitNoticeLayout.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		myFavorButton.setOnClickListener(this);
		myBargainButton.setOnClickListener(this);
		myCouponButton.setOnClickListener(this);
		buyMobileFeeButton.setOnClickListener(this);
		buyQqCardButton.setOnClickListener(this);
		buyGiftButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		transforButton.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
		scoreLinearLayout.setOnClickListener(this);
		buyerPointLinearLayout.setOnClickListener(this);
		sellerPointLinearLayout.setOnClickListener(this);
		return scrollView;
	}


	/**
	 * Both requests run on every resume, so balances and orders refresh after returning from
	 * withdraw, transfer or recharge screens; the two callbacks are independent and may finish in
	 * either order.
	 */
	@Override protected void onResume() {
		super.onResume();
		// 初始context
		JaltenorApp.get().setCurrentActivity(this);

		getNavigationBarWidget().setSwitchNavigateBar(true);

		DetailModel<AccountTO> getData =
				new DetailModel<AccountTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getAccountOverviewUri(), JaltenorApp.get().getApiContext(),
						null);
		// Only onSuccess is overridden; the flags array returned by dealResData is not used here.
		DetailModelUtil.getData(getData, new AbstractDataCallback<AccountTO>(null, mContext) {
			@Override
			public void onSuccess(AccountTO result) {
				dealResData(result);
			}
		});

		DetailModelUtil.getData(UriHelper.getImOrdersUri(), null, new AbstractDataCallback<IMRecipientsTO>(null, mContext) {

			@Override public void onSuccess(IMRecipientsTO result) {
						// With no recipients nothing is changed, so the order row keeps whatever
						// visibility the layout gives it. For 3 recipients the text reads "当前有 3
						// 笔需要联系客服的订单" with the count in the highlight colour.
						if (result.recipients.size() > 0) {
							Spanned fromHtml = Html.fromHtml("<font color='grey'>当前有 </font><font color='#fc9c8d'>" + result.recipients.size() + "</font><font color='grey'> 笔需要联系客服的订单</font>");
							mTvMycountOrder.setText(fromHtml);
							balanceLayout.setVisibility(View.VISIBLE);
							mLvMycount = (ListView) scrollView.findViewById(R.id.lvMycount);

							// The list sits inside a scroll view, so on ACTION_DOWN the parent is
							// told not to intercept and the list can scroll by itself; ACTION_UP
							// hands touches back to the parent.
							mLvMycount.setOnTouchListener(new View.OnTouchListener() {

								@Override public boolean onTouch(View v, MotionEvent event) {
									int action = event.getAction();
									switch (action) {
										case MotionEvent.ACTION_DOWN:

											// Disallow ScrollView to intercept touch events.

											// 当按下的时候，让父布局不抢夺触摸事件

											v.getParent().requestDisallowInterceptTouchEvent(true);
											break;
										case MotionEvent.ACTION_UP:
											// Allow ScrollView to intercept touch events.

											// 当按下又松开，把触摸事件还给父布局，

											v.getParent().requestDisallowInterceptTouchEvent(false);
											break;
									}
									// Handle ListView touch events

									v.onTouchEvent(event);
									// The event is forwarded to the list's own onTouchEvent and
									// then reported as consumed.
									return true;

								}
							});
							// One or two orders set the list height to one or two row heights; for
							// example, if home_title_wh resolves to 50px, two orders give 100px.
							// Three or more keep the height from the layout.
							int dimension = (int) getResources().getDimension(R.dimen.home_title_wh);

							if(result.recipients.size() == 1) {
								mLvMycount.getLayoutParams().height = dimension;
							} else if(result.recipients.size() == 2) {
								mLvMycount.getLayoutParams().height = dimension * 2;
							}

							// Each recipient becomes a map holding its itemTitle under "name"; the
							// from and to arrays must stay parallel so "name" binds to
							// tvAccountItmeTitle.
							List<Map<String, String>> data = new ArrayList<Map<String, String>>();
							// 装载数据
							for (IMSessionKeyTO session : result.recipients) {

								Map<String, String> map = new HashMap<String, String>();
								map.put("name", session.itemTitle);
								data.add(map);
							}

							final String[] from = new String[] { "name" };
							final int[] to = new int[] { R.id.tvAccountItmeTitle };

							SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, data, R.layout.accountmy_item, from, to);
							mLvMycount.setAdapter(simpleAdapter);

							mRecipients = result.recipients;
							mLvMycount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									choiceIM(position);
								}
							});
						}

			}
		});

	}

	/**
	 * 处理请求账户数据
	 * 
	 * @param result
	 */
	private boolean[] dealResData(AccountTO result) {
		// Three flags, one per entry of accountAuthUrl, set true where that entry is non-empty;
		// accountAuthUrl needs at least three entries or get(j) throws.
		boolean[] isLogo = new boolean[3];
		// A non-200 result only shows a toast; accountTO and the text views keep their previous
		// values.
		if (result.resultCode != 200) {
			Toast.makeText(mContext, "信息获取失败", Toast.LENGTH_LONG).show();
		} else {
			accountTO = result;
			availBalanceTextView.setText("￥" + result.availBalance);

			usernameTextView.setText(JaltenorApp.nickname);
			// The unavailable-balance view is filled with the seller credit points.
			unavailBalanceTextView.setText(result.salerCreditPoint);
			buyerPointTextView.setText(result.buyerCreditPoint);
			for (int j = 0; j < 3; j++) {
				if (!TextUtils.isEmpty(result.accountAuthUrl.get(j)))  {
					isLogo[j] = true;
				}
			}
			// Any remitStep other than 2 shows the remit notice and its divider; this method never
			// hides them again once shown.
			if (result.remitStep != 2) {
				remitNoticeLayout.setVisibility(View.VISIBLE);
				mRemitNoticeLayoutLine.setVisibility(View.VISIBLE);
			}
		}
		return isLogo;
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the clicked view's id; unknown ids fall to default and do nothing.
		switch (v.getId()) {
			case R.id.settingButton:
				intent = new Intent();
				intent.setClass(mContext, SettingActivity.class);
				startActivity(intent);
				break;

			case R.id.scoreLinearLayout:
				// This uses accountTO from the last successful load, so it does nothing until the
				// overview has loaded once.
				if (accountTO == null) {
					break;
				}
				intent = new Intent(mContext, BalanceHistoryActivity2.class);
				intent.putExtra("availBalance", accountTO.availBalance);
				intent.putExtra("unavailBalance", accountTO.unavailBalance);
				intent.putExtra("tab", true);
				startActivity(intent);
				break;
			// The string passed to toWebView picks the credit page: "1" for buyer points, "2" for
			// seller points.
			case R.id.buyerPointLinearLayout:
				toWebView("1");
				break;
			case R.id.sellerPointLinearLayout:
				toWebView("2");
				break;

			case R.id.balanceLayout:
				// Each click flips the flag, so the list alternates between visible and gone.
				mIsShowOrder = !mIsShowOrder;

				if (mIsShowOrder) {
					mLvMycount.setVisibility(View.VISIBLE);
					mIvMycountOrderArrow.setImageResource(R.drawable.arrow_enter_setting);
				} else {
					mIvMycountOrderArrow.setImageResource(R.drawable.arrow_enter_setting);
					mLvMycount.setVisibility(View.GONE);
				}

				break;
			case R.id.remitNoticeLayout:
				toRemit();
				break;
			case R.id.myBindPhone:
				Intent intent2 = new Intent(mContext, MemberBindPhoneActivity.class);
				startActivity(intent2);
				break;
			case R.id.rechargeButton:
				// The flag and name passed to doAction become intent extras; names
				// "RECHARGE_ACTIVITY" and "CARD_SELL_ACTIVITY" send the intent through safety
				// verification, other names start the activity directly.
				doAction(RechargeActivity2.class, 5, "RECHARGE_ACTIVITY");
				break;
			case R.id.withdrawButton:
				toWithdraw();
				break;
			case R.id.transforButton:
				toTransfor();
				break;
			case R.id.myUpdataUserData:
				Intent intent3 = new Intent(mContext, MemberInfoActivity.class);
				startActivity(intent3);
				break;
			case R.id.myFavorButton:
				doAction(MemberFavorActivity.class, 6, "MEMBER_FAVOR_ACTIVITY");
				break;
			case R.id.myBargainButton:
				doAction(MemberBargainActivity.class, 0, "MEMBER_BARGAIN_ACTIVITY");
				break;
			case R.id.myCouponButton:
				doAction(MemberCouponActvity.class, 8, "MEMBER_COUPON__ACTIVITY");
				break;
			case R.id.buyMobileFeeButton:
				doAction(CardSellActivity.class, 1, "CARD_SELL_ACTIVITY");
				break;
			case R.id.myBuyCardButton:
				doAction(CardSellActivity.class, 2, "CARD_SELL_ACTIVITY");
				break;
			case R.id.buyQqCardButton:
				doAction(CardSellActivity.class, 3, "CARD_SELL_ACTIVITY");
				break;
			case R.id.buyGiftButton:
				doAction(CardSellActivity.class, 4, "CARD_SELL_ACTIVITY");
				break;
			default:
				break;
		}

	}

	/**
	 * 充值
	 */
	private void toRemit() {
		// Step 0 opens recharge with flag 2 and types 2, step 1 opens it with bankEntry and types
		// 3; any other step does nothing.
		switch (accountTO.remitStep) {
			case 0:
				Intent intent = new Intent(mContext, RechargeActivity2.class);
				intent.putExtra("flag", 2);
				intent.putExtra("types", 2);

				MemberFastModifyUtil.getInstance().safetyVerification(mContext, "账户充值", intent, null);
				break;
			case 1:
				intent = new Intent(mContext, RechargeActivity2.class);
				intent.putExtra("bankEntry", true);
				intent.putExtra("types", 3);
				MemberFastModifyUtil.getInstance().safetyVerification(mContext, "账户充值", intent, null);
				break;
		}
	}

	/**
	 * 点击提现
	 */
	private void toWithdraw() {
		DetailModel<AccountTO> getData =
				new DetailModel<AccountTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getAccountOverviewUri(), JaltenorApp.get().getApiContext(), null);
		// The account overview is fetched again before the verification step runs. The withdraw
		// flags are read from the freshly fetched result.
		DetailModelUtil.getData(getData, new AbstractDataCallback<AccountTO>(null, mContext) {
			@Override
			public void onSuccess(AccountTO result) {
				Intent intent = new Intent(mContext, WithdrawActivity.class);
				intent.putExtra("hasTodayWithdraw", result.hasTodayWithdraw);
				intent.putExtra("hasWithdraw", result.hasWithdraw);

				MemberFastModifyUtil.getInstance().safetyVerification(mContext, "提现", intent, null);

			}
		});
	}

	private void toTransfor() {
		DetailModel<AccountTO> getData =
				new DetailModel<AccountTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getAccountOverviewUri(), JaltenorApp.get().getApiContext(), null);
		// The account is fetched again but its result is not read; the transfer intent goes to
		// verification only after that fetch reports success.
		DetailModelUtil.getData(getData, new AbstractDataCallback<AccountTO>(null, mContext) {
			@Override
			public void onSuccess(AccountTO result) {
				Intent intent = new Intent(mContext, TransferActivity.class);
				MemberFastModifyUtil.getInstance().safetyVerification(mContext, "转账", intent, null);

			}

		});
	}

	private void toWebView(String sellerOrBuyer) {
		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra("title", "信用等级");
		// The page URL is Api.BASE_URI, a slash, then the encoded scheme-specific part of the
		// credit-info URI for the chosen side.
		intent.putExtra("url", Api.BASE_URI + "/" + UriHelper.getCreditInfoUri(sellerOrBuyer).getEncodedSchemeSpecificPart());
		startActivity(intent);

	}

	/**
	 * Starts HomeActivity instead of calling super, so this activity is not finished by the back
	 * key here.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);

	}

	// 跳转辅助方法
	private void doAction(Class<?> activity, int flag, String skipActivityName) {
		// Flag and skipActivityName are always attached as extras, whichever route starts the
		// activity.
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", skipActivityName);
		intent.setClass(mContext, activity);
		// Card-sale flags 1 to 4 choose the verification title; any other flag leaves the title
		// empty.
		if ("CARD_SELL_ACTIVITY".equals(skipActivityName)) {
			String actionName = "";
			switch (flag) {
				case 1:
					actionName = "话费直充";
					break;
				case 2:
					actionName = "购买充值卡";
					break;
				case 3:
					actionName = "购买Q币";
					break;
				case 4:
					actionName = "购买礼包";
					break;
			}
			MemberFastModifyUtil.getInstance().safetyVerification(mContext, actionName, intent, null);
		} else if ("RECHARGE_ACTIVITY".equals(skipActivityName)) {
			MemberFastModifyUtil.getInstance().safetyVerification(mContext, "账户充值", intent, null);
		} else {
			startActivity(intent);
		}
	}

	private void setDateBackGround() {
		int mBg_drawable_id;
		// 设置早、中、晚背景
		Calendar instance = Calendar.getInstance();
		// Hours run 0 to 23: 6–8 morning, 9–15 noon, 16–17 dusk, everything else night. For
		// example 17:45 gives hour 17 and the dusk image, while 18:05 gives 18 and the night
		// image.
		int currentHours = instance.get(Calendar.HOUR_OF_DAY);

		if (currentHours >= 6 && currentHours < 9) {
			mBg_drawable_id = R.drawable.acount_bg_morning;
		} else if (currentHours >= 9 && currentHours < 16) {
			mBg_drawable_id = R.drawable.acount_bg_noon;
		} else if (currentHours >= 16 && currentHours < 18) {
			mBg_drawable_id = R.drawable.acount_bg_dusk;
		} else {
			mBg_drawable_id = R.drawable.acount_bg_night;
		}

		mImBackground.setBackgroundResource(mBg_drawable_id);

	}

	public static int minRetry = 3;

	/**
	 * 处理跳转
	 * 作用:联系客服按钮，点击后回复给客服
	 */
	private void choiceIM(int position) {
		// Looks up the tapped session key in the recipients cached by NewMsgSettings; a match
		// opens the chat at once, otherwise the count is refreshed first.
		final String sessionKey = mRecipients.get(position).sessionKey;
		boolean flag = false;
		IMRecipientsTO mIMRecipientsTO = NewMsgSettings.getInstance(mContext).getRecipients();
		// Skips the search when the cache is missing or empty or the key is null, which sends the
		// call to the refresh branch.
		if (mIMRecipientsTO != null && mIMRecipientsTO.recipients != null && mIMRecipientsTO.recipients.size() > 0 && sessionKey != null) {

			for (int i = 0; i < mIMRecipientsTO.recipients.size(); ++i) {
				IMSessionKeyTO mIMSessionKeyTO = mIMRecipientsTO.recipients.get(i);
				// The cached entry's key is the receiver of equals, so a cached entry with a null
				// sessionKey would throw here.
				if (mIMSessionKeyTO.sessionKey.equals(sessionKey)) {
					flag = true;
					break;
				}
			}
		}

		if (flag) {
			Intent intent = new Intent(mContext, IMActivity.class);
			intent.putExtra("sessionKey", sessionKey);
			startActivity(intent);
		} else {
			// 会话未加载时先刷新IM数，更新后再进入会话
			CheckNewTimer.updateImNewCnt();

			// The listener opens the chat on the next IM count change whatever the count is, then
			// removes itself so it fires only once; message count changes are ignored.
			NewMsgSettings.getInstance(mContext).addNewMsgListener(new NewMsgSettings.NewMsgListener() {

				@Override public void onMsgCntChange(int cnt) {

				}

				@Override public void onImCntChange(int cnt) {
					Intent intent = new Intent(mContext, IMActivity.class);
					intent.putExtra("sessionKey", sessionKey);
					startActivity(intent);
					NewMsgSettings.getInstance(mContext).removeListener(this);

				}
			});
		}

	}

}
