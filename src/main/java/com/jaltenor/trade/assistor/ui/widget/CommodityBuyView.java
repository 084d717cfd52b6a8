/*
 * Shows the member's purchased items in a list fed by a BaseListLoader over the member-item URI,
 * with an empty view whose button opens GameActvity. A row click either opens OrderActivity for a
 * result with the item's id or, for status "4" and type "3", asks for the payment password. The
 * password, token and the id held in mCurrentId are posted to the show-card URI, and a 200 result
 * closes the password dialog and shows the returned HTML as plain text in a second dialog. The
 * context must be an Activity, since it is cast for inflating and for starting activities for
 * result.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.CommodityBuyViewAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.BoxItemInfoListTo;
import com.jaltenor.trade.assistor.data.to.BoxItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CommodityBuyView  extends LinearLayout {

	private View mView;
	private ListView mListView;
	private LinearLayout mListEmptyView;
	private TextView mEmptyViewNotice;
	private Button mLink;
	private CommodityBuyViewAdapter mAdapter;
	private BaseListLoader<BoxItemInfoListTo> mBaseListLoader;
	private Context mContext;
	private String mCurrentId;
	
	
	public CommodityBuyView(Context context) {
		super(context);
		mContext = context;
		
		// Casting the context fails with ClassCastException unless it is an Activity.
		mView = ((Activity)context).getLayoutInflater().inflate(R.layout.commodity_view,null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
        addView(mView);
        init();
	}

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.commodity_view_listview);
		mListEmptyView =  (LinearLayout) mView.findViewById(R.id.commodity_view_listview_empty);
		mEmptyViewNotice = (TextView) mView.findViewById(R.id.commodity_view_listview_empty_textview);
		mLink = (Button) mView.findViewById(R.id.commodity_view_listview_empty_link);
		mLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, GameActvity.class);
				mContext.startActivity(intent);
			}
		});
		// Items load once at construction; refresh() reloads them through the same loader.
		mBaseListLoader = new BaseListLoader<BoxItemInfoListTo>(JaltenorApp.get().getRequestQueue(), UriHelper.getMemberItemUri(20,0), true);
		mAdapter = new CommodityBuyViewAdapter(mContext, mBaseListLoader);
		mListView.setOnItemClickListener(onListClickListenr);
		mListView.setAdapter(mAdapter);
		// Keeps row children from taking focus so row clicks still reach the item click listener.
		mListView.setDescendantFocusability(android.widget.ListView.FOCUS_BLOCK_DESCENDANTS);
		// The list hides itself and shows this view whenever the adapter is empty.
		mListView.setEmptyView(mListEmptyView);
		mEmptyViewNotice.setText(mContext.getResources().getString(R.string.my_goods_buyCommodity_nothing));
		mBaseListLoader.startLoadItems();
	}

	AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Guards against clicks while the adapter holds no items.
			if(adapterView.getAdapter().getCount() > 0){
				BoxItemInfoListTo boxItemInfoListTo = (BoxItemInfoListTo) adapterView.getAdapter().getItem(position);
				// status "4" with type "3" shows the card info, anything else opens the order
				if (boxItemInfoListTo != null && "4".equals(boxItemInfoListTo.boxItemInfoStatus.id) && "3".equals(boxItemInfoListTo.boxItemInfoType.id)) {
					// Passes the clicked row so the child listener can read its ViewHolder tag.
					onChildClickListenr.onClick(view);
				} else {
					if(boxItemInfoListTo!=null){
						Intent intent= new Intent();
						intent.setClass(mContext, OrderActivity.class);
						// The id is sent as a string; the result comes back to the Activity with
						// request code 0.
						intent.putExtra("KEY_ITEM_TO_ORDER_ID", ""+boxItemInfoListTo.id);
						((Activity)mContext).startActivityForResult(intent, 0);
					}
				}
			}
		}
	};


	OnClickListener onChildClickListenr = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//查看真卡
			CommodityBuyViewAdapter.ViewHolder holder = (CommodityBuyViewAdapter.ViewHolder)v.getTag();
			// Relies on the adapter having tagged the row with its ViewHolder and the holder's
			// mState view with the item id.
			mCurrentId = (String)holder.mState.getTag();
			dealOrder();
		}
	} ;

	/**
	 * Shows the password dialog; empty input only shows a toast and leaves the dialog open, any
	 * other input is submitted.
	 */
	private void dealOrder() {
		StringBuilder notice = new StringBuilder();
		notice.append("您的操作需要进行安全验证");
		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
		TextView noticeTextView = payPasswordInput.getNoticeTextView();
		noticeTextView.setText(notice.toString());
		DialogHelper.showInputPwConfirmDialog(payPasswordInput, new OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = payPasswordInput.getInput();
				if(TextUtils.isEmpty(input)) {
					Toast.makeText(mContext, "请输入支付密码",  Toast.LENGTH_SHORT).show();
				} else {
					dealSumbit(input);
				}
			}
		});
	}
	private void dealSumbit(String pwd) {
		// Sends token, item id and password together as the request body.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", UriHelper.getToken());
		map.put("id", mCurrentId);
		map.put("pwd", pwd);
		DetailModel<BoxItemTO> mCardInfoDetailModel = new DetailModel<BoxItemTO>(JaltenorApp.get().getRequestQueue(),UriHelper.getShowCardUri(),JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(mCardInfoDetailModel,new AbstractDataCallback<BoxItemTO>(null,mContext) {
			@Override
			public void onSuccess(BoxItemTO to) {
				// Code 200 closes the dialog and shows the content; any other code keeps the
				// dialog open and shows resultMsg or a default message, and a null result does
				// nothing.
				if(to!=null){
					if(to.resultCode == 200){
						DialogHelper.dissmissInputPwConfirmDialog();
						String content = to.content;
						queryInfomation(content);
					}else{
						String resultMsg = to.resultMsg;
						if(TextUtils.isEmpty(resultMsg)){
							resultMsg = "支付密码错误";
						}
						Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
					}	
				}
			}
		});
	}
	private void queryInfomation(String content) {
		InfoMationConfirmLayout info = new InfoMationConfirmLayout(mContext);
		info.setTitleInfo("您购买的商品信息如下" );
		// Converting through Html.fromHtml and toString drops the markup, so the dialog gets plain
		// text only.
		Spanned fromHtml = Html.fromHtml(content);
		info.setWebInfo(fromHtml.toString());
		DialogHelper.showInfoMationDialog(info, null);
	}

	
	/**
	 * 刷新
	 */
	public void refresh(){
		// Reloads the list through the loader, which refills the adapter.
		if(mBaseListLoader != null){
			mBaseListLoader.refresh();
		}
	}
}
