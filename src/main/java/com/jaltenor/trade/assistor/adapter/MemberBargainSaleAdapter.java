/*
 * Shows bargain offers in a list, each row with a title, the original price, the offered price and
 * accept/reject buttons, on top of StatusbarAdapter's loading list. getView routes each position:
 * the last position becomes the no-data view when the data is empty, or a loading or error footer
 * according to getFooterMode. Every other position is bound by bindView through a ViewHolder
 * cached in the row's tag. onChanged recomputes isNull, which getCount reads to report one row for
 * an empty list. setListView must be called before an empty list is shown, because getNoneView
 * clears that ListView's divider.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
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

//讨价还价列表适配器
public class MemberBargainSaleAdapter extends StatusbarAdapter<BargainListItemTO>{
	public MemberBargainSaleAdapter(Context context, ListLoader<BargainListItemTO> loader) {
		super(loader);
		mContext = context;
		
	}
	
	private Context mContext;
	/**
	 * Set by onChanged to whether the base adapter has no rows; while true, getCount reports 1 and
	 * that single position shows the no-data view.
	 */
	private boolean isNull = false;// 是否为null
	/**
	 * Shared by every row's accept button; the handler can find the row's BargainListItemTO
	 * through the button's tag, which bindView sets.
	 */
	private View.OnClickListener onRemindClickListenr;//点击接受议价
    private View.OnClickListener onCancelClickListenr;//点击拒绝议价
    /**
     * Only used by getNoneView to clear the divider; it stays null until setListView is called.
     */
    private ListView mListView;
	
    //点击尾部更新，可进行重载
	@Override
	protected View getErrorFooterView(View convertView, ViewGroup parent,View.OnClickListener retryOnClickListener) {

		// A recycled view that is not a DGLoading is an item row, so it is dropped and a new
		// DGLoading is built instead of reusing it.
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
		// Same recycling rule as the error footer: only a recycled DGLoading is reused, and it is
		// switched to its loading state.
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
		// A recycled row is reused only when its tag is a ViewHolder, which excludes footer and
		// no-data views; otherwise the layout is inflated and its child views are looked up once
		// and stored in the tag.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.member_bargain_adapter, null);

			holder.mTitle = (TextView) convertView.findViewById(R.id.member_bargain_listview_item_title);
			holder.mOriPrice = (TextView) convertView.findViewById(R.id.member_bargain_listview_item_oriPrice);
			holder.mPayPrice = (TextView) convertView.findViewById(R.id.member_bargain_listview_item_payPrice);
			holder.mRemind = (Button) convertView.findViewById(R.id.member_bargain_listview_item_remind);//接受议价
			holder.mCancel = (Button) convertView.findViewById(R.id.member_bargain_listview_item_cancel);//拒绝议价
			convertView.setTag(holder);
		}
		
		//开始绑定数据到adapter
		final BargainListItemTO infoTo = getItem(position);
		
		if (infoTo != null) {
			holder.mTitle.setText(infoTo.title);//标题
			holder.mOriPrice.setText("原价:" + infoTo.oriPrice +"元");//原价
			holder.mPayPrice.setText("议价:" + infoTo.payPrice +"元");//议价
			// The item goes into each button's tag so that the shared listeners can tell which
			// offer was clicked.
			holder.mRemind.setTag(infoTo);
			holder.mRemind.setText("接受议价");
			holder.mRemind.setOnClickListener(onRemindClickListenr);
			holder.mCancel.setTag(infoTo);
			holder.mCancel.setText("拒绝议价");
			holder.mCancel.setOnClickListener(onCancelClickListenr);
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
                // With isNull true, getCount is 1, so position 0 is the last and only row; for
                // example, base count 0 gives getCount 1, and position 0 equals 1 - 1.
                return getNoneView();
            } else {
                switch (getFooterMode()) {
                case LOADING:
                    return getLoadingFooterView(convertView, parent);
                case ERROR:
                    return getErrorFooterView(convertView, parent, mRetryClickListener);
                // Any other footer mode lets the last position fall through to bindView like a
                // normal item.
                default:
                    break;
                }
            }
        }
        return bindView(position, convertView, parent);
    }
	
	static class ViewHolder {
		TextView mTitle;//标题
		TextView mOriPrice;//原价
		TextView mPayPrice;//议价
		Button mRemind;//接受
		Button mCancel;//拒绝
	}
	
	//no data文字
	private View getNoneView() {

        // A new view is inflated on every call, with no recycling.
        View result = View.inflate(mContext, R.layout.no_data2, null);

        // 设置图
        ImageView imageView = (ImageView) result.findViewById(R.id.item_no_icon);
        imageView.setImageResource(R.drawable.no_data_bargain);

        // 设置文字
        TextView textView = (TextView) result.findViewById(R.id.tv_item_no_data);
        textView.setText("您还没有任何议价商品\n\n快去逛一逛吧");
        textView.setFocusable(true);

        //去除分割线
        mListView.setDivider(null);
        
        return result;
    }
	
	// 用它来判断此时的数据是否为null
    @Override
    public void onChanged() {
        super.onChanged();
        // This is recomputed after each data change, using the base adapter's count at that moment.
        isNull = super.getCount() == 0;
    }

    
	 @Override
    public int getCount() {
        // The base count passes through unchanged, except when the last onChanged found it empty;
        // then one slot is reserved for the no-data view.
        int count = super.getCount();
        if (isNull) {
            count = 1;
        }
        return count;
    }

	/***
	 * 点击接受议价
	 */
    public void setOnRemindClickListenr(View.OnClickListener remindClickListenr) {
    	onRemindClickListenr = remindClickListenr;
    }
    
    /***
	 * 点击拒绝议价
	 */
    public void setOnCancelClickListenr(View.OnClickListener cancelClickListenr) {
    	onCancelClickListenr = cancelClickListenr;
    }
    
    //设置ListView
    public void setListView(ListView listview){
    	// Needed before an empty list is displayed, since getNoneView calls setDivider on this
    	// field without a null check.
    	mListView = listview;
    }

}
