/*
 * Feeds a ListView of shop goods rows on top of the paging StatusbarAdapter, which is driven by a
 * ListLoader. Each row shows a title, an intro, a server, a price, two goods images and up to five
 * badge icons. getView sends the last position to one of three special rows: the caller's no-data
 * view when the loaded list is empty, or a DGLoading footer in loading or error state, depending
 * on the inherited footer mode. Every other position goes through bindView. The empty flag that
 * getCount and getView both read is refreshed only in onChanged, so the no-data row appears only
 * after a data change notification.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.GameItemDetialTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ShopGameItemAdapter extends StatusbarAdapter<GameItemDetialTO>{
	/**
	 * Supplied by the host screen: it provides the view shown when there is no data, and it
	 * receives the type or server of an item by its position.
	 */
	public static interface NoDataCallBack {
		public View noDataCallBackView();
		
		public void callBackOrder4Types(int typeId, String type);
		
		public void callBackOrder4Services(int serverId, String server);
	}
	/**
	 * True when the loader held zero items at the last onChanged; it makes getCount report one
	 * row, which getView turns into the no-data view.
	 */
	private boolean isNull = false;
	private int mCount;
	private Context mContext;
	private NoDataCallBack mCallBack;
	private View.OnClickListener mTypeItemOnClickListener;
	private View.OnClickListener mServerItemOnClickListener;
	private DisplayImageOptions options;
    private SimpleImageLoadingListener simpleImageLoadingListener;
	public ShopGameItemAdapter(Context context,
			ListLoader<GameItemDetialTO> listLoader,ListView listView,int gameId,NoDataCallBack callBack) {
		super(listLoader);
		this.mContext = context;
		this.mCallBack = callBack;
		// Blocking descendant focus keeps focusable children inside a row from taking focus, so
		// taps reach the ListView row itself.
		listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		// Both listeners read the row position from the clicked view's tag, which must parse as an
		// int; a missing or non-numeric tag throws NumberFormatException. The item at that
		// position then supplies the id and label passed to the callback.
		mTypeItemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				int position = Integer.parseInt(String.valueOf(v.getTag()));
				GameItemDetialTO gameItemDetial = getItem(position);
				mCallBack.callBackOrder4Types(gameItemDetial.typeId, gameItemDetial.type);
			}
		};
		mServerItemOnClickListener = new View.OnClickListener() {
			public void onClick (View v) {
				int position = Integer.parseInt(String.valueOf(v.getTag()));
				GameItemDetialTO gameItemDetial = getItem(position);
				mCallBack.callBackOrder4Services(gameItemDetial.serverId, gameItemDetial.server);
			}
		};
		 // Shared display settings for both goods images: the icon_null drawable is shown for an
		 // empty URI or a failed load, and results are cached in memory and on disk with EXIF
		 // orientation applied.
		 options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.drawable.icon_null)
	        .showImageOnFail(R.drawable.icon_null)
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .considerExifParams(true)
	        .build();
		 simpleImageLoadingListener = new SimpleImageLoadingListener(); 
	}
	@Override
	protected View getErrorFooterView(View convertView,
			ViewGroup parent, View.OnClickListener retryOnClickListener) {
		// A fresh DGLoading is built on every call, so convertView is never reused here; a
		// passed-in view that is not a DGLoading only has its drawing cache dropped first.
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
		}
		convertView = new DGLoading(mContext);
		DGLoading loader = (DGLoading) convertView;
		loader.showLoadedErrorItem();
		loader.setRetryOnClick(mRetryClickListener);
		loader.setFocusable(false);
		return loader;
	}
	@Override
	protected View getLoadingFooterView(View convertView, ViewGroup parent) {
		// Unlike the error footer, a DGLoading handed back by the list is reused and just switched
		// to its loading state; any other view type is discarded.
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}
		if (convertView == null) {
			convertView = new DGLoading(mContext);
		}
		DGLoading loader = (DGLoading) convertView;
		loader.showLoadingItem();
		convertView = loader;
		return convertView;
	}
	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view without a ViewHolder tag, such as a recycled footer, is replaced by a newly
		// inflated row instead of being cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			View view = View.inflate(mContext, R.layout.shop_game_item2, null);
			viewHolder.title = (TextView) view.findViewById(R.id.tvShopGameTitle);
			viewHolder.type = (TextView) view.findViewById(R.id.tvShopGameType);
			viewHolder.price = (TextView) view.findViewById(R.id.tvShopGamePrice);
			viewHolder.server = (TextView) view.findViewById(R.id.tvShopGameServer);
			viewHolder.imageView1 = (ImageView) view.findViewById(R.id.ivShopIcon1);
			viewHolder.imageView2 = (ImageView) view.findViewById(R.id.ivShopIcon2);
			viewHolder.type.setFocusable(false);
			viewHolder.type.setFocusableInTouchMode(false);
			viewHolder.server.setFocusable(false);
			viewHolder.server.setFocusableInTouchMode(false);
			viewHolder.ivSafes = new ImageView[5];
			viewHolder.ivSafes[0] = (ImageView) view.findViewById(R.id.ivShopGameSafe1);
			viewHolder.ivSafes[1] = (ImageView) view.findViewById(R.id.ivShopGameSafe2);
			viewHolder.ivSafes[2] = (ImageView) view.findViewById(R.id.ivShopGameSafe3);
			viewHolder.ivSafes[3] = (ImageView) view.findViewById(R.id.ivShopGameSafe4);
			viewHolder.ivSafes[4] = (ImageView) view.findViewById(R.id.ivShopGameSafe5);
			view.setTag(viewHolder);
			convertView = view;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GameItemDetialTO gameItemDetial = getItem(position);
		// Badges fill the five slots from the right: with two icons, slot 4 shows icons[0] and
		// slot 3 shows icons[1], and the second loop hides slots 0 to 2. The list must hold at
		// most five icons, since a sixth would address slot -1.
		int iconCount = gameItemDetial.icons.size();
		for(int i=4;i>4-iconCount;i--){
			viewHolder.ivSafes[i].setVisibility(View.VISIBLE);
			DetailBinderFactory.bindIconNoRoundCorner(viewHolder.ivSafes[i], gameItemDetial.icons.get(4-i),null);
		}
		for(int i=0;i<5-iconCount;i++){
			viewHolder.ivSafes[i].setVisibility(View.INVISIBLE); 
		}
		// Type and server text are cleared when empty, so a recycled row does not keep its previous
		// text.
		if (TextUtils.isNotEmpty(gameItemDetial.itemIntro)){
			viewHolder.type.setText(gameItemDetial.itemIntro);
		} else {
			viewHolder.type.setText("");
		}
		if (TextUtils.isNotEmpty(gameItemDetial.server)){
			viewHolder.server.setText(gameItemDetial.server);
		} else {
			viewHolder.server.setText("");
		}
		viewHolder.title.setText(gameItemDetial.title);
		// The price is shown after a yuan sign, using the value's string form as is.
		viewHolder.price.setText("￥"+gameItemDetial.price);
		// goodsIcons must hold at least two entries. The first image is loaded only when its URL
		// is non-empty; the second view is shown for a non-empty URL and set to GONE otherwise.
		if(TextUtils.isNotEmpty(gameItemDetial.goodsIcons.get(0))){
			JaltenorApp.get().imageLoader.displayImage(gameItemDetial.goodsIcons.get(0), viewHolder.imageView1,options,simpleImageLoadingListener);
		}
		if(TextUtils.isNotEmpty(gameItemDetial.goodsIcons.get(1))){
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			JaltenorApp.get().imageLoader.displayImage(gameItemDetial.goodsIcons.get(1), viewHolder.imageView2,options,simpleImageLoadingListener);
		}else{
			viewHolder.imageView2.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The last position is the footer slot; when there is no data, that single row is the
		// no-data view instead.
		if (position == getCount() - 1) {
			if (isNull) {
				return getNoneView(mCallBack);
			}
			switch (getFooterMode()) {
			case LOADING:
				return getLoadingFooterView(convertView, parent);
			case ERROR:
				return getErrorFooterView(convertView, parent,
						mRetryClickListener);
			default:
				break;
			}
		}
		return bindView(position, convertView, parent);
	}
	
	private View getNoneView(NoDataCallBack callBack) {
		return callBack.noDataCallBackView();
	}
	@Override
    public void onChanged() {
        super.onChanged();
        // Uses the superclass count because this class's getCount reports 1 while empty, which
        // would clear the flag while the list is still empty.
        isNull =(super.getCount() == 0);
    }
	@Override
	public int getCount() {
		 // Returns 1 while empty so getView has one position on which to show the no-data view;
		 // otherwise the loader's count passes through.
		 mCount = super.getCount();
		 return isNull ? 1 : mCount;
	}
	public boolean isNoData() {
		return isNull;
	}

	/**
	 * Caches a row's child views; ivSafes holds the five badge slots, indexed in the order of the
	 * layout ids Safe1 to Safe5.
	 */
	static class ViewHolder {
		TextView title;
		TextView type;
		TextView price;
		TextView server;
		ImageView imageView1;
		ImageView imageView2;
		ImageView[] ivSafes;
	}
	
}
