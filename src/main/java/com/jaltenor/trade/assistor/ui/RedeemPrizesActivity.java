/*
 * Lists award cards loaded from the exchange URI and lets the user redeem one.
 * getMainViewInOnCreateMethod inflates the layout and adds a footer. It then builds the
 * BaseListLoader and adapter and installs the adapter's click callback; onResume starts loading
 * items on every resume. A click stores the card's type in mTyp and sends the exchange request.
 * The reply either refreshes the list with a toast or shows a notice dialog. When the "flag" extra
 * is set, back navigation returns to ChineseNewYearActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.RedeemPrizesAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.AwardCardsItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class RedeemPrizesActivity extends BaseActivity {

	private Context mContext;
	private View mView;
	    
	private ListView mListView;
	private BaseListLoader<AwardCardsItemTO> mBaseListLoader;
	private RedeemPrizesAdapter mAdapter;
    
	private RelativeLayout mNoDataLayout;
	
    private String mTyp;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		bottomNavigationBar.setVisibility(View.GONE);
	}
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mView = View.inflate(getApplicationContext(), R.layout.redeem_prizes_activity, null);
		mListView = (ListView) mView.findViewById(R.id.redeem_prizes_listview);
		
		mNoDataLayout = (RelativeLayout) mView.findViewById(R.id.tv_item_no_data_layout);
		// The footer is added before initData calls setAdapter, which older ListView versions
		// require.
		addFooterView();
		initData();
		// setEvent uses mAdapter, so it must run after initData.
		setEvent();
		return mView;
	}
	
	private void initData() {
		mBaseListLoader = new BaseListLoader<AwardCardsItemTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getExchangeUri(), true);
		mAdapter = new RedeemPrizesAdapter(mContext, mBaseListLoader);
		mListView.setAdapter(mAdapter);
		// While the adapter has no items, the list area shows mNoDataLayout instead.
		mListView.setEmptyView(mNoDataLayout);
	}
	
	private void addFooterView() {
		View footerView = View.inflate(getApplicationContext(), R.layout.redeem_prizes_header_item, null);
		mListView.addFooterView(footerView); 
	}
	
	private void setEvent() {
		mAdapter.setOnclickListenr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is expected to tag each clickable view with its AwardCardsItemTO. A
				// click on an untagged view is ignored.
				AwardCardsItemTO to = (AwardCardsItemTO) v.getTag();
				if(to!=null) {
					// mTyp is kept in a field because the asynchronous reply reads it. A second
					// click before that reply arrives overwrites it.
					mTyp = to.type;
					actionExchange(to.id);
				}
			}
		});
	}
	
	private void actionExchange(String awardId) {
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getExchange(awardId),
    			JaltenorApp.get().getApiContext(),null);
		
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject> (null,mContext){

			@Override
			public void onSuccess(JSONObject t) {
				
			}
			

			@Override
			public void onSucess4JSONObject(JSONObject t , int resultCode,String resultMsg) {
				// Only resultCode 200 counts as success. Any other code shows resultMsg, or a
				// default failure text when resultMsg is empty.
				if(resultCode==200) {
					// A type of "1" only refreshes the list and shows a toast. Any other type,
					// including null, leads to the notice dialog.
					if(TextUtils.isNotEmpty(mTyp)&&mTyp.equals("1")) {
						mBaseListLoader.refresh();
						Toast.makeText(mContext, "恭喜您兑换成功", Toast.LENGTH_SHORT).show();
					}else{
						// The notice comes from the first loaded item. If nothing is loaded, the
						// fixed fallback text is shown.
						List<AwardCardsItemTO> datas = (List<AwardCardsItemTO>) mBaseListLoader.getData();
						String notice = "请于2月9日-2月13日每天9:00-17:00\n联系手游交易助手 “客服阿青”兑奖\n(QQ:123456789)";
						if(datas!=null&&datas.size()>0) {
							notice = datas.get(0).notice;
						}
						showDialog(notice);
						
					}
				}else{
					String s = TextUtils.isEmpty(resultMsg) ? "领取奖品失败" : resultMsg;
					Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private void showDialog(String notice){
		 RedeemPrizesDialogLayout info = new RedeemPrizesDialogLayout(mContext);
		 info.setContentInfo(TextUtils.ToDBC(notice));
		 // Both dialog buttons refresh the list and dismiss the dialog. The first button also
		 // opens MyPrizesActivity.
		 DialogHelper.showRedeemPrizesDialog(info, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 mBaseListLoader.refresh();
				 DialogHelper.dissmisRedeemPrizesDialog();
				Intent intent = new Intent();
				intent.setClass(mContext, MyPrizesActivity.class);
				startActivity(intent);
				
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 mBaseListLoader.refresh();
				 DialogHelper.dissmisRedeemPrizesDialog();
			}
		});
	 }
	
	@Override
	 protected View getMainView() {
		 return null;
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		setNavigationBarStyle();
		// Loading starts on every resume. This relies on mBaseListLoader already existing, which
		// getMainViewInOnCreateMethod ensures.
		mBaseListLoader.startLoadItems();
	}
	 
	 @Override
	public void onBackPressed() {
		 // With "flag" set to true, back reopens ChineseNewYearActivity before this activity
		 // finishes.
		 if (getIntent().getBooleanExtra("flag", false)) {
			 Intent intent = new Intent();
			 intent.setClass(mContext, ChineseNewYearActivity.class);
			 startActivity(intent);
		 }
		finish();
	}
	 
	 private void setNavigationBarStyle(){
    	// The navigation bar's back control calls onBackPressed, so the same "flag" rule applies
    	// to it.
    	getNavigationBarWidget().setPrizesStyle("卡片兑换", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	 }
}
