/*
 * Shows a form for adding a withdrawal bank account and, once the server accepts it, opens
 * WithdrawActivity. The constructor builds the views first and then starts loading the bank list
 * into the spinner. When that load returns code 200, it fills both the spinner and bankItem from
 * one list, so each spinner position matches a bankItem index. Tapping the next button checks the
 * fields, then addAccount posts them. The two withdraw flags given to the constructor decide which
 * withdrawId is passed on.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.BankInfoTO;
import com.jaltenor.trade.assistor.data.to.BankTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.WithdrawActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BankAddWithDrawView extends LinearLayout {

	private View mRootView;
	private Spinner mSpinnerBankType;
	private EditText mEtbankId;
	private EditText mEtbankName;
	private EditText mEtbankProvince;
	private EditText mEtbankCity;
	private Button mBtnext;
	private ProgressBar mProgressBar;
	private List<BankInfoTO>bankItem;
	private Context mContext;
	private boolean hasWithdraw;			//状态是否有提现中
	private boolean hasTodayWithdraw;		//状态是否是今天已经申请提现了


	/**
	 * The flags are stored before initView and initData because the submit callback reads them
	 * later; initView has to run before initData, since the load callback uses the spinner and
	 * progress bar it finds.
	 */
	public BankAddWithDrawView(Context context,boolean hasWithDraw, boolean hasTodayWithdraw) {
		super(context);
		this.hasWithdraw=hasWithDraw;
		this.hasTodayWithdraw=hasTodayWithdraw;
		mContext = context;
		initView();
		initData();
	}

	/**
	 * Requests the bank list with no parameters; until a 200 result arrives, the progress bar
	 * stays as it is and bankItem stays null.
	 */
	private void initData() {
		final DetailModel<BankTO> mdoel = new DetailModel<BankTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getBanksInfoUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(mdoel, new AbstractDataCallback<BankTO>(null,
				mContext) {

			@Override
			public void onSuccess(BankTO t) {
				if (t.resultCode == 200) {
					List<String> bankList=new ArrayList<String>();
					// bankItem keeps the same list that the names are read from, in the same
					// order, so a spinner position can be looked up directly in it.
					bankItem=t.banks;
					for(BankInfoTO binfo: t.banks){				//初始化spinner表格
						bankList.add(binfo.name);
					}
					ArrayAdapter<String>bankAdapter=new ArrayAdapter<String>(mContext,  R.layout.simple_spinner_item,bankList);
					bankAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
					mSpinnerBankType.setAdapter(bankAdapter);
					// Selecting position 0 means a loaded list has a bank chosen by default; an
					// empty list leaves no valid selection, which the click check handles.
					mSpinnerBankType.setSelection(0, true);
					mProgressBar.setVisibility(View.GONE);
					mSpinnerBankType.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void initView() {
		// Inflates the layout with this view as its root, so the fields below are looked up inside
		// this widget.
		mRootView = View.inflate(mContext, R.layout.add_bankuser_withdraw, this);
		mSpinnerBankType=(Spinner) mRootView.findViewById(R.id.spinner_AWA_bankType);
		mProgressBar=(ProgressBar) mRootView.findViewById(R.id.pb_AWA_bankType);
		mEtbankId=(EditText) mRootView.findViewById(R.id.et_AWA_bankId);
		mEtbankName=(EditText) mRootView.findViewById(R.id.et_AWA_bankName);
		mEtbankProvince=(EditText) mRootView.findViewById(R.id.et_AWA_bankProvince);
		mEtbankCity=(EditText) mRootView.findViewById(R.id.et_AWA_bankCity);
		mBtnext=(Button) mRootView.findViewById(R.id.bt_AWA_next);
		mBtnext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		//点击下一步后的响应事件
				String account = mEtbankId.getText().toString();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(mContext, "请输入提现银行账号", Toast.LENGTH_SHORT)
							.show();
				} else {
					String name = mEtbankName.getText().toString();
					if (TextUtils.isEmpty(name)) {
						Toast.makeText(mContext, "请填写开户人姓名",
								Toast.LENGTH_SHORT).show();
					} else {
						String province= mEtbankProvince.getText().toString();
						if (TextUtils.isEmpty(province)) {
							Toast.makeText(mContext, "请选择账号开户地省",
									Toast.LENGTH_SHORT).show();
						} else {
							String city=mEtbankCity.getText().toString();
							if (TextUtils.isEmpty(city)) {
								Toast.makeText(mContext, "请选择账号开户地市",
										Toast.LENGTH_SHORT).show();
							} else {
								// bankItem is only set once the bank list has loaded with code
								// 200, so a tap before that, or with no bank selected, only
								// shows a toast.
								int position = mSpinnerBankType.getSelectedItemPosition();
								if (bankItem == null || position < 0 || position >= bankItem.size()) {
									Toast.makeText(mContext, "请选择提现银行",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// The selected bank's id is sent as a string and is taken from
								// bankItem at the spinner's index.
								String bankId=String.valueOf(bankItem.get(position).id);
								addAccount( account, name, province,
										city, bankId);
							}
						}
					}
				}

			}
		});

	}

	/**
	 * Posts the six form values, with the app token, as request parameters; whatever the server
	 * returns is handled in the callback below.
	 */
	private void addAccount(String account, String name, String province,
			String city, String bankId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("account", account);
		map.put("name", name);
		map.put("province", province);
		map.put("city", city);
		map.put("bankId", bankId);
		// the token is left out of the log
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Logger.w("参数", logMap.toString());
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getaddWithdrawAccountUri(),
				JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode,
					String resultMsg) {
				if (resultCode == 200) {
					Toast.makeText(mContext, "添加提现用户成功", Toast.LENGTH_LONG).show();
					// If either flag is set, the activity gets withdrawId -1 and the user is told
					// a request was already made today; if not, the id comes from the response.
					if (hasWithdraw || hasTodayWithdraw) {
						Intent intent = new Intent(mContext, WithdrawActivity.class);
						intent.putExtra("withdrawId", -1);
						intent.putExtra("hasWithdraw", hasWithdraw);
						intent.putExtra("hasTodayWithdraw", hasTodayWithdraw);
						mContext.startActivity(intent);
						Toast.makeText(mContext, "您今天已经提交过提现申请了，请明天再试吧", Toast.LENGTH_SHORT).show();
					} else {
						// optInt falls back to -1 when the response has no withdrawId, which is
						// the same value the other branch sends.
						int withdrawId = t.optInt("withdrawId", -1);
						Intent intent = new Intent(mContext,
								WithdrawActivity.class);
						intent.putExtra("withdrawId", withdrawId);
						intent.putExtra("hasWithdraw", hasWithdraw);
						intent.putExtra("hasTodayWithdraw", hasTodayWithdraw);
						mContext.startActivity(intent);
					}
				} else {
					// An empty server message is replaced with a generic failure text, so the
					// toast always has something to show.
					if (TextUtils.isEmpty(resultMsg)) {
						resultMsg = "添加提现用户失败";
					}
					Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG)
							.show();
				}
			}

			// Shows the failure toast first and then hands the error on to the base callback.
			public void onError(Throwable throwable) {
				Toast.makeText(mContext, "添加提现用户失败", Toast.LENGTH_LONG).show();
				super.onError(throwable);
			};
		});

	}
	

}
