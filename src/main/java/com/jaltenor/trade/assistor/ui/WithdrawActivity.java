/*
 * Runs a three-step withdrawal flow inside one screen: step 1 lists the user's withdrawal
 * accounts, step 2 loads the balance and fees for the chosen account and checks an amount, and
 * step 3 loads a summary that the user confirms with a payment password or cancels. The step 2 and
 * step 3 panels are inflated from ViewStubs the first time they are needed. curPage records the
 * visible step and drives back navigation. curid and _monery carry the choices made in steps 1 and
 * 2 into the step 3 request. Every server call builds a DetailModel, attaches a ChangedListener
 * and then calls startLoad, and only a resultCode of 200 counts as success.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.WithdrawAccountInfoTO;
import com.jaltenor.trade.assistor.data.to.WithdrawAccountTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.InputPwConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.NavigationBarWidget;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements OnClickListener {

	/**
	 * Id of the selected withdrawal account, or -1 when none is chosen. It is set from a tapped
	 * row or from the withdrawId extra, used in the balance URI, and sent as withdrawId in the
	 * step 3 request.
	 */
	protected int curid = -1;
	protected String curAccount;
	/**
	 * Visible step, from 1 to 3. onBackPressed uses it to decide whether to go back one step or
	 * leave the screen.
	 */
	protected int curPage = 1;
	protected double balance;
	
	private View rootView;
	private View step2RootView;
	private View step3RootView;
	private NavigationBarWidget bar;

	private ListView lv_WD_acount;
	private Button bt_WD_addAcount;

	private RelativeLayout rl_WD_step1Layout;
	private RelativeLayout rl_WD_step2Layout;
	private RelativeLayout rl_WD_step3Layout;

	private ViewStub vs_WD_step2Layout;
	private ViewStub vs_WD_step3Layout;

	private static final String TITLE_STYLE_ACCOUNT = "账户提现";

	private Context mContext;
	/**
	 * hasTodayWithdraw, hasWithdraw and withdrawId come from the launching intent. onResume reads
	 * them each time to choose which step to show.
	 */
	private boolean hasTodayWithdraw;
	private boolean hasWithdraw;
	private int withdrawId;
	/**
	 * Read only in the item click handler. While it is true, tapping an account does nothing.
	 */
	private boolean isEdit;
	private List<WithdrawAccountInfoTO> accounts;
	private AccountAdapter adapter;
	private TextView tv_WD2_notice;
	private Button bt_WD2_NextStep;
	private EditText rl_Bank3_inputNum;
	/**
	 * Balance minus the bank and labour fees, computed in initBlanceInfo. It stays 0 until that
	 * request succeeds, and step 2 rejects any amount above it.
	 */
	private double maxWithdraw;
	/**
	 * Raw text of the amount entered in step 2. It is sent as "money" when step 3 loads its
	 * summary.
	 */
	private String _monery;
	private TextView tv_WD3_data;
	private Button bt_WD3_immediately;
	private Button bt_WD3_cancle;
	/**
	 * One listener shared by every row's delete icon. It reads the account id that getView stores
	 * as a String tag.
	 */
	private OnClickListener delOnClickListener;
	private TextView tv_WD3_data_prompt;



	@Override
	protected View getMainView() {
		return null;
	}

	/**
	 * initView has to run before setEvent, because setEvent attaches the adapter and listeners to
	 * the views that initView looks up. The adapter is created first for the same reason.
	 */
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		rootView = View.inflate(mContext, R.layout.withdraw_step1_activity, null);
		adapter = new AccountAdapter();
		initView();
		setEvent();
		hasWithdraw = getIntent().getBooleanExtra("hasWithdraw", false);
		hasTodayWithdraw = getIntent().getBooleanExtra("hasTodayWithdraw", false);
		withdrawId = getIntent().getIntExtra("withdrawId", -1);
		return rootView;
	}
	
	private void setEvent(){
		lv_WD_acount.setAdapter(adapter);
		bt_WD_addAcount.setOnClickListener(this);
		lv_WD_acount.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Allows only one withdrawal request per day. When the flag is set, the tap stops
				// here before any state changes.
				if (hasTodayWithdraw) {
					Toast.makeText(mContext, "您今天已经提交过提现申请了，请明天再试吧", Toast.LENGTH_SHORT).show();
					return;
				}
				// accounts is not null at this point, because a row can only exist after
				// getAccounts has filled the list.
				WithdrawAccountInfoTO infoTO = accounts.get(position);
				if (!isEdit) {
					curid=infoTO.id;//存储id
					curAccount=infoTO.account;//存储账号
					rl_WD_step1Layout.setVisibility(View.GONE);
					rl_WD_step2Layout.setVisibility(View.VISIBLE);
					// A ViewStub can be inflated only once, and a second inflate throws an
					// IllegalStateException. The null check makes later visits reuse the inflated
					// view and skip rebinding the listeners.
					if(step2RootView==null){
						step2RootView = vs_WD_step2Layout.inflate();
						setStep2Event();
					}
					// Must come after setStep2Event, because the balance response writes into the
					// step 2 views that setStep2Event looks up.
					initBlanceInfo();
					curPage=2;
					setBarStyle(curPage);
				}
			}
		});
		
		delOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				delAccount(id);
			}
		};
	}
	
	/**
	 * Binds the step 2 notice, amount field and next button. It must run exactly once, right after
	 * the step 2 stub is inflated, and before initBlanceInfo or onClick touch those fields.
	 */
	protected void setStep2Event(){
		tv_WD2_notice = (TextView) step2RootView.findViewById(R.id.tv_WD2_notice);
		rl_Bank3_inputNum = (EditText) step2RootView.findViewById(R.id.rl_Bank3_inputNum);
		bt_WD2_NextStep = (Button) step2RootView.findViewById(R.id.bt_WD2_NextStep);
		bt_WD2_NextStep.setOnClickListener(this);
	}

	/**初始化提现余额和手续费信息*/
	private void initBlanceInfo() {
		final DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getBalanceInfoUri(String.valueOf(curid)),
				JaltenorApp.get().getApiContext(), null);
		
		model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
                Toast.makeText(mContext, "资金数据获取失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }
	        @Override
	        public void onChanged() {
	            try {
	                JSONObject js = (JSONObject) model.getData();
	                int resultCode = js.optInt("resultCode",-1);
	                if(resultCode!=200){
	                	Toast.makeText(mContext, "资金数据获取失败", Toast.LENGTH_LONG).show();
	                }else{
	                	
	                	balance = js.optDouble("balance",0);
	                	double labourFee = js.optDouble("labourFee",0);
	                	double bankFee = js.optDouble("bankFee",0);
	                	// Example: balance 100, labourFee 2 and bankFee 3 give maxWithdraw 95.
	                	// Missing keys count as 0.
	                	maxWithdraw = balance-labourFee-bankFee;
	                	// The threshold is tested on the raw balance, not on maxWithdraw. Example:
	                	// balance 50 with fees of 5 enables the input, but maxWithdraw is 45, so
	                	// any valid amount (at least 50) is later rejected as insufficient
	                	// balance.
	                	if(balance<50){ 
	                		CharSequence tv_WD2_notice_stirng = Html.fromHtml("<font color='red'>金额不足无法提现</font>");
	                		tv_WD2_notice.setText(tv_WD2_notice_stirng);
	                		rl_Bank3_inputNum.setEnabled(false);
	    	                bt_WD2_NextStep.setEnabled(false);
	                	}else{
	                		// Formats with two decimals, so 95 shows as "95.00" and 1234.5 shows
	                		// as "1234.50".
	                		String needBalanceS = new DecimalFormat("0.00").format(maxWithdraw);
	                		CharSequence tv_WD2_notice_stirng = Html.fromHtml("<font color='#7b7b7b'>扣除手续费后，可用余额为：</font><font color='#f76363'><big>"+ needBalanceS +"</big></font><font color='#7b7b7b'> 元。</font>");
	                		tv_WD2_notice.setText(tv_WD2_notice_stirng);
	    	                rl_Bank3_inputNum.setEnabled(true);
	    	                bt_WD2_NextStep.setEnabled(true);
	                	}
	                }
	            } catch (Exception e) {
	                setLoadingBarVisibility(View.GONE);
	                e.printStackTrace();
	                Toast.makeText(mContext, "资金数据获取失败", Toast.LENGTH_LONG).show();
	            }
	        }
	    });
	    model.startLoad();
	}
	/**删除提现账户*/
	protected void delAccount(String id) {
		final DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getdeleteWithdrawAccountUri(id),
				JaltenorApp.get().getApiContext(), null);
		
		model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }
	        @Override
	        public void onChanged() {
	            try {
	                JSONObject js = (JSONObject) model.getData();
	                int resultCode = js.optInt("resultCode",-1);
	                if(resultCode!=200){
	                	Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
	                }else{
	                	Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
	                	getAccounts();
	                }
	            } catch (Exception e) {
	                setLoadingBarVisibility(View.GONE);
	                e.printStackTrace();
	                Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
	            }
	        }
	    });
	    model.startLoad();
	}
	
	/**
	 * Displays the outer accounts field and reports 0 rows while it is null. It has to be notified
	 * after accounts is replaced.
	 */
	class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return accounts == null ? 0 : accounts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the account object. Callers read accounts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the ViewHolder
			// stored in the tag is never read back.
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.acount_item, null);
			holder.iv_acountItmeDelete = (ImageView) convertView
					.findViewById(R.id.iv_acountItmeDelete);
			holder.iv_acountItmeDelete.setOnClickListener(delOnClickListener);
			holder.tv_acountItmeId = (TextView) convertView
					.findViewById(R.id.tv_acountItmeId);
			holder.tv_acountFeeNotice = (TextView) convertView
					.findViewById(R.id.tv_acountFeeNotice);
			convertView.setTag(holder);
			
			holder.iv_acountItmeDelete.setVisibility(View.VISIBLE);
			
			WithdrawAccountInfoTO infoTO = accounts.get(position);
			// The String id stored here is what delOnClickListener casts back and passes to
			// delAccount.
			holder.iv_acountItmeDelete.setTag(String.valueOf(infoTO.id));//存储id
			String msg1 = infoTO.bankName+" "+infoTO.account; 
			holder.tv_acountItmeId.setText(msg1);
			String msg2 = infoTO.feeNotice;
			holder.tv_acountFeeNotice.setText(msg2);

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv_acountItmeDelete;
		TextView tv_acountItmeId;
		TextView tv_acountFeeNotice;
	}

	private void initView() {
		lv_WD_acount = (ListView) rootView.findViewById(R.id.lv_WD_acount);
		// Blocks focus on the row children so the clickable delete icon does not take taps away
		// from the list's item click listener.
		lv_WD_acount
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		bt_WD_addAcount = (Button) rootView
				.findViewById(R.id.bt_WD_addAcount);

		rl_WD_step1Layout = (RelativeLayout) rootView
				.findViewById(R.id.rl_WD_step1Layout);
		rl_WD_step2Layout = (RelativeLayout) rootView
				.findViewById(R.id.rl_WD_step2Layout);
		vs_WD_step2Layout = (ViewStub) rootView
				.findViewById(R.id.vs_WD_step2Layout);
		rl_WD_step3Layout = (RelativeLayout) rootView
				.findViewById(R.id.rl_WD_step3Layout);
		vs_WD_step3Layout = (ViewStub) rootView
				.findViewById(R.id.vs_WD_step3Layout);
	}

	/**
	 * Runs on every resume, so the navigation bar is restyled and the starting step is chosen
	 * again each time the screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		bar = getNavigationBarWidget();
		bar.setCustomStyle(TITLE_STYLE_ACCOUNT, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// A pending withdrawal goes straight to step 3. On first inflation, setStep3Event loads
		// the summary itself. Otherwise initWithDrawInfo reloads it.
		if (hasWithdraw) {
			if (step3RootView == null) {
				step3RootView = vs_WD_step3Layout.inflate();
				setStep3Event();
			} else {
				initWithDrawInfo();
			}
	        curPage=3;
	        setBarStyle(curPage);
			rl_WD_step1Layout.setVisibility(View.GONE);
			rl_WD_step2Layout.setVisibility(View.GONE);
			rl_WD_step3Layout.setVisibility(View.VISIBLE);
		} else if (withdrawId != -1) {
			curid = withdrawId;
			rl_WD_step1Layout.setVisibility(View.GONE);
			rl_WD_step2Layout.setVisibility(View.VISIBLE);
			if(step2RootView==null){
				step2RootView = vs_WD_step2Layout.inflate();
				setStep2Event();
			}
			initBlanceInfo();
	        curPage=2;
	        setBarStyle(curPage);
		}else {
	        setBarStyle(curPage);
			// Reloads the list on every resume in step 1, so an account added in
			// AddWithdrawAcctActivity2 shows up on return.
			getAccounts();
		}
	}

	/**
	 * Pages 1 to 3 all set the same title, and any other value leaves the title unchanged.
	 */
	private void setBarStyle(int cur) {
		switch (cur) {
		case 1:
			bar.setMiddleTitleText("账户提现");
			break;
		case 2:
			bar.setMiddleTitleText("账户提现");
			break;
		case 3:
			bar.setMiddleTitleText("账户提现");
			break;
		}

	}

	/**
	 * Fetches the account list and replaces accounts with the server's list. It then notifies the
	 * adapter so the rows are rebuilt.
	 */
	private void getAccounts() {
		final DetailModel<WithdrawAccountTO> model = new DetailModel<WithdrawAccountTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getWithdrawAccountUri(),JaltenorApp.get().getApiContext(), null);
		model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "提现账户列表获取失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }
	        @Override
	        public void onChanged() {
	            try {
                            WithdrawAccountTO js = (WithdrawAccountTO) model.getData();
                            int resultCode = js.resultCode;
	                if(resultCode!=200){
	                	Toast.makeText(mContext, "提现账户列表获取失败", Toast.LENGTH_LONG).show();
	                }else{
	                	accounts = js.accounts;
	                	adapter.notifyDataSetChanged();
	                	rootView.invalidate();
	                }
	            } catch (Exception e) {
	                setLoadingBarVisibility(View.GONE);
	                e.printStackTrace();
	                Toast.makeText(mContext, "提现账户列表获取失败", Toast.LENGTH_LONG).show();
	            }
	        }
	    });
	    model.startLoad();
	}

	/**
	 * The default back behaviour is not called. Step 2 returns to step 1, clears curid and reloads
	 * the list. Steps 1 and 3 start AccountOverviewActivity. Any other curPage value does nothing.
	 */
	@Override
	public void onBackPressed() {
        switch (curPage) {
		case 1:
			setBarStyle(curPage);
			Intent intent = new Intent();
			intent.setClass(mContext, AccountOverviewActivity.class);
			startActivity(intent);
			break;
		case 2:
			rl_WD_step1Layout.setVisibility(View.VISIBLE);
			rl_WD_step2Layout.setVisibility(View.GONE);
			curPage = 1;
	        setBarStyle(curPage);
			curid=-1;
			getAccounts();
			break;
		case 3:
			 Intent intent2 = new Intent();
			 intent2.setClass(mContext, AccountOverviewActivity.class);
			 startActivity(intent2);
			break;
		}
	}

	/**
	 * The keyboard is hidden before any button is handled, so validation toasts are not covered by
	 * the keyboard.
	 */
	@Override
	public void onClick(View v) {
		closeSoftKeyBoard();
		switch (v.getId()) {
		// Passes the withdrawal flags on so the add-account screen knows the current withdrawal
		// state.
		case R.id.bt_WD_addAcount:
			Intent intent = new Intent(mContext,AddWithdrawAcctActivity2.class);  
			intent.putExtra("hasTodayWithdraw", hasTodayWithdraw);
			intent.putExtra("hasWithdraw", hasWithdraw);
			startActivity(intent);
			break;
		case R.id.bt_WD2_NextStep://提现第二步
			_monery = rl_Bank3_inputNum.getText().toString();
			// Checks run in this order: empty, leading zero, integer between 50 and 50000, then
			// not above maxWithdraw. Example: "0050" fails the leading-zero check, "12.5" fails to
			// parse, "60000" is out of range, and "80" with maxWithdraw 75.5 gives a negative
			// difference and is rejected.
			if(TextUtils.isEmpty(_monery)){
				Toast.makeText(mContext, "请输入提现金额", Toast.LENGTH_SHORT).show();
				return;
			} else if(_monery.startsWith("0")){
				Toast.makeText(mContext, "提现金额不能0开始", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// A decimal, a non-numeric value or anything beyond int range throws
				// NumberFormatException. A negative value like "-5" parses and then fails the
				// lower bound.
				if (Integer.parseInt(_monery)<50 || Integer.parseInt(_monery)>50000) {
					Toast.makeText(mContext, "请输入50-50000元的正整数", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(mContext, "提现金额不合法", Toast.LENGTH_SHORT).show();
				return;
			}
			int payMonery = Integer.parseInt(_monery);
			if (maxWithdraw - payMonery < 0) {
				Toast.makeText(mContext, "提现余额不足", Toast.LENGTH_SHORT).show();
				return;
			}
			// The step 3 stub is inflated only once. Later entries call initWithDrawInfo instead,
			// so the summary reflects the newly entered amount.
			if(step3RootView==null){
				step3RootView = vs_WD_step3Layout.inflate();
				setStep3Event();
			}else{
				initWithDrawInfo();
			}
			curPage=3;
	        setBarStyle(curPage);
			rl_WD_step2Layout.setVisibility(View.GONE);
			rl_WD_step3Layout.setVisibility(View.VISIBLE);
			
			break;
		case R.id.bt_WD3_immediately:
			immediateWithdraw();

			break;
		case R.id.bt_WD3_cancle:
			cancleWithdraw();

			break;
		}
	}

	/**
	 * Cancels the pending withdrawal through DetailModelUtil, which is given the loading dialog.
	 * On success it starts WithdrawActivity again to show the flow from its start.
	 */
	private void cancleWithdraw() {
		final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getCancelWithdrawUri(), JaltenorApp
				.get().getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(getmLoadingDialog(),mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}
			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode,String resultMsg) {
				if (resultCode != 200) {
					Toast.makeText(mContext, "取消提现失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "取消提现成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, WithdrawActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Shows the payment password dialog. An empty password shows a toast and closes the dialog.
	 * Otherwise the password is submitted and the confirm button is disabled so it cannot be
	 * tapped again while the request runs.
	 */
	private void immediateWithdraw() {
		final InputPwConfirmLayout layout = new InputPwConfirmLayout(mContext);
		DialogHelper.showInputPwConfirmDialog(layout, new OnClickListener(){
			@Override
			public void onClick(View v) {
				String input = layout.getInput();
				if (TextUtils.isEmpty(input)) {
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT)
					.show();
					DialogHelper.dissmissInputPwConfirmDialog();
				} else {
					sumbitWithdraw(input);
					v.setEnabled(false);
				}
			}
			
		});
	}
	
	/**
	 * Sends only the token and the password. The amount and account are not in this map, since the
	 * withdrawal summary was already requested in step 3. On success it closes the dialog and
	 * opens AccountOverviewActivity.
	 */
	private void sumbitWithdraw(String pwd) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("token",JaltenorApp.token);
		map.put("pwd",pwd);
		final DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getWithdrawUri(),JaltenorApp.get().getApiContext(), map);
		model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "提现失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
                ex.printStackTrace();
            }
	        @Override
	        public void onChanged() {
	            try {
	                JSONObject js = (JSONObject) model.getData();
	                int resultCode = js.optInt("resultCode",-1);
	                if(resultCode!=200){
	                	Toast.makeText(mContext, "提现失败", Toast.LENGTH_LONG).show();
	                }else{
	                	DialogHelper.dissmissInputPwConfirmDialog();
	                	Toast.makeText(mContext, "提现成功", Toast.LENGTH_LONG).show();
	                	Intent intent = new Intent(mContext,AccountOverviewActivity.class);
	                	startActivity(intent);
	                }
	            } catch (Exception e) {
	                setLoadingBarVisibility(View.GONE);
	                e.printStackTrace();
	                Toast.makeText(mContext, "提现失败", Toast.LENGTH_LONG).show();
	            }
	        }
	    });
	    model.startLoad();
	}

	/**
	 * Binds the step 3 views and buttons, then loads the summary right away. Both the step 2
	 * button and onResume rely on this first load.
	 */
	private void setStep3Event() {
		tv_WD3_data = (TextView) step3RootView.findViewById(R.id.tv_WD3_data);
		tv_WD3_data_prompt = (TextView) step3RootView.findViewById(R.id.tv_WD3_prompt1);
		bt_WD3_immediately = (Button) step3RootView.findViewById(R.id.bt_WD3_immediately);
		bt_WD3_immediately.setOnClickListener(this);
		bt_WD3_cancle = (Button) step3RootView.findViewById(R.id.bt_WD3_cancle);
		bt_WD3_cancle.setOnClickListener(this);
		initWithDrawInfo();
	}
	
	/**
	 * With a pending withdrawal, only the token is sent. Otherwise the amount from step 2 and
	 * curid are added so the server can build the summary for this new request.
	 */
	private void initWithDrawInfo() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("token",JaltenorApp.token);
		if (!hasWithdraw) {
			map.put("money",_monery);
			map.put("withdrawId",String.valueOf(curid));
		}
		final DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getToWithdrawUri(),JaltenorApp.get().getApiContext(), map);
		model.addChangedListener(new ChangedListener() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "获取提现信息失败", Toast.LENGTH_LONG).show();
                setLoadingBarVisibility(View.GONE);
            }
	        @Override
	        public void onChanged() {
	            try {
	                JSONObject js = (JSONObject) model.getData();
	                int resultCode = js.optInt("resultCode",-1);
	                if(resultCode!=200){
	                	Toast.makeText(mContext, "获取提现信息失败", Toast.LENGTH_LONG).show();
	                }else{
	                	
	                	StringBuilder builder = new StringBuilder();
	                	
	                	builder.append("金额：");
	                	builder.append(js.optString("money", ""));
	                	builder.append("元\n\n手续费：");
	                	builder.append(js.optString("bankFee", ""));
	    	            if ("bank".equals(js.optString("withdrawType", ""))) {
	    	            	builder.append("元(该部分为银行收取)+");
	    				} else {
	    					builder.append("元(该部分为支付宝收取)+");
	    				}
	                	builder.append(js.optString("labourFee", ""));
	                	builder.append("元(人工费用)\n\n合计：");
	                	// The total is a float sum of three parsed strings. Example: money "100",
	                	// bankFee "2" and labourFee "3" append "105.0". A missing field parses ""
	                	// and throws NumberFormatException, which the catch below reports as a
	                	// load failure.
	                	builder.append(Float.parseFloat(js.optString("money", ""))+Float.parseFloat(js.optString("bankFee", ""))+Float.parseFloat(js.optString("labourFee", "")));
	                	builder.append("元\n\n");
	                	
	                	builder.append("卡号：");
	                	builder.append(js.optString("cardNo", ""));
	                	builder.append("\n\n");
	                	
	                	
	                	builder.append("账号开户地：");
	                	builder.append(js.optString("cardAddress", ""));
	                	builder.append("\n\n");
	                	
	                	builder.append("开户人：");
	                	builder.append(js.optString("name", ""));
	                	builder.append("\n\n");
	                	
	                	builder.append("手机号码：");
	                	builder.append(js.optString("phoneNum", ""));
	                	tv_WD3_data.setText(builder.toString());

						// If the key is missing, the default "notice" is used. The text is
						// rendered as HTML in the prompt view.
						String notice = js.optString("notice","notice");
						if(TextUtils.isNotEmpty(notice)){
							tv_WD3_data_prompt.setText(Html.fromHtml(notice));
						}

	                }
	            } catch (Exception e) {
	                setLoadingBarVisibility(View.GONE);
	                e.printStackTrace();
	                Toast.makeText(mContext, "获取提现信息失败", Toast.LENGTH_LONG).show();
	            }
	        }
	    });
	    model.startLoad();
	}
	
	/**
	 * getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
	 * there is a focused window token to use.
	 */
	private void closeSoftKeyBoard(){
		InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!=null){
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
