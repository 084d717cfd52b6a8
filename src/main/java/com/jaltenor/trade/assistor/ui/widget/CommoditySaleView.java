/*
 * Shows the user's items for sale in a list, with an empty view whose button opens the game
 * screen. The constructor inflates the layout, then init wires the list, adapter and loader and
 * starts the first load. Tapping a row sends a status request with that row's id and type, and the
 * reply's type picks the next screen. Type "0" fetches the item and opens its detail screen, while
 * type "1" opens the order screen directly. A failed reply shows a short toast instead.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jaltenor.trade.assistor.adapter.CommoditySaleViewAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.SellingInfoListTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.OrderActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import org.json.JSONObject;

public class CommoditySaleView extends LinearLayout {
	private View	mView;
	private Context	mContext;

	private ListView								mListView;
	private LinearLayout							mListEmptyView;
	private TextView								mEmptyViewNotice;
	private Button									mLink;
	private BaseListLoader<SellingInfoListTO>		mBaseListLoader;
	private CommoditySaleViewAdapter				mAdapter;

	@SuppressWarnings("deprecation")
	public CommoditySaleView(Context context) {
		super(context);
		mContext = context;
		// The context is cast to Activity to reach its inflater, so this view can only be built
		// with an Activity context. Inflating with no parent drops the layout's root parameters,
		// which is why fill-parent parameters are set by hand below.
		mView = ((Activity) context).getLayoutInflater().inflate(R.layout.commodity_view, null);
		
		RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mView.setLayoutParams(lllp);
		addView(mView);
		
		init();
	}

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.commodity_view_listview);
		mListEmptyView = (LinearLayout) mView.findViewById(R.id.commodity_view_listview_empty);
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

		// The adapter and the list share this one loader, so items it loads reach the list through
		// the adapter.
		mBaseListLoader = new BaseListLoader<SellingInfoListTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getSellingList(20, 0),
				true);
		mAdapter = new CommoditySaleViewAdapter(mContext, mBaseListLoader);

		mListView.setOnItemClickListener(onListClickListenr);
		mListView.setAdapter(mAdapter);
		// Blocks focus on row children so focusable widgets inside a row do not swallow the list's
		// item clicks.
		mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		// The list shows this view whenever the adapter reports zero items, which includes the
		// time before the first load finishes.
		mListView.setEmptyView(mListEmptyView);
		mEmptyViewNotice.setText(mContext.getResources().getString(R.string.my_goods_saleCommodity_nothing));
		// Loading starts last, after the adapter and empty view are attached, so results have
		// somewhere to appear.
		mBaseListLoader.startLoadItems();
	}
	
	AdapterView.OnItemClickListener onListClickListenr = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		    // Skips the lookup and cast when the adapter holds no items.
		    if(adapterView.getAdapter().getCount() > 0){
		    	SellingInfoListTO item = (SellingInfoListTO) adapterView.getAdapter().getItem(position);
		    	dealAction(item.id + "", item.type);
		    }

		}
	};
	
	/**
	 * Asks the server which screen the tapped row belongs to, then routes on the answer.
	 */
	private void dealAction(String id, String type) {
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getCheckSellingGoodsStatus(
				id, type), JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {

			@Override
			public void onSuccess(JSONObject t) {

			}

			@Override
			public void onSucess4JSONObject(JSONObject json, int statusCode, String statusReason) {
				if (statusCode == 200) {
					// These shadow the method parameters, so routing uses the id and type from the
					// reply, not the ones from the tapped row.
					String id = json.optString("id");
					String type = json.optString("type");
					// Any type other than "0" or "1" is dropped silently: no screen opens and no
					// message is shown.
					if ("0".equals(type)) {
						actionGameItemDetail(id);
					} else if ("1".equals(type)) {
						actionOrder(id);
					}
				} else {
					// Falls back to a fixed network-error message when the server gives no reason.
					String text = TextUtils.isEmpty(statusReason) ? "网络错误" : statusReason;
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Fetches the full item before opening its detail screen, and passes the whole item plus its
	 * game id and title as extras.
	 */
	private void actionGameItemDetail(String id) {
		DetailModel<ItemTO> model = new DetailModel<ItemTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getShopGameItemInfoUri(id),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<ItemTO>(null, mContext) {

			@Override
			public void onSuccess(ItemTO t) {
				if (t.resultCode == 200) {
					Intent intent = new Intent(mContext, GameItemDetailActvity.class);
					intent.putExtra("ItemTO", t);
					intent.putExtra("gameId", t.gameId);
					intent.putExtra("title", t.title);
					mContext.startActivity(intent);
				} else {
					// A reply whose resultCode is not 200 gets the same fixed network-error toast,
					// whatever the cause.
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Opens the order screen at once, with no request of its own; the id from the status reply is
	 * the only extra.
	 */
	private void actionOrder(String id) {

		Intent intent = new Intent();
		intent.setClass(mContext, OrderActivity.class);
		intent.putExtra("KEY_ITEM_TO_ORDER_ID", id);
		mContext.startActivity(intent);
	}
}
