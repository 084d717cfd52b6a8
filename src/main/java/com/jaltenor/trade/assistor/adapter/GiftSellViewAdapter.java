/*
 * Backs an ExpandableListView of gift offers. Each group row shows a title and an up or down
 * arrow, and each child row shows an HTML description, a price and a buy button. Groups come from
 * mGroupData and children from mChildData, two lists matched by index, so child list g must exist
 * for every group g. All buy buttons share the one listener given through setOnChildClickListener;
 * buttons drawn before it is set keep a null listener until they are bound again.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.GiftListItemTO;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;

public class GiftSellViewAdapter extends BaseExpandableListAdapter {
	
	//分组数据
	private ArrayList<GiftListItemTO> mGroupData = null;
	//子数据
	private ArrayList<ArrayList<GiftListItemTO>>  mChildData = null;
	private Context mContext = null;
	
	/**
	 * Holder of the child row bound most recently; it is reassigned on every getChildView call
	 * rather than kept per row.
	 */
	private ViewHolder mHolder;
	
	private View.OnClickListener mOnChildClickListener; 
 
    public GiftSellViewAdapter(Context context,ArrayList<GiftListItemTO> mGroupData, 
    		ArrayList<ArrayList<GiftListItemTO>> mChildData) {
    	
        this.mChildData = mChildData;
        this.mGroupData = mGroupData;
        this.mContext = context;
    }
    
    @Override
    public boolean hasStableIds() {
        // The ids behind this flag are plain positions, taken from getGroupId and getChildId.
        return true;
    }
 
    /**
     *
     * 获得某个父项的某个子项
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }
 
    /**
     *
     * 获得父项的数量
     */
    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }
 
    /**
     *
     * 获得某个父项的子项数目
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return	mChildData.get(groupPosition).size();
    }
 
    /**
     *
     * 获得某个父项
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }
 
    /**
     *
     * 获得某个父项的id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    /**
     *
     * 获得某个父项的某个子项的id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
 
    /**
     *
     * 获得父项视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows use no holder, so the title and arrow views are looked up on every call.
        if(convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            		.inflate(R.layout.gift_sellview_group, null);
        }

        //组标题
        TextView tvGroup = (TextView)convertView.findViewById(R.id.gift_sellview_group_sharetitle);
        GiftListItemTO dto = (GiftListItemTO) getGroup(groupPosition);
        tvGroup.setText(dto.title);
        //展开开关
        ImageView img = (ImageView) convertView.findViewById(R.id.gift_sellview_group_shareicon);
        // The arrow drawable follows isExpanded: up when the group is open, down when it is
        // closed.
        if (isExpanded){
        	img.setBackgroundResource(R.drawable.gift_sellview_up);
        }
        else{
        	img.setBackgroundResource(R.drawable.gift_sellview_down);
        }
        return convertView;
    }
    
    /**
     * 某个视图的子项是否可单击
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * On Child Click Listener
     * @param onClickListener
     */
    public void setOnChildClickListener(View.OnClickListener onClickListener) {
    	mOnChildClickListener = onClickListener;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
    	// Any non-null convertView is treated as a child row, so it is expected to carry this
    	// ViewHolder as its tag.
    	if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(
            		Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gift_sellview_child, null);
            mHolder = new ViewHolder();
            //子条目项标题
            mHolder.mDetailInfo = (TextView)convertView.findViewById(R.id.gift_sellview_child_sharetitle);
            //原价
            mHolder.mOldPrice = (TextView) convertView.findViewById(R.id.gift_sellview_child_info_oldprice);
            mHolder.mPrice = (TextView)convertView.findViewById(R.id.gift_sellview_child_info_price);
            mHolder.mBuyBtn = (Button)convertView.findViewById(R.id.gift_sellview_child_button);
            
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

    	// This item is changed below: when its original price is empty, "0" is stored back into
    	// oriPrice.
    	GiftListItemTO dto = (GiftListItemTO) getChild(groupPosition, childPosition);
    	
    	//子条目内容
    	Spanned html = Html.fromHtml(dto.detail);
    	mHolder.mDetailInfo.setText(html);
    	// LinkMovementMethod makes links in the HTML detail respond to taps.
    	mHolder.mDetailInfo.setMovementMethod(LinkMovementMethod.getInstance());
    	
    	//原价
    	if(TextUtils.isEmpty(dto.oriPrice))
    		dto.oriPrice = "0";
    	mHolder.mOldPrice.setText("原价:" + dto.oriPrice + "元");
    	// setFlags replaces all of the paint's flags with the strike-through flag alone; the line
    	// is then hidden, so only the detail, price and button are visible.
    	mHolder.mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    	//原价暂不显示
    	mHolder.mOldPrice.setVisibility(View.GONE);

    	//售价
    	mHolder.mPrice.setText(dto.price + "元");

    	// Every buy button gets the same listener, which receives the clicked Button but no group
    	// or child position from this adapter.
    	mHolder.mBuyBtn.setOnClickListener(mOnChildClickListener);
    	
        return convertView;
    }

    /**
     * Views of one child row, stored as its tag.
     */
    static class ViewHolder{
         public TextView mDetailInfo;
         public TextView mOldPrice;    //原价
         public TextView mPrice;  //售价
         public Button mBuyBtn;   //购买按钮
    }
}
