/*
 * Lists vouchers with a notice, the remaining count, a validity date and a price badge whose
 * background color depends on the amount, on top of StatusbarAdapter's loading list. getView sends
 * the last position to the no-data view when onChanged found no data, or to a loading or error
 * footer according to getFooterMode. All other positions go to bindView, which keeps child views
 * in a ViewHolder stored in the row tag. getCount reports 1 for an empty list so that one row
 * exists to hold the no-data view. setListView has to be called before an empty list is displayed,
 * because getNoneView clears that ListView's divider.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

//代金券列表更新适配器
public class MemberCouponAdapter extends StatusbarAdapter<CouponListItemTO>{	
	public MemberCouponAdapter(Context context, ListLoader<CouponListItemTO> loader) {
		super(loader);
		mContext = context;
		
	}
	
	private Context mContext;
	/**
	 * Recomputed in onChanged from the base count; true makes getCount return 1 and getView show
	 * the no-data view.
	 */
	private boolean isNull = false;
	private ListView mListView;//用来去除分割线
	
	//点击尾部更新，可进行重载
	@Override
	protected View getErrorFooterView(View convertView, ViewGroup parent,View.OnClickListener retryOnClickListener) {

		// Only a recycled DGLoading is reused; any other recycled view is an item row and is
		// dropped so that a fresh DGLoading is built.
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}

		View result;

		if (convertView == null) {
			result = new DGLoading(mContext);
		} else {
			result = (DGLoading) convertView;
		}

		((DGLoading) result).showLoadedErrorItem();
		((DGLoading) result).setRetryOnClick(mRetryClickListener);
		
		result.setFocusable(false);//当前view不接受焦点
		
		return result;
	}

	@Override
	protected View getLoadingFooterView(View convertView, ViewGroup parent) {
		// Same recycling rule as the error footer, ending in the loading state.
		if (convertView != null && !(convertView instanceof DGLoading)) {
			convertView.destroyDrawingCache();
			convertView = null;
		}
		
		DGLoading result;
		if (convertView == null) {
			result = new DGLoading(mContext);
		} else {
			result = (DGLoading) convertView;
		}
		result.showLoadingItem();
		return result;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows whose tag is not a ViewHolder, such as footers or the no-data view, are not reused;
		// a new layout is inflated instead.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.member_coupon_adapter, null);
			
			holder.mNotice = (TextView) convertView.findViewById(R.id.member_coupon_listview_item_title);
			holder.mNumber = (TextView) convertView.findViewById(R.id.member_coupon_listview_item_number);
			holder.mDate = (TextView) convertView.findViewById(R.id.member_coupon_listview_item_date);
			holder.mIcon = (LinearLayout) convertView.findViewById(R.id.member_coupon_listview_item_icon);
			holder.mPrice = (TextView) convertView.findViewById(R.id.member_coupon_listview_item_price);
			holder.mPriceYuan = (TextView) convertView.findViewById(R.id.member_coupon_listview_item_price_yuan);
			
	
			convertView.setTag(holder);
		}

		CouponListItemTO infoTo = getItem(position);
		if (infoTo != null) {
			holder.mNotice.setText(infoTo.notice);//提醒内容
			holder.mNumber.setText(infoTo.remainCnt +"张");
			holder.mDate.setText(infoTo.validDate);
			// price is a string; a value that is not a plain integer makes Integer.valueOf throw
			// NumberFormatException, and this row fails to bind.
			int couponPrice = Integer.valueOf(infoTo.price);
			// Tiers are 5 or less for red, 6 to 19 for yellow, and 20 or more for green; for
			// example, price "10" gives yellow and "20" gives green.
			int couponIcon = couponPrice <= 5? R.drawable.member_coupon_red : couponPrice < 20?R.drawable.member_coupon_yellow : R.drawable.member_coupon_green;
			holder.mPrice.setText(infoTo.price);
			holder.mIcon.setBackgroundResource(couponIcon);
			// Bold is set on every bind, so both new and recycled rows show it.
			holder.mPriceYuan.getPaint().setFakeBoldText(true);//文字加粗
			holder.mPriceYuan.setText("元");
			
		}
		return convertView;
	}
	
	 //重写此方法，作用是位置判断
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 首先判断是否是最后一个view。因为对于footerView是放在数据的最后一个位置的。
        if (position == getCount() - 1) {// 判断是否是最后一个view
            // 判断此时是否是数据为null。当然如果有footerView的话，那么此datacount肯定是大于1的，因为footerview也是一个数据
            if (isNull) {
                // Empty case: getCount is 1, so position 0 is the last and only row.
                return getNoneView();
            } else {
                switch (getFooterMode()) {
                case LOADING:
                    return getLoadingFooterView(convertView, parent);
                case ERROR:
                    return getErrorFooterView(convertView, parent, mRetryClickListener);
                default:
                    // Other footer modes let the last position be bound as a normal item.
                    break;
                }
            }
        }
        return bindView(position, convertView, parent);
    }
	
	static class ViewHolder {
		TextView mNotice;
		TextView mNumber;
		TextView mDate;
		LinearLayout mIcon;
		TextView mPrice;
		TextView mPriceYuan;
	}
	
	//no data文字
	private View getNoneView() {

        // Inflated fresh on each call, with no view recycling.
        View result = View.inflate(mContext, R.layout.no_data2, null);

        // 设置图
        ImageView imageView = (ImageView) result.findViewById(R.id.item_no_icon);
        imageView.setImageResource(R.drawable.no_data_cashcoupon);

        // 设置文字
        TextView textView = (TextView) result.findViewById(R.id.tv_item_no_data);
        textView.setText("您目前还没有代金券\n\n快去看看有没有发券的活动吧");
        textView.setFocusable(true);
        
        //去除分割线
        mListView.setDivider(null);

        return result;
    }
	
	// 用它来判断此时的数据是否为null
    @Override
    public void onChanged() {
        super.onChanged();
        // Uses super.getCount so that the 1 this class's getCount returns for an empty list cannot
        // feed back into the check.
        isNull = super.getCount() == 0;
    }

	 @Override
    public int getCount() {
        // For example, a base count of 0 after onChanged gives 1, and a base count of 8 gives 8.
        int count = super.getCount();
        if (isNull) {
            count = 1;
        }
        return count;
    }

	public void setListView(ListView listView) {
		// Must be set before an empty list is shown, because getNoneView calls setDivider on this
		// field directly.
		mListView = listView;
	}

}
