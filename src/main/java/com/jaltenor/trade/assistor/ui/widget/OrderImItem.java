/*
 * Shows an order's item title, and its price prefixed with "￥", in the im_order_info_layout row.
 * Tapping the row fetches that item's details by itemId through DetailModelUtil. A 200 result
 * opens GameItemDetailActvity with the item, its id and its title as extras; any other result
 * shows a failure toast. The constructor inflates the layout, finds the views, fills them and then
 * attaches the listener, in that order.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;

public class OrderImItem extends LinearLayout {
    private Context mContext;

    /**
     * Expected to be an OrderTO. With the one-argument constructor it stays null, and the title
     * and price are left unset.
     */
    private Object mObject;

    private View mView;

    private TextView mBuyItemTitle;
    
    private TextView mBuyItemPrice;
    
    private RelativeLayout mBuyItemInfoLayout;

    public OrderImItem(Context context) {
        super(context);
        init(context);
    }

    public OrderImItem(Context context, Object object) {
        super(context);
        mObject = object;
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mView = View.inflate(context, R.layout.im_order_info_layout, null);
        addView(mView);
        initView();
        initDate();
        setEvent();
    }

    private void initView() {
    	mBuyItemInfoLayout = (RelativeLayout) mView
                .findViewById(R.id.order_title_linearlayout);
    	mBuyItemTitle = (TextView) mView.findViewById(R.id.order_game_name_textview);
    	mBuyItemPrice = (TextView) mView.findViewById(R.id.order_game_price_textview);
    }

    private void initDate() {
        if (mObject != null) {
        	OrderTO order = (OrderTO) mObject;
        	mBuyItemTitle.setText(order.itemTitle);
        	mBuyItemPrice.setText("￥" + order.itemPrice);
        }
    }

    private void setEvent() {
    	mBuyItemInfoLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
                deal();
            }
        });
    }
    
    /**
     * Requests item info with no parameter map, and keys the URI by String.valueOf(order.itemId).
     * It reads mObject without a null check, so it needs an OrderTO.
     */
    private void deal()
    {
        OrderTO order = (OrderTO) mObject;
        DetailModel<ItemTO> shopGameItemInfoModel = new DetailModel<ItemTO>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getShopGameItemInfoUri(
                		String.valueOf(order.itemId)),
                JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(shopGameItemInfoModel, new AbstractDataCallback<ItemTO>(
                null, mContext) {
            @Override
            public void onSuccess(ItemTO itemTO) {
                // Success is judged by the resultCode carried on the parsed ItemTO. The item
                // itself is passed as the "ItemTO" extra, so ItemTO must be storable in an Intent.
                if (itemTO.resultCode == 200) {
                    Intent intent = new Intent(mContext, GameItemDetailActvity.class);
                    intent.putExtra("ItemTO", itemTO);
                    intent.putExtra("gameId", itemTO.id);
                    intent.putExtra("title", itemTO.title);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "获取商品详情失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }
}
