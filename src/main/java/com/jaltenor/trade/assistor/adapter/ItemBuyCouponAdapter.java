/*
 * Lists the coupons usable on a purchase, one checkbox row each, and keeps a single selection that
 * callers read back through the getters. Selection works through view ids: bindView gives each
 * checkbox its row position as id, and the shared listener unchecks the previously checked box by
 * looking that id up in the Activity. It then stores the new price, id, item and holder. Coupons
 * usable more than once get a quantity field, which MyTextWatcher clamps to the coupon's count.
 * getView sends the last position to a loading or error footer and resizes mListView after binding
 * other rows, so setListView must be called before rows are shown.
 */
package com.jaltenor.trade.assistor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.util.TextUtils;

public class ItemBuyCouponAdapter extends StatusbarAdapter<CouponListItemTO>{
	private Context mContext;
	private ViewHolder mHolder = null;
	private ViewHolder mCheckedHolder = null;
	/**
	 * This is the id, equal to the row position, of the checked box; -1 means none is checked.
	 */
	private int mTempViewId = -1;
	/**
	 * These are the defaults that getPrice and getCouponId report while nothing is checked;
	 * unchecking the selected box restores them.
	 */
	private String mPrice = "0";
	private String mCouponId = "-1";
	/**
	 * The watcher sets this to "0" when the field empties and to null otherwise; getCouponQuantity
	 * prefers it over the field text when it is non-empty.
	 */
	private String mCouponQuantity;
	private CouponListItemTO mCurrentItem;
	/**
	 * This holds the coupon of the quantity field on which a touch last ended.
	 */
	private CouponListItemTO mmChoiceItem;
	/**
	 * The first bind of position 0 checks that row once, which makes it the default selection.
	 */
	private boolean mInitFlag = true;
	private ListView mListView;

	public ItemBuyCouponAdapter(Context context, ListLoader<CouponListItemTO> loader) {
		super(loader);
		mContext = context;
	}

