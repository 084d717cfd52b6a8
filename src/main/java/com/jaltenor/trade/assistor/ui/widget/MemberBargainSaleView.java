/*
 * Shows the seller's list of bargain offers and lets the seller open an item, accept an offer or
 * reject it. init builds a list loader for the for-sale bargains URI, wraps it in
 * MemberBargainSaleAdapter and starts loading. A row click fetches the item detail and opens
 * GameItemDetailActvity. Accept first goes through the pay-password check, then a confirm dialog
 * that also asks for the password. Reject goes straight to a confirm dialog. Both post to the same
 * deal URI with choose true or false, and a 200 result closes the dialog and refreshes the list.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.MemberBargainSaleAdapter;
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
import com.jaltenor.trade.assistor.util.UserCheckPwUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的议价 视图
 * 
 */
public class MemberBargainSaleView extends LinearLayout {

	private View mView;
	private BaseListLoader<BargainListItemTO> mBaseListLoader;
	private Context mContext;
	private ListView mListView;
	private MemberBargainSaleAdapter mAdapter;
	/**
	 * Id of the row last acted on. Each listener sets it, and dealInfo, dealAccepted and
	 * dealCancel read it when they build their request, so it must still name that row when the
	 * dialog is confirmed.
	 */
	private String mCurrentId;
	/**
	 * Set only by a row click and passed to the detail activity as the "title" extra.
	 */
	private String mTitle;
	/**
	 * The row whose accept button was tapped. It is kept in a field because the Runnable given to
	 * the password check takes no argument.
	 */
	private BargainListItemTO mItem;

