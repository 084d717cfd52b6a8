/*
 * Builds a recharge form for phone cards: card number, password, a spinner of card types and a
 * notice text. On construction it inflates the layout, wires the listeners, then asks the server
 * for the notice shown with the form. Submitting checks both fields and posts them with the
 * selected spinner text and the app token. A 200 result then opens AccountOverviewActivity. The
 * context passed in is used as an Activity, so it must be one.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.RechargeResultTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneCardRechargeView extends LinearLayout {

	/**
	 * The constructor's context; closeSoftKeyBoard casts it to Activity and submitCard starts
	 * activities from it.
	 */
	private Context mContext;
	private View mRootView;
	private EditText mInputPhoneCardNum;
	private EditText mInputPhonePw;
	private TextView mPhoneCardNotice;
	private Button mPhoneCardEnter;
	private Spinner mPhoneCardType; 
	
	/**
	 * Order matters: initView fills the fields that setEvent and initData use, and initData's
	 * callback writes into mPhoneCardNotice.
	 */
	public PhoneCardRechargeView(Context context) {
		super(context);
		mContext = context;
		initView();
		setEvent();
		initData();
	}
	
	/**
	 * Requests the card notice with no parameters; the callback's onSuccess is empty, and
	 * onSucess4JSONObject does the work.
	 */
	private void initData(){
		DetailModel<JSONObject> detailModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getToCardUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(detailModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSuccess(JSONObject data) {

					}

					@Override
					public void onSucess4JSONObject(
							JSONObject jsonObject, int resultCode, String resultMsg) {
						// Any code other than 200 only shows a failure toast and leaves the notice
						// text unchanged.
						if (resultCode != 200) {
							Toast.makeText(mContext, "信息获取失败", Toast.LENGTH_LONG)
									.show();
						}else {
							// A reply without a notice key yields an empty string, which clears
							// the text view.
							String notice = jsonObject.optString("notice", "");
							setPhoneCardNoice(notice);
						}
					}
				});
	}
	
	private void setEvent() {
		mPhoneCardType.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard left open by the text fields; returning false lets the
				// spinner still handle the touch and open its list.
				closeSoftKeyBoard();
				return false;
			}

		});
		mPhoneCardEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyPhoneCard();
				
			}
		});		
	}

	private void initView() {
		mRootView = View.inflate(mContext, R.layout.phonecard_recharge, this);
		mInputPhoneCardNum = (EditText) mRootView.findViewById(R.id.et_R_inputPhoneCardNum);
		mInputPhonePw = (EditText) mRootView.findViewById(R.id.et_R_inputPhonePw);
		mPhoneCardNotice = (TextView) mRootView.findViewById(R.id.tv_R_notice);
		mPhoneCardEnter = (Button) mRootView.findViewById(R.id.bt_R_submit);
		
		mPhoneCardType = (Spinner) mRootView.findViewById(R.id.spinner_BP);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(mContext,
						R.array.spinner_phoneCardType,
						R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mPhoneCardType.setAdapter(adapter);
		// Preselects index 4, the fifth entry, so spinner_phoneCardType needs at least five items.
		mPhoneCardType.setSelection(4, true);
	}
	
	private void closeSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when no view in the activity has focus, since there is then no window token
		// to pass.
		if (((Activity) mContext).getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(((Activity) mContext)
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void buyPhoneCard() {
		String cardNo = mInputPhoneCardNum.getText().toString();
		String cardPwd = mInputPhonePw.getText().toString();
		// The card number is checked before the password; only the first empty field is reported
		// and nothing is sent.
		if (TextUtils.isEmpty(cardNo)) {
			Toast.makeText(mContext, "请输入卡号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cardPwd)) {
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// The amount sent is the visible text of the chosen spinner entry, not its index.
			String cardMoney = mPhoneCardType.getSelectedItem().toString();
			submitCard(cardNo, cardPwd, cardMoney);
		}
	}
	
	private void submitCard(String cardNo, String cardPwd, String cardMoney) {
		Map<String, String> p = new HashMap<String, String>();
		// The token is read from the app's static field at submit time; no login check is made
		// here.
		p.put("token", JaltenorApp.token);
		p.put("cardNo", cardNo);
		p.put("cardPwd", cardPwd);
		p.put("cardMoney", cardMoney);		
		DetailModel<RechargeResultTO> detailModel = new DetailModel<RechargeResultTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getRechargeCardUri(),
				JaltenorApp.get().getApiContext(), p);
		
		DetailModelUtil.getData(detailModel, 
				new AbstractDataCallback<RechargeResultTO>(null, mContext) {
					
					@Override
					public void onSuccess(RechargeResultTO to) {
						// The server message is shown for every result; only resultCode 200 goes
						// on to the account overview, otherwise the form stays as it is.
						Toast.makeText(mContext, to.resultMsg, Toast.LENGTH_LONG).show();	
						if (200 == to.resultCode) {
							Intent intent = new Intent();
							intent.setClass(mContext, AccountOverviewActivity.class);
							mContext.startActivity(intent);
						}
					}
				});
	}
	
	private void setPhoneCardNoice(String noice){
		mPhoneCardNotice.setText(noice);
	}
}