	@Override
	protected View getErrorFooterView(View convertView,
			ViewGroup parent, View.OnClickListener retryOnClickListener) {
		// A recycled view of another type cannot serve as the footer, so it is dropped and a fresh
		// DGLoading is built.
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
	protected View bindView(final int position, View convertView, ViewGroup parent) {
		// The holder of the row being bound is kept in a field.
		if(convertView != null && convertView.getTag() instanceof ViewHolder){
			mHolder = (ViewHolder) convertView.getTag();
		}else{
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_buy_coupon_view_adapter_layout, null);
			mHolder.mTitle = (CheckBox) convertView.findViewById(R.id.view_adapter_title);
			
			mHolder.mTitle.setChecked(false);
			mHolder.mTitle.setFocusable(false);
			final ViewHolder holder = mHolder;
			// The listener is attached once per inflated row. It captures that row's holder, so
			// the selection remembers which quantity field goes with the checked coupon.
			mHolder.mTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						if(mTempViewId != -1){
							// The cast requires mContext to be an Activity. If no view currently
							// carries the old id, nothing is unchecked here. Later binds still
							// show it unchecked, because its position no longer matches
							// mTempViewId.
							CheckBox tempButton = (CheckBox) ((Activity)mContext).findViewById(mTempViewId);
							if(tempButton != null){
								tempButton.setChecked(false);
							}
						}
						// Unchecking the old box first re-entered this listener with isChecked
						// false and reset price and id to defaults. Those defaults are overwritten
						// from here on.
						mTempViewId = buttonView.getId();
						CouponListItemTO infoTo = (CouponListItemTO) buttonView.getTag();
						mPrice = "" + infoTo.price;
						mCouponId = "" + infoTo.id;
						mCurrentItem = infoTo;
						mCheckedHolder = holder;
					}else if(buttonView.getId() == mTempViewId){
						mTempViewId = -1;
						mPrice = "0";
						mCouponId = "-1";
					}
				}
			});
			
			mHolder.mPromptDate = (TextView) convertView.findViewById(R.id.view_adapter_prompt_date);
			mHolder.mPromptNumber = (TextView) convertView.findViewById(R.id.view_adapter_prompt_number);
			mHolder.mNumber = (TextView) convertView.findViewById(R.id.view_adapter_number);
			mHolder.mChoiceNumbe = (EditText) convertView.findViewById(R.id.view_adapter_choice_number);
			convertView.setTag(mHolder);
		}
		// The id is set on every bind, so it always matches the position the row shows.
		mHolder.mTitle.setId(position);
		//设置内容
		CouponListItemTO infoTo = getItem(position);
		// validCnt must be a decimal integer string, or Integer.parseInt throws.
		int validCnt = Integer.parseInt(infoTo.validCnt);
		if(infoTo!=null){
			mHolder.mTitle.setText(infoTo.price+"元");
			mHolder.mTitle.setTag(infoTo);
			// A count above 1 shows an editable quantity. Otherwise the fixed count shows, such as
			// "1张" for 1.
			if(validCnt > 1){
				mHolder.mNumber.setVisibility(View.GONE);
				mHolder.mChoiceNumbe.setVisibility(View.VISIBLE);
			}else{
				mHolder.mNumber.setText(infoTo.validCnt+"张");
				mHolder.mNumber.setVisibility(View.VISIBLE);
				mHolder.mChoiceNumbe.setVisibility(View.GONE);
			}
			
			// The quantity is reset to "1" on every bind, so a typed value is lost once the row is
			// rebound.
			mHolder.mChoiceNumbe.setText("1");
			mHolder.mPromptDate.setText(infoTo.validDate);
			mHolder.mPromptNumber.setText("(最多可使用"+infoTo.validCnt+"张)");
			mHolder.mChoiceNumbe.setTag(infoTo);
			mHolder.mChoiceNumbe.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						mmChoiceItem = (CouponListItemTO) v.getTag();
					}
					return false;
				}
			});
			// No watcher is removed, so a recycled field collects one per bind; all act on the
			// same holder with the same clamping.
			mHolder.mChoiceNumbe.addTextChangedListener(new MyTextWatcher(mHolder));
		}
		
		// The check state is restored from mTempViewId so that a recycled row shows its new
		// position's state. Changing the state fires the listener above.
		if(position == mTempViewId){
			mHolder.mTitle.setChecked(true);
		}else{
			mHolder.mTitle.setChecked(false);
		}
		//默认选中一个
		if(mInitFlag && position == 0){
			// Checking the box fires the listener, which records row 0's price, id, item and
			// holder.
			mHolder.mTitle.setChecked(true);
			mInitFlag = false;
		}
		return convertView;
	}
	
	class MyTextWatcher implements TextWatcher{
		private ViewHolder mHolder;
		private int mValidCnt = -1;
		public MyTextWatcher(ViewHolder holder) {
			mHolder = holder;
		}

		/**
		 * The cursor moves to the end after each change, including text set by afterTextChanged.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//EditText中的光标位置
			Selection.setSelection((Spannable) s, s.length());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			//该张券抵扣数量
			mCouponQuantity = null;
			// The limit is the usable count of this row's own coupon.
			mValidCnt = Integer.parseInt(((CouponListItemTO) mHolder.mChoiceNumbe.getTag()).validCnt);
			//用户选择的抵扣数量
			int newChoiceStockCnt = -1; 
			// An empty field records quantity "0" and leaves the choice at -1. For any count of 0
			// or more, no correction below then applies.
			if(TextUtils.isNotEmpty(s.toString())){
				newChoiceStockCnt = Integer.parseInt(s.toString());
			}else{
				mCouponQuantity = "0";
			}
			// Each correction rewrites the field, which reruns this watcher. With validCnt 3: "5"
			// becomes "3", "0" becomes "1", and "02" becomes "1" because of its leading zero. "3"
			// stays as it is.
			if(newChoiceStockCnt > mValidCnt){
				mHolder.mChoiceNumbe.setText(mValidCnt+"");
			}else if(newChoiceStockCnt == 0){
				mHolder.mChoiceNumbe.setText("1");
			}else if(TextUtils.isNotEmpty(s.toString())){
				String str = s.toString().substring(0, 1);
				if(str.endsWith("0")){
					mHolder.mChoiceNumbe.setText("1");
				}
			}
		}
	}
	
	/**
	 * Gives the list the height that fits every row without scrolling, treating each row as
	 * R.dimen.list_view_height instead of measuring it. For example, 4 rows of 60px with 1px
	 * dividers give 4*60 + 3*1 = 243px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
      
        int totalHeight = 0;  
        int height = (int) mContext.getResources().getDimension(R.dimen.list_view_height); 
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
        	totalHeight += height;
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);    
    } 
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last position is the footer slot. A LOADING or ERROR mode shows the matching footer,
        // and any other mode binds it as an ordinary item.
        if (position == getCount() - 1) {
            switch (getFooterMode()) {
                case LOADING:
                {
                    return getLoadingFooterView(convertView, parent);
                }
                case ERROR:
                {
                    return getErrorFooterView(convertView, parent, mRetryClickListener);
                }
                default:
                    break;
            }
        }
        convertView = bindView(position, convertView, parent);
        // The height is recomputed after every row bind.
        setListViewHeightBasedOnChildren(mListView);
        return convertView;
    }
	
	/**
	 * Holds the views of one coupon row, stored as the row view's tag so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder{
		/**
		 *  标题
		 */
		CheckBox mTitle;
		/**
		 *  提示日期
		 */
		TextView mPromptDate;
		/**
		 *  提示数量
		 */
		TextView mPromptNumber;
		/**
		 *  抵扣券数量
		 */
		TextView mNumber;
		/**
		 *  选择个数
		 */
		EditText mChoiceNumbe;
	}
	
	public String getPrice(){
		return mPrice;
	}
	
	public String getCouponId(){
		return mCouponId;
	}
	
	/**
	 * A coupon usable more than once reports the checked row's field text. The watcher's recorded
	 * "0" for an emptied field takes precedence over that text. A single-use coupon reports
	 * validCnt itself. Before any check, the result is "0".
	 */
	public String getCouponQuantity(){
		String couponQuantity = "0";
		if(mCurrentItem != null){
			if(Integer.parseInt(mCurrentItem.validCnt)>1){
				if(mCheckedHolder != null && mCheckedHolder.mChoiceNumbe != null){
					couponQuantity = mCheckedHolder.mChoiceNumbe.getText().toString();
					if(TextUtils.isNotEmpty(mCouponQuantity)){
						couponQuantity = mCouponQuantity;
					}
				}
			}else{
				couponQuantity = mCurrentItem.validCnt;
			}
		}
		return couponQuantity;
	}
	
	/**
	 * Returns the usable count of the last checked coupon, or "1" before any coupon is checked.
	 */
	public String getCouponCount(){
		String couponQuantity = "1";
		if(mCurrentItem != null){
			couponQuantity = mCurrentItem.validCnt;
		}
		return couponQuantity;
	}
	
	public void setListView(ListView listView){
		mListView = listView;
	}
	
}