	public MemberBargainSaleView(Context context) {
		super(context);
		this.mContext = context;
		// The context is cast to Activity to reach its inflater, so this view can only be built
		// with an Activity context.
		mView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.member_activity, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		this.addView(mView);
		init();
	}

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.member_item_listview);
		// The loader is built before the adapter because the adapter reads its rows from it.
		mBaseListLoader = new BaseListLoader<BargainListItemTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getMemberBargainsForSaleUri(20,
						0), true);
		mAdapter = new MemberBargainSaleAdapter(mContext, mBaseListLoader);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(onListClickListenr);
		mAdapter.setOnRemindClickListenr(onSubmitClickListenr);
		mAdapter.setOnCancelClickListenr(onCancelClickListenr);
		// Loading starts only after the adapter and all three listeners are attached.
		mBaseListLoader.startLoadItems();
	}

	android.widget.AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// Rows are looked up only when the adapter has rows, and a null item is ignored.
			if (arg0.getAdapter().getCount() > 0) {
				BargainListItemTO item = (BargainListItemTO) arg0.getAdapter()
						.getItem(arg2);
				if (item != null) {
					// Id and title are stored first because dealInfo reads them from the fields,
					// not from its arguments.
					mCurrentId = item.itemId;
					mTitle = item.title;
					dealInfo();
				}
			}

		}
	};

	View.OnClickListener onSubmitClickListenr = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's tag carries its row's item, and a button with no tag does nothing.
			mItem = (BargainListItemTO) v.getTag();
			if (mItem != null) {
				// Prefixing "" turns the id into a String. A null id would become the text "null".
				mCurrentId = "" + mItem.itemId;
				// The Runnable is handed to the pay-password check, and it opens the accept dialog
				// for mItem.
				UserCheckPwUtil
						.getInstance()
						.checkPayPw(mContext, runnable, "我的议价");
			}
		}
	};

	View.OnClickListener onCancelClickListenr = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BargainListItemTO item = (BargainListItemTO) v.getTag();
			if (item != null) {
				mCurrentId = "" + item.itemId;
				// Rejecting skips the pay-password check and opens its confirm dialog directly.
				cancelBargainAtion(item);
			}
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// mItem is read when the Runnable runs, not when the button was clicked.
			acceptedBargainAtion(mItem);
		}
	};

	/**
	 * Requests the item detail for mCurrentId with no parameters. Only a 200 resultCode opens the
	 * detail screen; anything else shows a toast.
	 */
	private void dealInfo() {
		DetailModel<ItemTO> itemModel = new DetailModel<ItemTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getShopGameItemInfoUri(mCurrentId),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(
				itemModel,
				new AbstractDataCallback<ItemTO>(null, mContext) {
					@Override
					public void onSuccess(ItemTO t) {
						if (t.resultCode == 200) {
							Intent intent = new Intent(mContext,
									GameItemDetailActvity.class);
							intent.putExtra(
									"KEY_INTENT_WHICH_ACTIVITY",
									"MEMBER_FAVOR_ACTVITY");
							intent.putExtra("ItemTO", t);
							// The item id travels under the "gameId" key, next to the fetched
							// ItemTO and the row title.
							intent.putExtra("gameId", mCurrentId);
							intent.putExtra("title", mTitle);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "获取详情失败  ",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void acceptedBargainAtion(BargainListItemTO item) {
		final ConfirmCancaelLayout layout = new ConfirmCancaelLayout(mContext);
		layout.getTitleTextView().setText("接受议价");
		TextView noticeTextView = layout.getNoticeTextView();
		
		// The notice is built as HTML: lead text, then the price wrapped in a font colour tag,
		// then the title. For payPrice 15, the middle part is "15元" in that colour, and
		// Html.fromHtml renders the tag.
		String str0 = "接受议价后,买家将会以";
		String str1 = item.payPrice + "元";
		String str2 = "的价格购买您的商品：" + item.title;
		String str3 = "<font color=\"#fb7d67\">" + str1
				+ "</font>";
		noticeTextView.setText(Html.fromHtml(str0 + str3 + str2));
		final EditText contentInput = layout.getContentEditText();
		// The password field is shown only in the accept dialog; the reject dialog leaves it
		// hidden.
		contentInput.setVisibility(View.VISIBLE);
		DialogHelper.showConfirmCancaelDialog(layout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String pw = contentInput.getText().toString();
						// An empty password keeps the dialog open and shows a toast. Otherwise the
						// typed text is sent.
						if (TextUtils.isEmpty(pw)) {
							Toast.makeText(mContext, "请输入支付密码",
									Toast.LENGTH_SHORT).show();
						} else {
							dealAccepted(pw);
						}
					}
				});
	}

	/**
	 * Sends token, itemId from mCurrentId, the typed payPwd and choose=true to the deal URI.
	 */
	private void dealAccepted(String pw) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("itemId", mCurrentId);
		params.put("payPwd", pw);
		params.put("choose", "true");
		DetailModel<JSONObject> saleModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getMemberBargainsForSaleDealUri(), JaltenorApp.get()
						.getApiContext(), params);
		DetailModelUtil.getData(saleModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					// Left empty; the outcome is handled in onSucess4JSONObject, which receives
					// the result code and message.
					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String msg) {
						if (resultCode == 200) {
							// On success the dialog is closed and the list reloaded so the handled
							// offer's state is refreshed. The server's message is shown if
							// present, otherwise a default one.
							DialogHelper.dissmissConfirmCancelDialog();
							mBaseListLoader.refresh();
							if (TextUtils.isEmpty(msg)) {
								msg = "接受议价成功";
							}
							Toast.makeText(mContext, msg,
									Toast.LENGTH_SHORT).show();
						} else {
							// On failure the dialog stays open, so the user can correct the
							// password and confirm again.
							if (TextUtils.isEmpty(msg)) {
								msg = "接受议价失败";
							}
							Toast.makeText(mContext, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void cancelBargainAtion(BargainListItemTO item) {
		final ConfirmCancaelLayout layout = new ConfirmCancaelLayout(mContext);
		layout.getTitleTextView().setText("拒绝议价");
		TextView noticeTextView = layout.getNoticeTextView();
		
		String str1 = item.payPrice + "元";
		String str0 = "确认拒绝买家对商品:" + item.title;
		String str2 = "的议价吗?";
		String str3 = "<font color=\"#fb7d67\">" + str1
				+ "</font>";
		// Here the order is the title first, then the coloured price, then the closing question.
		noticeTextView.setText(Html.fromHtml(str0+ str3 + str2));
		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealCancel();
			}
		});
	}
	/**
	 * Same request as dealAccepted but without payPwd and with choose=false, handled the same way.
	 */
	private void dealCancel(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("itemId", mCurrentId);
		params.put("choose", "false");
		DetailModel<JSONObject> saleModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), 
				UriHelper.getMemberBargainsForSaleDealUri(), JaltenorApp
						.get().getApiContext(), params);
		DetailModelUtil.getData(saleModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String msg) {
						if (resultCode == 200) {
							DialogHelper.dissmissConfirmCancelDialog();
							mBaseListLoader.refresh();
							if (TextUtils.isEmpty(msg)) {
								msg = "拒绝议价成功";
							}
							Toast.makeText(mContext, msg,
									Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtils.isEmpty(msg)) {
								msg = "拒绝议价失败";
							}
							Toast.makeText(mContext, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		
	}

}
