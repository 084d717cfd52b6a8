/*
 * Lists favorited goods with a title and a status text, on top of StatusbarAdapter's loading list.
 * A status longer than three characters is split across two text views in a separate layout; a
 * shorter one goes into a single view. getView sends the last position to the no-data view when
 * onChanged found no data, or to a loading or error footer according to getFooterMode, and binds
 * every other position through a ViewHolder kept in the row tag. getCount reports 1 for an empty
 * list so the no-data view has a row. setListView must come first, because getNoneView clears that
 * ListView's divider.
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
import com.jaltenor.trade.assistor.data.to.FavorListItemTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

//收藏列表适配器
public class MemberFavorAdapter extends StatusbarAdapter<FavorListItemTO>{
	
	public MemberFavorAdapter(Context context, ListLoader<FavorListItemTO> loader) {
		super(loader);
		mContext = context;
		
	}
	
	private Context mContext;
    /**
     * Recomputed by onChanged from the base count; true makes getCount return 1 and getView show
     * the no-data view.
     */
    private boolean isNull = false;
    private ListView mListView;
	
	//点击尾部更新，可进行重载
	@Override
	protected View getErrorFooterView(View convertView, ViewGroup parent,View.OnClickListener retryOnClickListener) {

		// A recycled view that is not a DGLoading is an item row, so it is dropped and a new
		// DGLoading is built.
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
		// Same rule as the error footer: only a DGLoading is reused, then switched to loading.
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
		// Only views tagged with a ViewHolder are reused; footers and the no-data view cause a
		// fresh inflate.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.member_favor_adpter, null);
			
			holder.mTitle = (TextView) convertView.findViewById(R.id.member_item_listview_item_title);
			holder.mState = (TextView) convertView.findViewById(R.id.member_item_listview_item_state);
			holder.mStateLayout = (LinearLayout) convertView.findViewById(R.id.member_item_listview_item_state_layout);
			holder.mState1 = (TextView) convertView.findViewById(R.id.member_item_listview_item_state_1);
			holder.mState2 = (TextView) convertView.findViewById(R.id.member_item_listview_item_state_2);
			
			convertView.setTag(holder);
		}

		
		//开始绑定数据到adapter
		FavorListItemTO InfoTo = getItem(position);
		if (InfoTo != null) {
			holder.mTitle.setText(InfoTo.title);//商品标题
			holder.mState.setClickable(false);//不可点击
			// A null favorItemInfoStatus or description throws NullPointerException here, so both
			// must be set for every item.
			String stateString = InfoTo.favorItemInfoStatus.description;
			// For more than 3 characters, the text is split over two views; for example, a
			// 5-character status puts characters 0 to 2 in mState1 and 3 to 4 in mState2, while 3
			// or fewer go whole into mState.
			if(stateString.length() > 3){
				holder.mState.setVisibility(View.GONE);
				holder.mStateLayout.setVisibility(View.VISIBLE);
				holder.mState1.setText(stateString.substring(0, 3));//前3个字符
				holder.mState2.setText(stateString.substring(3, stateString.length()));//从3到最后
			}
			else{
				// Both visibilities are set in each branch because a recycled row may still show
				// the other variant.
				holder.mState.setVisibility(View.VISIBLE);
				holder.mStateLayout.setVisibility(View.GONE);
				holder.mState.setText(stateString);//状态
			}
			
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
                    // Other footer modes let the last position be bound as an ordinary item.
                    break;
                }
            }
        }
        return bindView(position, convertView, parent);
    }
	
	
	
	static class ViewHolder {
		TextView mTitle;//标题
		TextView mState;//状态
		LinearLayout mStateLayout;
		TextView mState1;//状态
		TextView mState2;//状态
	}
	
	//no data文字
	private View getNoneView() {

        // Inflated anew on each call, with no recycling.
        View result = View.inflate(mContext, R.layout.no_data2, null);

        // 设置图
        ImageView imageView = (ImageView) result.findViewById(R.id.item_no_icon);
        imageView.setImageResource(R.drawable.no_data_favorite);

        // 设置文字
        TextView textView = (TextView) result.findViewById(R.id.tv_item_no_data);
        textView.setText("您还没有收藏任何商品\n\n快去逛一逛吧");
        textView.setFocusable(true);
        
        //去除分割线
        mListView.setDivider(null);

        return result;
    }
	
	// 用它来判断此时的数据是否为null
    @Override
    public void onChanged() {
        super.onChanged();
        // Reads super.getCount so that the 1 reported by this class's getCount for an empty list
        // does not affect the check.
        isNull = super.getCount() == 0;
    }

	
	 @Override
    public int getCount() {
        // For example, a base count of 0 after onChanged gives 1, and a base count of 5 gives 5.
        int count = super.getCount();
        if (isNull) {
            count = 1;
        }
        return count;
    }

	public void setListView(ListView listView) {
		// Required before an empty list is shown, since getNoneView uses this field without a null
		// check.
		mListView = listView;
	}
	
	
}
