/*
 * Inflates game_detail_bottom and fills its seller description from the item's HTML. For buyers
 * viewing items in certain states, it hides that description and adds a FeaturedProdView. The
 * constructor calls initView before initData because initData uses the views found there.
 * mFeatureProdAdded keeps the featured view to a single instance, even though both status checks
 * may request it.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.ItemTO;

public class GameDetailBottomView extends RelativeLayout{
	private Context mContext;
	private ItemTO mItemTo;
	private boolean mIsSeller;
	private LinearLayout mFeatureProdView;
	private LinearLayout mFeatureProdLayout;
	private UnderlineTextView mTvOnlineDetailSallerDesc;
	private boolean mFeatureProdAdded;
	public GameDetailBottomView(Context context,ItemTO item,boolean isSaller) {
		super(context);
		mContext = context;
		mItemTo = item;
		mIsSeller = isSaller;
		initView();
		initData();
	}

	private void initView() {
		// Inflated without a parent, then given full width and wrap-content height before being
		// added here.
		View view = View.inflate(mContext, R.layout.game_detail_bottom, null);
		RelativeLayout.LayoutParams pr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(pr);
		mFeatureProdLayout = (LinearLayout) view.findViewById(R.id.Featured_ProdView_Layout);
		mFeatureProdView = (LinearLayout) view.findViewById(R.id.Featured_ProdView_View_Layout);
		mTvOnlineDetailSallerDesc = (UnderlineTextView) view.findViewById(R.id.tvOnlineDetailSallerDesc);
		addView(view);
		
	}
	
	/**
	 * Only non-sellers reach the checks. For example, sellStatus 2 with status 3 matches both
	 * branches, yet only one FeaturedProdView is added.
	 */
	private void initData(){
		if(!mIsSeller){
			if((mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2) && mItemTo.status != -1){
				mTvOnlineDetailSallerDesc.setVisibility(View.GONE);// 不显示描述
				showmFeatureProdView();
			}
			if(mItemTo.status != 1 && mItemTo.status != 0){
				mTvOnlineDetailSallerDesc.setVisibility(View.GONE);
				showmFeatureProdView();
			}
		}
		// Runs in every case, so the text is set even when the description is hidden.
		mTvOnlineDetailSallerDesc.setText(Html.fromHtml(mItemTo.sallerDescHTML));
	}
	
	private void showmFeatureProdView() {
		// A FeaturedProdView is added only once.
		if (!mFeatureProdAdded) {
			mFeatureProdAdded = true;
			mFeatureProdLayout.setVisibility(View.VISIBLE);
			FeaturedProdView viw = new FeaturedProdView(mContext, mItemTo);
			mFeatureProdView.addView(viw);
		}
	}
	

}
