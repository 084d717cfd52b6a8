/*
 * Lists the user's bargain offers, each showing a title, a struck-through original price, the
 * current price, and remind and cancel buttons. Click handling goes to three listeners set from
 * outside, which find the offer in the button's tag. isEnabled decides whether cancel gets the
 * normal listener or the disabled-cancel listener with a different background. When a data change
 * leaves the loader empty, onChanged sets isNull; getCount then reports one row and getView shows
 * an empty-state view. That view clears mListView's divider, so setListView must be called first.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.BargainListItemTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberBargainBuyAdapter extends StatusbarAdapter<BargainListItemTO> {
	private Context mContext;
	// 提醒卖家
	private View.OnClickListener onRemindClickListenr;
	// 取消
	private View.OnClickListener onCancelClickListenr;
	// 取消不可用
	private View.OnClickListener onEnableCancelClickListenr;
	/**
	 * This flag is true after a change left the loader without items, and it switches the adapter
	 * to its single empty-state row.
	 */
	private boolean isNull = false;
	private ListView mListView;

	public MemberBargainBuyAdapter(Context context, ListLoader<BargainListItemTO> loader) {
		super(loader);
		mContext = context;
	}

	@Override
	protected View getErrorFooterView(View convertView, ViewGroup parent,
			View.OnClickListener retryOnClickListener) {
		// Only a DGLoading can be reused as the footer, so any other recycled view is discarded.
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}

		DGLoading footerView;
		if (convertView == null) {
			footerView = new DGLoading(mContext);
		} else {
			footerView = (DGLoading) convertView;
		}
		footerView.showLoadedErrorItem();
		footerView.setRetryOnClick(mRetryClickListener);
		footerView.setFocusable(false);
		convertView = footerView;
		return convertView;
	}

	@Override
	protected View getLoadingFooterView(View convertView, ViewGroup parent) {
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}

		DGLoading footerView;
		if (convertView == null) {
			footerView = new DGLoading(mContext);
		} else {
			footerView = (DGLoading) convertView;
		}
		footerView.showLoadingItem();
		convertView = footerView;
		return convertView;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.member_bargain_adapter, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.member_bargain_listview_item_title);
			holder.mOriPrice = (TextView) convertView.findViewById(R.id.member_bargain_listview_item_oriPrice);
			holder.mPayPrice = (TextView) convertView.findViewById(R.id.member_bargain_listview_item_payPrice);
			holder.mRemind = (Button) convertView.findViewById(R.id.member_bargain_listview_item_remind);
			holder.mCancel = (Button) convertView.findViewById(R.id.member_bargain_listview_item_cancel);
			// The layout's own cancel background is kept once per inflated row so that it can be
			// reapplied.
			holder.mCancelBg = holder.mCancel.getBackground();
			convertView.setTag(holder);
		}
		//设置内容
		BargainListItemTO infoTo = getItem(position);
		if (infoTo != null) {
			holder.mTitle.setText(infoTo.title);
			holder.mOriPrice.setText("原价:" + infoTo.oriPrice + "元");
			// setFlags sets the paint's flags to exactly STRIKE_THRU_TEXT_FLAG.
			holder.mOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.mPayPrice.setText("现价:" + infoTo.payPrice + "元");
			holder.mRemind.setTag(infoTo);
			holder.mRemind.setOnClickListener(onRemindClickListenr);
			//判断是否可以取消
			if(isEnabled(infoTo.createdDate)){
				// The offer goes only into the enabled cancel button's tag. The disabled listener
				// receives a button whose tag may be stale or unset.
				holder.mCancel.setTag(infoTo);
				holder.mCancel.setBackgroundDrawable(holder.mCancelBg);
				holder.mCancel.setOnClickListener(onCancelClickListenr);
			}else{
				// The other branch restores the original background when a row is recycled.
				holder.mCancel.setBackgroundResource(R.drawable.select_btn_findpwd);
				holder.mCancel.setOnClickListener(onEnableCancelClickListenr);
			}
		}
		return convertView;
	}
	
	/**
	 * Allows cancelling from 31 whole minutes after createDate, which is parsed as "yyyy-MM-dd
	 * HH:mm" in the device time zone. Any full day or hour already qualifies. Created at 10:00, it
	 * is false at 10:30:59 (minute 30) and true at 10:31. An unparsable date leaves lCreateDate at
	 * 0, which gives true. A future date gives false.
	 */
	private boolean isEnabled(String createDate){
		boolean bl = false;
		long current = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dCreateDate;
		long lCreateDate = 0;
		try {
			dCreateDate = sdf.parse(createDate);
			lCreateDate = dCreateDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long result = current - lCreateDate;
		if(result <= 0){
			bl = false;
		}else{
			long day = result/86400000L;
			long hour = (result-day*86400000L)/3600000L;
			long minute = (result-day*86400000L-hour*3600000L)/60000L;
			if(day > 0){
				bl = true;
			}else{
				if(hour > 0){
					bl = true;
				}else{
					if(minute > 30){
						bl = true;
					}else{
						bl = false;
					}
				}
			}
		}
		return bl;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// In the empty state the last and only row is the empty view. This is checked before any
		// footer mode.
		if (position == getCount() - 1) {
			if(isNull){
				return getNoneView();
			}else{
				switch (getFooterMode()) {
	            case LOADING: {
	                return getLoadingFooterView(convertView, parent);
	            }
	            case ERROR: {
	                return getErrorFooterView(convertView, parent, mRetryClickListener);
	            }
	            default:
	                break;
	        	}
			}
		}
		return bindView(position, convertView, parent);
	}
	
	/**
	 * The empty view is inflated anew on each call, without reuse.
	 */
	private View getNoneView(){
		View view = View.inflate(mContext, R.layout.no_data2, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_no_icon);
		imageView.setImageResource(R.drawable.no_data_bargain);
		TextView tv = (TextView) view.findViewById(R.id.tv_item_no_data);
		tv.setText("您还没有议价任何商品\n\n快去逛一逛吧");
		tv.setFocusable(true);
		mListView.setDivider(null);
		return view;
	}

	static class ViewHolder {
		TextView mTitle;
		TextView mOriPrice;
		TextView mPayPrice;
		Button mRemind;
		Button mCancel;
		Drawable mCancelBg;
	}

	//获得数量
	@Override
	public int getCount() {
		// The count is exactly one while isNull is set, leaving room for the empty-state row.
		int count = super.getCount();
		if(isNull){
			count = 1;
		}
		return count;
	}
	
	@Override
	public void onChanged() {
		super.onChanged();
		// Uses the underlying count so the empty-state row does not keep isNull set.
		isNull = super.getCount() == 0;
	}

	/**
	 * Listeners are read at bind time, so rows bound before a setter call keep the earlier
	 * listener until they are rebound.
	 */
	public void setOnRemindClickListenr(View.OnClickListener onRemindClickListenr) {
		this.onRemindClickListenr = onRemindClickListenr;
	}

	public void setOnCancelClickListenr(View.OnClickListener onCancelClickListenr) {
		this.onCancelClickListenr = onCancelClickListenr;
	}

	public void setOnEnableCancelClickListenr(View.OnClickListener onEnableCancelClickListenr) {
		this.onEnableCancelClickListenr = onEnableCancelClickListenr;
	}
	
	public void setListView(ListView listView){
		mListView = listView;
	}

}
