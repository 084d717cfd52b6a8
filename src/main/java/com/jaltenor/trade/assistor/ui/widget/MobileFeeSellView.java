/*
 * Builds a mobile top-up panel. It inflates a layout, fills in the last used number from
 * preferences, fetches face values and a notice from the server, and turns each face value into a
 * tappable tile. Tapping a tile stores the chosen amount and shows its sale price. The buy button
 * checks login and, when opened from home, a pay-password check, then validates input and starts a
 * background HTTP check. That thread reports through mHandler, whose success branch opens the
 * password dialog and submits the order; mRechargeMap and mRechargeMoney carry the selection
 * across these steps.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UserCheckPwUtil;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileFeeSellView extends LinearLayout implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult when the contact picker opens; the hosting
	 * Activity must use it to match the result.
	 */
	public static final int DataKinds_Phone = 0x3E9;
	/**
	 * What-codes that queryRunnable posts to mHandler.
	 */
	private static final int FLAG_SUCCESS = 1;
	private static final int FLAG_FAILURE = 0;

	private Context mContext;
	private View mView;
	private ProgressDialog mLoadingDialog;

	private AutoCompleteTextView mEditNumber;
	private ImageButton mBtGetNumber;
	private LinearLayout mBodayLayout;
	private TextView mTvInfomation;
	private TextView mActualMoney;
	private Button mBtBuy;

	/**
	 * Maps face value to sale price, both as strings from the denomination reply; the keys must
	 * parse as integers for the sort in dynamicInitVBody.
	 */
	private HashMap<String, String> mRechargeMap;
	/**
	 * Holds every amount tile so that a tap can reset all of them before highlighting the tapped
	 * one.
	 */
	private List<View> mViews;
	private LayoutParams mTextViewLayoutParams;
	private int mTextPadding;

	/**
	 * Face value of the selected tile; it stays null until a tile is tapped, and the buy
	 * validation checks for that.
	 */
	private String mRechargeMoney;
	private Handler mHandler;

	/**
	 * When true, buying goes through a pay-password check before validation runs.
	 */
	private boolean mFromHomeFlag = false;

	public MobileFeeSellView(Context context) {

		super(context);

		this.init(context);

	}

	public MobileFeeSellView(Context context, boolean fromHomeFlag) {

		super(context);

		this.mFromHomeFlag = fromHomeFlag;

		this.init(context);

	}

	/**
	 * Needs an Activity context: the cast here and the one in onClick fail for any other Context.
	 * The inflated layout becomes this view's child before any widget is looked up in it.
	 */
	private void init(Context context) {

		mContext = context;
		mRechargeMap = new HashMap<String, String>();
		mViews = new ArrayList<View>();
		mView = ((Activity) context).getLayoutInflater().inflate(R.layout.mobilefee_sellview, null);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(params);
		addView(mView);
		initRealWidget();

	}

	private void initRealWidget() {
		mEditNumber = (AutoCompleteTextView) mView.findViewById(R.id.mobile_fee_sell_inputPhNum);
		mBtGetNumber = (ImageButton) mView.findViewById(R.id.mobile_fee_sell_getPhNum);
		mBodayLayout = (LinearLayout) mView.findViewById(R.id.mobile_fee_sell_body);
		mActualMoney = (TextView) mView.findViewById(R.id.mobile_fee_sell_Card_Sell_Actual_Amount);
		mActualMoney.setText(mContext.getString(R.string.Card_Sell_Actual_Amount) + mContext.getString(R.string.Card_Sell_Actual_Amount_Choice));
		mBtBuy = (Button) mView.findViewById(R.id.mobile_fee_sell_buy);
		mTvInfomation = (TextView) mView.findViewById(R.id.mobile_fee_sell_info);
		mBtBuy.setOnClickListener(this);
		mBtGetNumber.setOnClickListener(this);
		initWidgetData();

		// The handler that dismisses this dialog is created at the end of initWidgetData, so it
		// exists before any buy can send it messages.
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage("正在处理中，请稍候…");
		mLoadingDialog.setIndeterminate(true);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}

	private void initWidgetData() {
		// The same key is written by dealSumbit after a successful order, so the last number used
		// fills the field.
		String oldPhone = PreferenceUtil.getInstance(mContext).getString("KEY_MOBILE_FEE_KEY", "");

		mEditNumber.setText(oldPhone);

		DetailModel<JSONObject> mobileFeeModel = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getMobileFeeSellDenominationUri(), JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(mobileFeeModel, new AbstractDataCallback<JSONObject>(null, mContext) {

			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {

				// Face values are parsed only for result code 200; any other code shows a toast
				// and leaves the tile area empty.
				if (resultCode == 200) {
					String facePrices = t.optString("facePrices");

					if (facePrices != null) {
						try {
							JSONArray array = new JSONArray(facePrices);
							JSONObject object = null;
							// For example, a facePrices value of
							// [{"facePrice":"50","realPrice":"49.8"}] stores 50 -> 49.8; a
							// repeated facePrice overwrites the earlier price.
							for (int i = 0, j = array.length(); i < j; i++) {
								object = (JSONObject) array.getJSONObject(i);
								mRechargeMap.put(object.optString("facePrice"), object.optString("realPrice"));
							}
						} catch (JSONException e) {
							// When parsing fails partway, the entries stored so far stay, and
							// tiles are still built from them below.
							e.printStackTrace();
						}
						dynamicInitVBody();
					}

					String notice = t.optString("notice");

					if (TextUtils.isEmpty(notice)) {
						notice = "暂无信息";
					}

					// The notice is rendered as HTML, with link movement set so that links in it
					// respond to taps.
					Spanned fromHtml = Html.fromHtml(notice);
					mTvInfomation.setText(fromHtml);
					mTvInfomation.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					Toast.makeText(mContext, "请求充值面额失败  ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Both branches dismiss the loading dialog that the validation runnable showed before
		// starting the check thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FLAG_SUCCESS:
					mLoadingDialog.dismiss();
					dealBuy();
					break;
				case FLAG_FAILURE:
					mLoadingDialog.dismiss();
					Toast.makeText(mContext, "对不起，暂时不支持此类直充服务", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * Sorts face values numerically, so keys 100, 30 and 50 give tiles 30, 50 and 100, where
	 * string order would put 100 first. A key that is not an integer throws from Integer.valueOf.
	 * An empty map builds nothing.
	 */
	private void dynamicInitVBody() {
		if (mRechargeMap.size() == 0) {
			return;
		}
		final List<Map.Entry<String, String>> mInfoRechargeIds = new ArrayList<Map.Entry<String, String>>(mRechargeMap.entrySet());

		Collections.sort(mInfoRechargeIds, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Entry<String, String> o1, Entry<String, String> o2) {
				return Integer.valueOf(o1.getKey()).intValue() - Integer.valueOf(o2.getKey()).intValue();
			}

		});
		int margins = ZoomUtil.getIntForScalX(5);
		// Each tile gets about a third of the screen width with equal weight; all tiles share this
		// one params object, which dynamicSetBg applies.
		mTextViewLayoutParams = new LinearLayout.LayoutParams(JaltenorApp.SCREEN_WIDTH / 3 - 5, (int) mContext
				.getResources().getDimension(R.dimen.main_middle_big_button_height));
		mTextViewLayoutParams.setMargins(margins, margins, margins, margins);
		mTextViewLayoutParams.gravity = Gravity.CENTER;
		mTextViewLayoutParams.weight = 1;
		mTextPadding = (int) mContext.getResources().getDimension(R.dimen.main_internal_padding_margins);
		for (final Entry<String, String> entry : mInfoRechargeIds) {
			TextView tv = new TextView(mContext);
			tv.setBackgroundResource(R.drawable.card_sell_selected_bg);
			tv.setBackgroundResource(R.drawable.textview_border);
			tv.setText(entry.getKey() + "元");
			tv.setTextSize(ZoomUtil.getTextSize(22.0F));
			tv.setTextColor(Color.DKGRAY);
			dynamicSetBg(tv);
			mViews.add(tv);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every tile to the border style and then highlights the tapped one, so
					// at most one tile looks selected.
					for (View bt : mViews) {
						bt.setBackgroundResource(R.drawable.textview_border);
						dynamicSetBg((TextView) bt);
					}
					v.setBackgroundResource(R.drawable.card_sell_selected_bg);
					// Gravity, layout params and padding are applied again after each background
					// change, because a new background can change the view's padding.
					dynamicSetBg((TextView) v);
					mRechargeMoney = entry.getKey();
					setRealMoney();
				}
			});
			mBodayLayout.addView(tv);
		}
	}

	/**
	 * Depends on mTextViewLayoutParams and mTextPadding, which dynamicInitVBody sets before it
	 * creates any tile.
	 */
	private void dynamicSetBg(TextView v) {
		v.setGravity(Gravity.CENTER);
		v.setLayoutParams(mTextViewLayoutParams);
		v.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
	}

	/**
	 * Shows the chosen amount and its price from mRechargeMap in a password dialog. The confirm
	 * listener rejects an empty password with a toast and otherwise submits.
	 */
	private void dealBuy() {
		StringBuilder notice = new StringBuilder();
		notice.append("您购买的商品为：").append(mRechargeMoney).append("元充值卡").append("\n");
		notice.append("实际售价：").append(mRechargeMap.get(mRechargeMoney)).append("元");
		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
		TextView noticeTextView = payPasswordInput.getNoticeTextView();
		noticeTextView.setText(notice.toString());
		DialogHelper.showInputPwConfirmDialog(payPasswordInput, new OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = payPasswordInput.getInput();
				if (TextUtils.isEmpty(input)) {
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
				} else {
					dealSumbit(input, payPasswordInput);
				}
			}

		});
	}

	/**
	 * Sends the token, the number as currently typed, the face value and the pay password. The
	 * dialog closes only on a non-null reply. A non-200 code shows the server message, or a
	 * password error when that message is empty. On 200 the number is saved and the goods screen
	 * opens.
	 */
	private void dealSumbit(String pwd, final InputPwConfirmLayout payPasswordInput) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("phoneNum", mEditNumber.getText().toString());
		map.put("money", mRechargeMoney);
		map.put("pwd", pwd);
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getMobileFeeSellSumbitUri(), JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (t != null) {
					DialogHelper.dissmisslogoutConfirmDialog(mContext, payPasswordInput.getConatentEdit());
					if (resultCode != 200) {
						String s;
						if (TextUtils.isEmpty(resultMsg)) {
							s = "支付密码错误";
						} else {
							s = resultMsg;
						}
						Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
					} else {
						PreferenceUtil ps = PreferenceUtil.getInstance(mContext);
						ps.saveString("KEY_MOBILE_FEE_KEY", mEditNumber.getText().toString());
						Toast.makeText(mContext, "充值成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(mContext, MyGoodsActivity.class);
						mContext.startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mobile_fee_sell_getPhNum:
			((Activity) mContext).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), DataKinds_Phone);
			break;

		case R.id.mobile_fee_sell_buy:
			if (!JaltenorApp.isLogin) {
				UserCheckPwUtil.getInstance().doAction(mContext, "CARD_SELL_ACTIVITY");
			} else {
				if (mFromHomeFlag) {
					UserCheckPwUtil.getInstance().checkPayPw(mContext, runnable, "话费直充");
				} else {
					if (runnable != null) {
						runnable.run();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks in order for an empty number, fewer than 11 characters, no amount, then the amount 30
	 * on a number matching isCDMAMobileNO. For example, 13312345678 with 30 is refused and with 50
	 * goes on. Only when every check passes does the loading dialog show and the check thread
	 * start.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {

			String telPhone = mEditNumber.getText().toString();
			if (TextUtils.isEmpty(telPhone)) {
				Toast.makeText(mContext, "请选择充值号码", Toast.LENGTH_SHORT).show();
			} else if (telPhone.length() < 11) {
				Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mRechargeMoney)) {
				Toast.makeText(mContext, "请选择充值金额", Toast.LENGTH_SHORT).show();
			} else if ("30".equals(mRechargeMoney) && isCDMAMobileNO(telPhone)) {
				Toast.makeText(mContext, "暂不支持电信号码30元充值，请重新选择充值金额", Toast.LENGTH_SHORT).show();
			} else {
				mLoadingDialog.show();
				Thread queryThread = new Thread(new queryRunnable());
				queryThread.start();
			}
		}
	};

	// Asks the recharge provider whether the number and amount are supported; a reply starting with "1" means yes.
	public class queryRunnable implements Runnable {

		/**
		 * Runs off the main thread and reports only through mHandler. The number is URL-encoded
		 * and the face value is appended as it is. A status other than 200, a body that does not
		 * start with 1, or any exception, including an empty body failing substring, sends
		 * FLAG_FAILURE.
		 */
		@Override
		public void run() {
			try {
				String httpUrl = com.jaltenor.trade.assistor.data.api.Api.at("http://api2.ofpay.com/telcheck.do?phoneno=") + URLEncoder.encode(mEditNumber.getText().toString(), "UTF-8") + "&price=" + mRechargeMoney
						+ "&userid=YOUR_USER_ID";
				HttpGet httpRequest = new HttpGet(httpUrl);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if ("1".equals(EntityUtils.toString(httpResponse.getEntity()).substring(0, 1))) {
						mHandler.sendEmptyMessage(FLAG_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(FLAG_FAILURE);
					}
				} else {
					mHandler.sendEmptyMessage(FLAG_FAILURE);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FLAG_FAILURE);
			}
		}
	}

	/**
	 * Updates the price label only when an amount is chosen and has a non-empty price; otherwise
	 * the earlier text stays.
	 */
	private void setRealMoney() {
		if (TextUtils.isNotEmpty(mRechargeMoney) && TextUtils.isNotEmpty(mRechargeMap.get(mRechargeMoney))) {
			mActualMoney.setText(mContext.getString(R.string.Card_Sell_Actual_Amount) + mRechargeMap.get(mRechargeMoney) + "元");
		}
	}

	/**
	 * Exposes the number field to code outside this view.
	 */
	public AutoCompleteTextView getActivitymEditNumber() {
		return mEditNumber;
	}

	/**
	 * True only for a whole string of exactly 11 characters: one of the prefixes the pattern
	 * lists, such as 133, 153, 180 or 189, then eight digits.
	 */
	private boolean isCDMAMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((133)|(153)|(18[0,9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
