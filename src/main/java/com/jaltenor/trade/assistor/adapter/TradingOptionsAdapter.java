/*
 * Shows a flat list of goods categories, one row per GoodsCategoryItemTO with its name. Entries
 * that have children also show an arrow bitmap, which is decoded once in the constructor and
 * shared by every row.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.GoodsCategoryItemTO;

import java.util.List;

public class TradingOptionsAdapter extends BaseAdapter 
{
	class ViewHolder{
		TextView mName; 
		ImageView mIcon;
	}

	/**
	 * Held by reference, not copied, so changes to the caller's list show up once the adapter is
	 * notified.
	 */
	private List<GoodsCategoryItemTO> mElementlist;
	private LayoutInflater mInflater; //得到一个LayoutInfalter对象用来导入布局 

	/*构造函数*/
	public TradingOptionsAdapter(Context context, List<GoodsCategoryItemTO> objects){
		mInflater = LayoutInflater.from(context); 
		mElementlist = objects;
		// The arrow is decoded once here rather than per row, since every row with children shows
		// the same bitmap.
		mIconCollapse = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_enter_setting); //默认折叠的箭头图标 
	}

	@Override 
	public int getCount() { 
		return mElementlist.size(); 
	}

	@Override 
	public long getItemId(int position) { 
		return position; 
	}

	@Override 
	public GoodsCategoryItemTO getItem(int position) {
		GoodsCategoryItemTO category = null;
		// Returns null only for an empty list; an index past the end of a non-empty list still
		// throws.
		if (mElementlist.size()>0) {
			category = mElementlist.get(position);
		} 
		return category; 
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		if (convertView == null){
			/*导入布局并赋值给convertview*/
			convertView = mInflater.inflate(R.layout.treeview_item, null); 
			holder = new ViewHolder(); 
			holder.mName = (TextView) convertView.findViewById(R.id.treeview_textView); 
			holder.mIcon = (ImageView) convertView.findViewById(R.id.treeview_imageView); 
			convertView.setTag(holder);//convertview 设置标记 
		}else{
			holder = (ViewHolder) convertView.getTag();//取标记 
		}

		/*设置文本*/ 
		holder.mName.setText(getItem(position).getName()); 
		/*这里设置图标*/
		if (mElementlist.get(position).getHasChild() == false){
			// Clearing the bitmap matters because a recycled row may still show the arrow of an
			// item with children.
			holder.mIcon.setImageBitmap(null);
		} else if(mElementlist.get(position).getHasChild()==true){
			holder.mIcon.setImageBitmap(mIconCollapse); 
		}
		return convertView; 
	}

	private Bitmap mIconCollapse; 
}
