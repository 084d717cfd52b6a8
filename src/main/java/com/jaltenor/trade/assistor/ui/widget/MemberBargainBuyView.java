/*
 * Shows the buyer's bargain list inside the inflated member_activity layout and handles three
 * actions on it. A row tap fetches the item's details and opens GameItemDetailActvity; the
 * adapter's remind and cancel buttons open a confirm dialog, and confirming posts the token with
 * the bargain id, then toasts the server message or a default one. mCurrentId and mTitle are the
 * state shared between the click handlers and the later requests, so each request uses whatever
 * the most recent click stored.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.MemberBargainBuyAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.BargainListItemTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberBargainBuyView extends LinearLayout {
	private View mView;
	private Context mContext;
	private ListView mListView;
	private MemberBargainBuyAdapter mAdapter;
	private BaseListLoader<BargainListItemTO> mBaseListLoader;
	/**
	 * Holds the item id after a row tap but the bargain id after a remind or cancel click;
	 * dealInfo, dealRemind and dealCancel read it when they run, not when the click happened.
	 */
	private String mCurrentId;

	private String mTitle;

	AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int postion,
				long id) {
			// Guards against an empty adapter before casting the row to BargainListItemTO; rows
			// whose item is null are ignored.
			int count = adapter.getAdapter().getCount();
			if (count > 0) {
				BargainListItemTO itemInfo = (BargainListItemTO) adapter
						.getAdapter().getItem(postion);
				if (itemInfo != null) {
					mCurrentId = itemInfo.itemId;
					mTitle = itemInfo.title;
					dealInfo();
				}
			}
		}

	};
	
	public MemberBargainBuyView(Context context) {
		super(context);
		this.mContext = context;
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		mView = ((Activity)context).getLayoutInflater().inflate(R.layout.member_activity, null);
		RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(itemParam);
		addView(mView);
		init();
	}

	View.OnClickListener onRemindClickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BargainListItemTO item = (BargainListItemTO) v.getTag();
			if (null != item) {
				// Concatenation with an empty string turns item.id into the String the post data
				// needs.
				mCurrentId = "" + item.id;
				remindBargainAtion(item.title);
			}

		}
	};

	View.OnClickListener onCancelClickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BargainListItemTO item = (BargainListItemTO) v.getTag();
			if (null != item) {
				mCurrentId = "" + item.id;
				cancelBargainAtion(item.title);
			}

		}
	};

	View.OnClickListener onEnanleCancelClickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only shows a toast saying a bargain can be cancelled half an hour after it was made;
			// no request is sent.
			Toast.makeText(mContext, "议价半小时后才可以取消", Toast.LENGTH_SHORT).show();
		}
	};

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.member_item_listview);
		// The loader gets the buyer bargain list URI built with the arguments 20 and 0 plus the
		// shared request queue, and the adapter is handed this same loader.
		mBaseListLoader = new BaseListLoader<BargainListItemTO>(JaltenorApp
				.get().getRequestQueue(),
				UriHelper.getMemberBargainsForBuyerUri(20, 0), true);
		mAdapter = new MemberBargainBuyAdapter(mContext, mBaseListLoader);

		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onListClickListenr);

		mAdapter.setOnRemindClickListenr(onRemindClickListenr);

		mAdapter.setOnCancelClickListenr(onCancelClickListenr);

		mAdapter.setOnEnableCancelClickListenr(onEnanleCancelClickListenr);

		// Loading starts only after the adapter, list and click listeners are wired, so the first
		// rows arrive into a fully set up list.
		mBaseListLoader.startLoadItems();
	}

	private void dealInfo() {
		DetailModel<ItemTO> detailModel = new DetailModel<ItemTO>(JaltenorApp
				.get().getRequestQueue(), UriHelper
				.getShopGameItemInfoUri(mCurrentId), JaltenorApp.get()
				.getApiContext(), null);
		DetailModelUtil.getData(detailModel, new AbstractDataCallback<ItemTO>(
				null, mContext) {

			@Override
			public void onSuccess(ItemTO info) {
				// Only a result code of 200 opens the detail screen; any other code shows a toast
				// saying the details could not be loaded.
				if (info.resultCode == 200) {
					Intent intent = new Intent(mContext,
							GameItemDetailActvity.class);
					// The extras pass the fetched item, its id under the key gameId and the title
					// stored from the tapped row.
					intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
							"MEMBER_FAVOR_ACTVITY");
					intent.putExtra("ItemTO", info);
					intent.putExtra("gameId", mCurrentId);
					intent.putExtra("title", mTitle);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "获取详情失败  ", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	private void remindBargainAtion(String title) {

		ConfirmCancaelLayout layout = new ConfirmCancaelLayout(mContext);
		layout.getTitleTextView().setText("提醒卖家");
		TextView textView = layout.getNoticeTextView();
		// The prompt asks whether to spend 0.1 yuan on an SMS reminder to the seller and names the
		// item; LinkMovementMethod lets any links in the text respond to taps.
		textView.setText("是否花费0.1元给卖家发送提醒短信？您议价的商品:" + title);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the request is posted, and dealRemind reads
				// mCurrentId at this moment.
				DialogHelper.dissmissConfirmCancelDialog();
				dealRemind();
			}
		});
	}

	private void dealRemind() {
		// Posts the token and bargain id; the result arrives through onSucess4JSONObject, so
		// onSuccess is left empty.
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("token", UriHelper.getToken());
		postData.put("bargainId", mCurrentId);
		DetailModel<JSONObject> detailModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper
						.getMemberSmsRemindBargainsUri(), JaltenorApp.get()
						.getApiContext(), postData);
		DetailModelUtil.getData(detailModel, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			@Override
			public void onSucess4JSONObject(JSONObject jsonTO, int resultCode,
					String resultMsg) {
				if (resultCode == 200) {
					// An empty server message falls back to a default success or failure text.
					resultMsg = TextUtils.isEmpty(resultMsg) ? "提醒卖家成功": resultMsg;
					Toast.makeText(mContext, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					resultMsg = TextUtils.isEmpty(resultMsg) ? "提醒卖家失败": resultMsg;
					Toast.makeText(mContext, resultMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(JSONObject info) {

			}
		});
	}

	private void cancelBargainAtion(String title) {

		ConfirmCancaelLayout layout = new ConfirmCancaelLayout(mContext);
		layout.getTitleTextView().setText("取消议价");
		TextView textView = layout.getNoticeTextView();
		textView.setText("确定取消该次议价吗？您议价的商品:" + title);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dissmissConfirmCancelDialog();
				dealCancel();
			}
		});
	}

	private void dealCancel() {
		// Same request shape as dealRemind, sent to the cancel URI.
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("token", UriHelper.getToken());
		postData.put("bargainId", mCurrentId);
		DetailModel<JSONObject> detailModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper
						.getMemberCancelBargainsUri(), JaltenorApp.get()
						.getApiContext(), postData);
		DetailModelUtil.getData(detailModel, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			@Override
			public void onSucess4JSONObject(JSONObject jsonTO, int resultCode,
					String resultMsg) {
				if (resultCode == 200) {
					// refresh() is called only on code 200, so a failed cancel leaves the list as
					// it is.
					mBaseListLoader.refresh();
					resultMsg = TextUtils.isEmpty(resultMsg) ? "取消议价成功": resultMsg;
					Toast.makeText(mContext, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					resultMsg = TextUtils.isEmpty(resultMsg) ? "取消议价失败": resultMsg;
					Toast.makeText(mContext, resultMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(JSONObject info) {

			}
		});
	}

}
