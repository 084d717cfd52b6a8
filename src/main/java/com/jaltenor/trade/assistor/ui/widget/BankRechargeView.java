/*
 * Drives a bank-remittance top-up as a set of panels inside one LinearLayout: choosing a bank and
 * amount, showing the receiving account, entering the actual remittance details, and two panels
 * for a remittance that is already pending. Five RelativeLayout containers sit in mViewGroup;
 * selectViewStub hides them all, shows one, and uses its list index to inflate that panel's
 * ViewStub, bind its widgets and start its data request. Each server call builds a DetailModel and
 * passes it to DetailModelUtil.getData with a callback that either toasts an error or moves to
 * another panel. State is handed between panels through fields: the bank list (mbankItem), the
 * apply response (mStep1RemitTO) and the selected bank name (bankName), which step 3 needs before
 * it can decide which fields are required.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.AccountTO;
import com.jaltenor.trade.assistor.data.to.BankInfoTO;
import com.jaltenor.trade.assistor.data.to.BankTO;
import com.jaltenor.trade.assistor.data.to.RechargeResultTO;
import com.jaltenor.trade.assistor.data.to.RemitTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every button and the time field that the panels bind report here, so onClick dispatches on the
 * view id.
 */
public class BankRechargeView extends LinearLayout implements
		android.view.View.OnClickListener {

	/**
	 * closeSoftKeyBoard casts this to Activity, so the view must be built with an Activity context
	 * whenever a spinner can be touched.
	 */
	private Context mContext;
	private View mRootView;
	/**
	 * Panel roots stay null until their ViewStub is inflated; the null checks in the initView
	 * methods rely on this, because a ViewStub can be inflated only once.
	 */
	private View mStep1;
	private View mStep2;
	private View mStep3;
	private View mOther1;
	private View mOther2;
	private ViewStub mVsStep1;
	private ViewStub mVsStep2;
	private ViewStub mVsStep3;
	private ViewStub mVsOther1;
	private ViewStub mVsOther2;
	/**
	 * The add order in initView fixes the indexes that selectViewStub switches on: 0 step1, 1
	 * step2, 2 step3, 3 other1, 4 other2.
	 */
	private ArrayList<RelativeLayout> mViewGroup;
	private RelativeLayout mRlStep1;
	private RelativeLayout mRlStep2;
	private RelativeLayout mRlStep3;
	private RelativeLayout mRlOther1;
	private RelativeLayout mRlOther2;
	private Button mOther1Enter;
	private Button mStep2cancleRemit;
	private Button mOther2cancleRemit;
	private Button mStep3CanclePrompt;
	private Button mStep3SubmitPrompt;
	private Button mStep2finishPrompt;
	private Button mOther2finishPrompt;
	private String mStep2SendMoney;
	// 银行列表
	private List<BankInfoTO> mbankItem;
	// 账户汇款信息
	protected RemitTO mStep1RemitTO;
	/**
	 * Set only by setdata; read by getMustItem and by the step 2 finish guard in onClick.
	 */
	private String bankName;
	
	/**
	 * Opens a panel straight away and skips the request for the last remittance state: flag 2
	 * opens step 2, flag 3 opens other 2, and any other value selects no panel at all.
	 */
	public BankRechargeView(Context context,int flag) {
		super(context);
		this.mContext = context;
		initView();
		setEvent();
		if(flag==2){
			selectViewStub(mRlStep2);
		}else if(flag==3){
			selectViewStub(mRlOther2);
		}
	}

	/**
	 * Lets the server decide the first panel through initData.
	 */
	public BankRechargeView(Context context) {
		super(context);
		this.mContext = context;
		initView();
		setEvent();
		initData();
	}

	/**
	 * 获取上次操作数据
	 */
	private void initData() {
		// Asks the server how far the user's last remittance got; the answer is read in
		// onSucess4JSONObject, which also receives the result code, so onSuccess is left empty.
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getToBankRemitUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(
				model,
				new AbstractDataCallback<JSONObject>(null,
						mContext) {

					@Override
					public void onSuccess(JSONObject t) {

					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						// On failure only a toast is shown and no panel is selected.
						if (200 != resultCode) {
							Toast.makeText(mContext, "未完成汇款信息获取失败",
									Toast.LENGTH_LONG).show();
						} else {
							// A missing remitStep defaults to 2, so {"remitStep":0} opens other 1,
							// {"remitStep":1} opens other 2, and {} or any other value opens step
							// 1.
							if (t.optInt("remitStep", 2) == 0) {
								selectViewStub(mRlOther1);
							} else if (t.optInt("remitStep", 2) == 1) {
								selectViewStub(mRlOther2);
							} else {
								selectViewStub(mRlStep1);
							}
						}
					}
				});
	}

	private void setEvent() {

	}

	private void initView() {
		mViewGroup = new ArrayList<RelativeLayout>();
		// View.inflate with this as root attaches the layout to this view, so the returned root is
		// this view itself.
		mRootView = View.inflate(mContext, R.layout.bank_recharge, this);
		// ViewStub
		mVsStep1 = (ViewStub) mRootView.findViewById(R.id.vsStep1);
		mVsStep2 = (ViewStub) mRootView.findViewById(R.id.vsStep2);
		mVsStep3 = (ViewStub) mRootView.findViewById(R.id.vsStep3);
		mVsOther1 = (ViewStub) mRootView.findViewById(R.id.vsOther1);
		mVsOther2 = (ViewStub) mRootView.findViewById(R.id.vsOther2);
		// RelativeLayout
		mRlStep1 = (RelativeLayout) mRootView.findViewById(R.id.rlStep1);
		mRlStep2 = (RelativeLayout) mRootView.findViewById(R.id.rlStep2);
		mRlStep3 = (RelativeLayout) mRootView.findViewById(R.id.rlStep3);
		mRlOther1 = (RelativeLayout) mRootView.findViewById(R.id.rlOther1);
		mRlOther2 = (RelativeLayout) mRootView.findViewById(R.id.rlOther2);

		mViewGroup.add(mRlStep1);
		mViewGroup.add(mRlStep2);
		mViewGroup.add(mRlStep3);
		mViewGroup.add(mRlOther1);
		mViewGroup.add(mRlOther2);
	}

	/**
	 * 显示视图
	 * 
	 * @param vg
	 */
	private void selectViewStub(ViewGroup vg) {
		// Hiding every container first means at most one panel is visible after the call.
		for (RelativeLayout layout : mViewGroup) {
			layout.setVisibility(RelativeLayout.GONE);
		}
		vg.setVisibility(RelativeLayout.VISIBLE);
		// A group not in mViewGroup gives -1, matches no case, and is just made visible with no
		// binding or loading.
		int index = mViewGroup.indexOf(vg);
		// Each call binds widgets before loading data, since the data callbacks write into those
		// widgets; selecting a panel again rebinds it and repeats its request.
		switch (index) {
		case 0:
			initViewStep1();
			initData4Step1();
			break;
		case 1:
			initViewStep2();
			initData4Step2();
			break;
		case 2:
			initViewStep3();
			initData4Step3();
			break;
		case 3:
			initViewOther1();
			break;
		case 4:
			initViewOther2();
			initData4Other2();
			break;
		}
	}

	/**
	 * viewStep1加载的数据
	 */
	private void initData4Step1() {
		// Loads the banks for the step 1 spinner; the progress bar is swapped for the spinner only
		// on a 200 result, so on failure the progress bar stays shown.
		DetailModel<BankTO> bankinfo = new DetailModel<BankTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getBanksInfoUri(), JaltenorApp
				.get().getApiContext(), null);
		DetailModelUtil.getData(bankinfo, new AbstractDataCallback<BankTO>(
				null, mContext) {

			@Override
			public void onSuccess(BankTO t) {

				if (t.resultCode != 200) {
					Toast.makeText(mContext, "银行列表获取失败", Toast.LENGTH_LONG)
							.show();
				} else {

					List<String> bankList = new ArrayList<String>();
					// Stored before the names are copied so spinner position i and mbankItem index
					// i name the same bank, which applyBankRecharge relies on to find the bank id.
					setStep1BankItem(t.banks);
					for (BankInfoTO binfo : t.banks) {
						bankList.add(binfo.name);
					}
					ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(
							mContext, R.layout.simple_spinner_item, bankList);
					bankAdapter
							.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
					mStep1Spinner.setAdapter(bankAdapter);
					mStep1Spinner.setSelection(0, true);
					mStep1progressBar.setVisibility(View.GONE);
					mStep1Spinner.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * viewOther2加载的数据
	 */
	private void initData4Other2() {
		// Fills the pending-remittance summary; each field missing from the response becomes an
		// empty string, so the label still shows with nothing after it.
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getRemittanceUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(
				model,
				new AbstractDataCallback<JSONObject>(null,
						mContext) {

					@Override
					public void onSuccess(JSONObject t) {

					}

					@Override
					public void onSucess4JSONObject(JSONObject js,
							int resultCode, String resultMsg) {
						if (resultCode != 200) {
							Toast.makeText(mContext, "汇款信息获取失败",
									Toast.LENGTH_LONG).show();
						} else {
							String s = js.optString("money", "");
							String s1 = js.optString("bank", "");
							String s2 = js.optString("type", "");
							String s3 = js.optString("date", "");
							String s4 = js.optString("name", "");
							String s5 = js.optString("address", "");
							setmOther2Notice("汇款金额：" + s + "\n汇款银行：" + s1
									+ "\n汇款方式：" + s2 + "\n汇款时间：" + s3 + "\n汇款人姓名："
									+ s4 + "\n汇款地址：" + s5);
						}
					}
				});
	}

	/**
	 * viewStep3加载的数据
	 */
	private void initData4Step3() {
		// Position 0 matches the default selection set in initViewStep3; getMustItem reads
		// bankName, so setdata must already have run.
		getMustItem(0);
		setMustItem();
	}

	/**
	 * viewStep3的提交
	 * 
	 * @param money
	 * @param type
	 * @param date
	 * @param address
	 * @param name
	 */
	protected void sumbit_remitStep3(String money, int type, String date,
			String address, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("money", money);
		map.put("type", String.valueOf(type));
		// The date must contain a colon followed by an integer: only the part after the first
		// colon is reformatted, so "… 9:5" becomes "… 9:05:00" and "… 9:30" becomes "… 9:30:00";
		// the hour part is left as it is.
		String min = date.substring(date.indexOf(":") + 1);
		String s = date.substring(0, date.indexOf(":"));
		int dateTime = Integer.parseInt(min);
		if (dateTime < 10) {
			min = "0" + min;
		} else {
			min = String.valueOf(dateTime);
		}
		date = s + ":" + min + ":00";
		map.put("date", date);
		map.put("address", address);
		map.put("name", name);
		// The copy without the token is what gets logged, so the token does not appear in the log
		// line.
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Logger.w("参数", logMap.toString());
		DetailModel<RechargeResultTO> model = new DetailModel<RechargeResultTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getRemittanceSlipUri(), JaltenorApp.get()
						.getApiContext(), map);
		DetailModelUtil.getData(
				model,
				new AbstractDataCallback<RechargeResultTO>(null,
						mContext) {

					@Override
					public void onSuccess(RechargeResultTO t) {
						// On success the open dialog is dismissed, the chat screen opens with
						// sessionKey "2", and the user is told to contact support; otherwise the
						// server's message is shown.
						if (200 == t.resultCode) {
							DialogHelper.dissmissInputPwConfirmDialog();
							Intent intent = new Intent(mContext,IMActivity.class);
							intent.putExtra("sessionKey","2");
							mContext.startActivity(intent);
							Toast.makeText(mContext, "请及时联系充值客服确认到账",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, t.resultMsg,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * 输入框不为空的校验
	 */
	private boolean cheakStep3() {
		boolean endRemit = false;
		String money = mStep3inputNum.getText().toString();
		// Spinner position 0 is sent as type 3, position 6 as type 9.
		int type = mStep3remitType.getSelectedItemPosition() + 3;
		String date = mStep3remitTime.getText().toString();
		String address = mStep3remitAddress.getText().toString();
		String name = mStep3remitName.getText().toString();
		if (TextUtils.isEmpty(money)) {
			Toast.makeText(mContext, "请填写实际汇款金额", Toast.LENGTH_SHORT).show();
		} else if (!money.startsWith(".")
				&& (!money.contains(".") || money.substring(money.indexOf(".") + 1).length() <= 2)) {
			if (TextUtils.isEmpty(date)) {
				Toast.makeText(mContext, "请选择时间", Toast.LENGTH_SHORT).show();
			} else {
				// The chosen time is parsed with minute precision and compared with the current
				// clock; a time later than now is rejected.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long choiceTime = 0;
				try {
					Date choiceDate = sdf.parse(date);
					choiceTime = choiceDate.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long currentTime = System.currentTimeMillis();
				if (choiceTime > currentTime) {
					Toast.makeText(mContext, "汇款时间大于当前时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// Address and name are only required when the flags set by getMustItem say so.
					if (must_address && TextUtils.isEmpty(address)) {
						Toast.makeText(mContext, "请填写汇款地址", Toast.LENGTH_SHORT)
								.show();
					} else if (must_name && TextUtils.isEmpty(name)) {
						Toast.makeText(mContext, "请填写汇款人姓名",
								Toast.LENGTH_SHORT).show();
					} else {
						sumbit_remitStep3(money, type, date, address, name);
						endRemit = true;
					}
				}
			}
		} else {
			Toast.makeText(mContext, "输入金额有误", Toast.LENGTH_SHORT).show();
		}
		return endRemit;
	}

	/**
	 * Both start as required; getMustItem rewrites them and setMustItem and cheakStep3 read them.
	 */
	boolean must_address = true;
	boolean must_name = true;

	/**
	 * 汇款地址与姓名为必填或选填
	 */
	private void setMustItem() {
		if (must_address) {
			mStep3remitAddress.setHint("必填");
		} else {
			mStep3remitAddress.setHint("选填");
		}
		if (must_name) {
			mStep3remitName.setHint("必填");
		} else {
			mStep3remitName.setHint("选填");
		}
	}

	/**
	 * 根据汇款方式和银行决定地址与姓名是否必填
	 */
	private void getMustItem(int position) {
		switch (position) {
		// Example: position 0 with a name matching the first substring gives address optional and
		// name required.
		case 0:
			if (this.bankName.contains("工商")) {
				must_address = false;
				must_name = true;
			} else if (this.bankName.contains("建设")) {
				must_address = false;
				must_name = true;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			break;
		case 1:
			if (this.bankName.contains("工商")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("建设")) {
				must_address = false;
				must_name = true;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			break;
		case 2:
			if (this.bankName.contains("工商")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("建设")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			break;
		case 3:
			if (this.bankName.contains("工商")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("建设")) {
				must_address = false;
				must_name = true;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			break;
		case 4:
			if (this.bankName.contains("工商")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("建设")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			break;
		case 5:
			if (this.bankName.contains("工商")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("建设")) {
				must_address = false;
				must_name = true;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			break;
		case 6:
			if (this.bankName.contains("工商")) {
				must_address = true;
				must_name = false;
			} else if (this.bankName.contains("建设")) {
				must_address = false;
				must_name = true;
			} else if (this.bankName.contains("农业")) {
				must_address = true;
				must_name = false;
			} else {
				must_address = true;
				must_name = true;
			}
			// Positions above 6 match no case and leave the previous flags in place.
			break;
		}
	}

	/**
	 * Reuses the apply response when step 2 follows step 1 in this view; otherwise, as after other
	 * 1 or flag 2, it fetches the pending remittance from the server.
	 */
	private void initData4Step2() {
		if (mStep1RemitTO != null) {
			// money is passed twice: once for display and once to be kept as mStep2SendMoney.
			setdata(mStep1RemitTO.bankName, mStep1RemitTO.money,
					mStep1RemitTO.remitBankOfDeposit, mStep1RemitTO.remitBank,
					mStep1RemitTO.remitAccountNo,
					mStep1RemitTO.remitAccountName, mStep1RemitTO.money);
		} else {
			sumbitRemitBank4Step2();
		}
	}

	/**
	 * Binds the pending-remittance panel; it must run before setmOther2Notice, which writes into
	 * the TextView found here.
	 */
	private void initViewOther2() {
		if (mOther2 == null) {
			mOther2 = mVsOther2.inflate();
		}
		mOther2Notice = (TextView) mOther2
				.findViewById(R.id.tv_bank1otherLayout_1);
		mOther2finishPrompt = (Button) mOther2
				.findViewById(R.id.bt_bank1otherLayout_1_finishPrompt);
		mOther2cancleRemit = (Button) mOther2
				.findViewById(R.id.bt_bank1otherLayout_1_cancleRemit);
		mOther2finishPrompt.setOnClickListener(this);
		mOther2cancleRemit.setOnClickListener(this);
	}

	private TextView mOther2Notice;

	/**
	 * mOther2Notice is null until initViewOther2 has run.
	 */
	public void setmOther2Notice(String notice) {
		mOther2Notice.setText(notice);
	}

	/**
	 * Binds the single button that moves a not-yet-sent pending remittance on to step 2.
	 */
	private void initViewOther1() {
		if (mOther1 == null) {
			mOther1 = mVsOther1.inflate();
		}
		mOther1Enter = (Button) mOther1.findViewById(R.id.bt_bank1other_Enter);
		mOther1Enter.setOnClickListener(this);

	}

	/**
	 * Binds the account details panel; setdata writes into these TextViews, so this must run
	 * first.
	 */
	private void initViewStep2() {
		if (mStep2 == null) {
			mStep2 = mVsStep2.inflate();
		}
		mStep2finishPrompt = (Button) mStep2
				.findViewById(R.id.bt_Bank2_finishPrompt);
		mStep2yourChoiceBank = (TextView) mStep2
				.findViewById(R.id.tv_Bank2_yourChoiceBank);
		mStep2yourNeedRemit = (TextView) mStep2
				.findViewById(R.id.tv_Bank2_yourNeedRemit);
		mStep2remitBank = (TextView) mStep2.findViewById(R.id.tv_Bank2_remitBank);
		mStep2openAccount = (TextView) mStep2
				.findViewById(R.id.tv_Bank2_openAccount);
		mStep2remitId = (TextView) mStep2.findViewById(R.id.tv_Bank2_remitId);
		mStep2remitName = (TextView) mStep2.findViewById(R.id.tv_Bank2_remitName);
		mStep2cancleRemit = (Button) mStep2
				.findViewById(R.id.bt_Bank2_cancleRemit);
		mStep2finishPrompt.setOnClickListener(this);
		mStep2cancleRemit.setOnClickListener(this);
	}

	private TextView mStep2yourChoiceBank;
	private TextView mStep2yourNeedRemit;
	private TextView mStep2remitBank;
	private TextView mStep2openAccount;
	private TextView mStep2remitId;
	private TextView mStep2remitName;

	/**
	 * Besides filling step 2, this sets bankName, which is what allows onClick to open step 3 and
	 * lets getMustItem choose the required fields.
	 */
	public void setdata(String bankName, String money,
			String remitBankOfDeposit, String remitBank, String remitAccountNo,
			String remitAccountName, String monery) {
		this.bankName = bankName;
		mStep2yourChoiceBank.setText(bankName);
		mStep2yourNeedRemit.setText(money);
		mStep2openAccount.setText(remitBankOfDeposit);
		mStep2remitBank.setText(remitBank);
		mStep2remitId.setText(remitAccountNo);
		mStep2remitName.setText(remitAccountName);
		mStep2SendMoney = monery;
	}

	/**
	 * Binds step 3: the type spinner is filled from a resource array and preset to position 0, and
	 * the time field opens the picker through onClick.
	 */
	private void initViewStep3() {
		if (mStep3 == null) {
			mStep3 = mVsStep3.inflate();
		}
		mStep3remitType = (Spinner) mStep3.findViewById(R.id.spinner_Bank3_remitType);
		ArrayAdapter<CharSequence> _adapter;
		_adapter = ArrayAdapter.createFromResource(mContext,
				R.array.spinner_remitType, R.layout.simple_spinner_item);
		_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mStep3remitType.setAdapter(_adapter);
		mStep3remitType.setSelection(0, true);
		mStep3remitTime = (TextView) mStep3.findViewById(R.id.tv_Bank3_remitTime);
		mStep3remitAddress = (EditText) mStep3
				.findViewById(R.id.et_Bank3_remitAddress);
		mStep3remitName = (EditText) mStep3.findViewById(R.id.et_Bank3_remitName);
		mStep3SubmitPrompt = (Button) mStep3
				.findViewById(R.id.bt_Bank3_SubmitPrompt);
		mStep3CanclePrompt = (Button) mStep3
				.findViewById(R.id.bt_Bank3_CanclePrompt);
		mStep3inputNum = (EditText) mStep3.findViewById(R.id.et_Bank3_inputNum);
		mStep3SubmitPrompt.setOnClickListener(this);
		mStep3CanclePrompt.setOnClickListener(this);
		mStep3remitTime.setOnClickListener(this);

		mStep3remitType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch and returns false so the spinner still handles the
				// touch and opens.
				closeSoftKeyBoard();
				return false;
			}
		});
		mStep3remitType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each type change recomputes and redisplays which of address and name are
						// required.
						getMustItem(position);
						setMustItem();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
	}

	private Spinner mStep3remitType;
	private TextView mStep3remitTime;
	private EditText mStep3remitAddress;
	private EditText mStep3remitName;
	private EditText mStep3inputNum;

	private void setStep3remitTime(String time) {
		mStep3remitTime.setText(time);
	}

	/**
	 * Binds step 1; the spinner stays hidden behind the progress bar until the bank list arrives.
	 */
	private void initViewStep1() {
		if (mStep1 == null) {
			mStep1 = mVsStep1.inflate();
		}
		mStep1Spinner = (Spinner) mStep1.findViewById(R.id.spinner_Bank1);
		mStep1progressBar = (ProgressBar) mStep1
				.findViewById(R.id.progressBar_Bank1);
		mStep1InputNum = (EditText) mStep1.findViewById(R.id.rl_Ali_inputNum);
		mStep1Enter = (Button) mStep1.findViewById(R.id.bt_Bank1_Enter);
		mStep1Enter.setOnClickListener(this);
		mStep1Spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeSoftKeyBoard();
				return false;
			}
		});
	}

	/**
	 * 关闭输入键盘
	 */
	private void closeSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (((Activity) mContext).getCurrentFocus() == null)
			return;
		inputManager.hideSoftInputFromWindow(
				((Activity) mContext).getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leads to step 2 with no apply response, so step 2 fetches the pending remittance.
		case R.id.bt_bank1other_Enter:
			selectViewStub(mRlStep2);
			break;
		case R.id.bt_bank1otherLayout_1_finishPrompt:
			Intent intent = new Intent(mContext, IMActivity.class);
			intent.putExtra("sessionKey","2");
			mContext.startActivity(intent);
			break;
		case R.id.bt_bank1otherLayout_1_cancleRemit:
			cancleRecharge();
			break;
		case R.id.bt_Bank1_Enter:
			// 提交汇款信息数据
			applyBankRecharge();
			break;
		case R.id.bt_Bank2_finishPrompt:
			// Blocks step 3 until step 2 data has loaded, because getMustItem reads bankName.
			if (bankName == null) {
				Toast.makeText(mContext, "数据未完成加载，还不能提交",
						Toast.LENGTH_SHORT).show();
				break;
			}
			selectViewStub(mRlStep3);
			break;
		case R.id.bt_Bank2_cancleRemit:
			cancleRecharge();
			break;
		case R.id.tv_Bank3_remitTime:
			setTime();
			break;
		case R.id.bt_Bank3_SubmitPrompt:
			// 最后提交汇款信息
			cheakStep3();
			break;
		case R.id.bt_Bank3_CanclePrompt:
			cancleRecharge();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the date-time picker dialog; confirming without changing the time keeps the dialog
	 * open with a prompt, otherwise the text is written to the step 3 time field and the dialog is
	 * closed.
	 */
	private void setTime() {
		final DataTimeConfirmLayout layout = new DataTimeConfirmLayout(
				mContext);
		layout.setCurrentTimeIs0();
		DialogHelper.dataTimeConfirmDialog(layout, new View.OnClickListener() {
			public void onClick(View v) {
				String input = layout.getTime();
				if (!layout.getTimeIsChanged()) {
					Toast.makeText(mContext, "请设置汇款时间", Toast.LENGTH_SHORT)
							.show();
				} else {
					setStep3remitTime(input);
					DialogHelper.dissmissInputPwConfirmDialog();
				}
			}
		});
	}

	/**
	 * viewStep1向viewStep2进行的校验
	 */
	private void applyBankRecharge() {
		String monery = mStep1InputNum.getText().toString();
		if (TextUtils.isEmpty(monery)) {
			Toast.makeText(mContext, "请输入汇款金额", Toast.LENGTH_SHORT).show();
		} else {
			int i_monery;
			try {
				// Only whole numbers parse, so "12.5" or "abc" gets the format message.
				i_monery = Integer.parseInt(monery);
			} catch (Exception e) {
				Toast.makeText(mContext, "请输入正确的汇款金额格式", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The range is inclusive: "1" and "999999" pass, "0" and "1000000" are rejected.
			if (i_monery < 1 || i_monery > 999999) {
				Toast.makeText(mContext, "汇款金额最低1元，最多999999元",
						Toast.LENGTH_SHORT).show();
			} else {
				if (mbankItem != null) {
					// The spinner position indexes mbankItem directly, as both come from the same
					// bank list in initData4Step1.
					BankInfoTO infoTO = mbankItem.get(mStep1Spinner
							.getSelectedItemPosition());
					sumbitRemitBank(String.valueOf(infoTO.id), monery);
				} else {
					Toast.makeText(mContext, "数据未完成加载，还不能提交",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 提交汇款信息
	 */
	private void sumbitRemitBank(String bankId, String money) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("bankId", bankId);
		map.put("money", money);
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Logger.w("参数", logMap.toString());
		DetailModel<RemitTO> model = new DetailModel<RemitTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getBankRemitUri(), JaltenorApp
				.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<RemitTO>(
				null, mContext) {

			@Override
			public void onSuccess(RemitTO t) {
				if (200 == t.resultCode) {
					mStep1RemitTO = t;
					selectViewStub(mRlStep2);
				} else {
					Toast.makeText(mContext, "申请汇款失败", Toast.LENGTH_LONG)
							.show();
				}
			}

		});
	}

	/**
	 * viewStep2数据加载
	 */
	private void sumbitRemitBank4Step2() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Logger.w("参数", logMap.toString());
		DetailModel<RemitTO> model = new DetailModel<RemitTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getBankRemitUri(), JaltenorApp
				.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<RemitTO>(
				null, mContext) {

			@Override
			public void onSuccess(RemitTO t) {
				if (200 == t.resultCode) {
					// The same money value is passed for both the display and the stored amount.
					setdata(t.bankName, t.money, t.remitBankOfDeposit,
							t.remitBank, t.remitAccountNo, t.remitAccountName,
							t.money);
				} else {
					Toast.makeText(mContext, "获取汇款数据失败", Toast.LENGTH_LONG)
							.show();
				}
			}

		});

	}

	/**
	 * 给viewStep1银行列表填入数据
	 * 
	 * @param bankItem
	 */
	private void setStep1BankItem(List<BankInfoTO> bankItem) {
		mbankItem = bankItem;
	}

	private ProgressBar mStep1progressBar;
	private EditText mStep1InputNum;
	private Spinner mStep1Spinner;
	private Button mStep1Enter;

	/**
	 * 给充值类型的spinner传值
	 * 
	 * @param bankList
	 */
	public void setStep1BankTypeItems(List<String> bankList) {
		ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(mContext,
				R.layout.simple_spinner_item, bankList);
		bankAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mStep1Spinner.setAdapter(bankAdapter);
		mStep1Spinner.setSelection(0, true);
		mStep1progressBar.setVisibility(View.GONE);
		mStep1Spinner.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消充值
	 */
	private void cancleRecharge() {
		DetailModel<AccountTO> model = new DetailModel<AccountTO>((JaltenorApp
				.get().getRequestQueue()), (UriHelper.getAccountOverviewUri()),
				(JaltenorApp.get().getApiContext()), null);

		DetailModelUtil.getData(model,
				new AbstractDataCallback<AccountTO>(null,
						mContext) {
					@Override
					public void onSuccess(AccountTO t) {
						dealResData(t);
					}

				});
	}

	/**
	 * Builds the password dialog; an empty input keeps the dialog open with a prompt, any other
	 * input is sent to cancleRemit.
	 */
	private void dealResData(AccountTO t) {
		StringBuilder notice = new StringBuilder();
		notice.append("您的操作需要进行安全验证");
		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(
				mContext);
		TextView noticeTextView = payPasswordInput.getNoticeTextView();
		noticeTextView.setText(notice.toString());

		DialogHelper.showInputPwConfirmDialog(payPasswordInput,
				new View.OnClickListener() {
					public void onClick(View v) {
						String input = payPasswordInput.getInput();
						if (TextUtils.isEmpty(input)) {
							Toast.makeText(mContext, "请输入支付密码",
									Toast.LENGTH_SHORT).show();
						} else {
							cancleRemit(input);
						}
					}
				});
	}

	/**
	 * Sends the token and payment password to cancel the remittance; any non-200 result is
	 * reported as a wrong password and the dialog stays open.
	 */
	private void cancleRemit(String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("pwd", pwd);
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getCancleBankRemitUri(),
				JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(
				model,
				new AbstractDataCallback<JSONObject>(null,
						mContext) {

					@Override
					public void onSuccess(JSONObject t) {

					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						if (resultCode != 200) {
							Toast.makeText(mContext, "支付密码错误",
									Toast.LENGTH_LONG).show();
						} else {
							// On success the dialog is closed and the home screen is started.
							DialogHelper.dissmissInputPwConfirmDialog();
							Toast.makeText(mContext, "汇款取消成功",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(mContext,
									HomeActivity.class);
							mContext.startActivity(intent);
						}
					}
				});

	}
}
