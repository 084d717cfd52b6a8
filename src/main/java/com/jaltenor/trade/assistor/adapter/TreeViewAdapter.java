/*
 * Renders goods categories as an indented tree in a list. Each row's left padding and background
 * come from the element's level, and its icon shows whether the element has children and, if so,
 * whether it is expanded. Level, name and flags are read from the list on every getView, so a row
 * reflects those fields as they stand when it is drawn. The same list backs both the ArrayAdapter
 * superclass and getCount.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.GoodsCategoryItemTO;

import java.util.List;

public class TreeViewAdapter extends ArrayAdapter<GoodsCategoryItemTO> 
{
	class ViewHolder{
		TextView mName; 
		ImageView mIcon;
		RelativeLayout mItemLayout;
	}

	private Context mContext;
	private List<GoodsCategoryItemTO> mElementlist;
	private LayoutInflater mInflater; //得到一个LayoutInfalter对象用来导入布局 

	/*构造函数*/
	public TreeViewAdapter(Context context, int textViewResourceId, List<GoodsCategoryItemTO> objects){
		super(context, textViewResourceId, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context); 
		mElementlist = objects;
		// Both arrow bitmaps are decoded once and shared by all rows: the collapse icon for closed
		// parents and the expand icon for open ones.
		mIconCollapse = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_down_admin_login); //默认折叠的箭头图标 
		mIconExpand = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up_admin_login); 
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =  null; 
		if (convertView == null){
			/*导入布局并赋值给convertview*/
			convertView = mInflater.inflate(R.layout.treeview_item, null); 
			holder = new ViewHolder(); 
			holder.mName = (TextView) convertView.findViewById(R.id.treeview_textView); 
			holder.mIcon = (ImageView) convertView.findViewById(R.id.treeview_imageView); 
			holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.treeview_item_layout);
			convertView.setTag(holder);//convertview 设置标记 
		}else{
			holder = (ViewHolder) convertView.getTag();//取标记 
		}

		/*设置左边间距*/ 
		int level = mElementlist.get(position).getLevel();
		// The indent is in pixels, grows by 25 per level and starts at 25 for the root: level 0
		// gives 25, level 2 gives 75.
		holder.mName.setPadding((level+1) * 25, 0, 0, 0); 
		/*设置文本*/ 
		holder.mName.setText(mElementlist.get(position).getName()); 
		// Levels 0, 1 and 2 get white, gray_Fliter and gray backgrounds; deeper levels keep
		// whatever background the row view already had.
		if(level == 0){
			holder.mItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else if(level == 1){
			holder.mItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray_Fliter));
		}else if(level == 2){
			holder.mItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		}
		/*这里设置图标*/
		if (mElementlist.get(position).getHasChild() == false){
			// A leaf row clears the icon, so a recycled view does not keep the arrow of an earlier
			// parent row.
			holder.mIcon.setImageBitmap(null);
		} else if(mElementlist.get(position).getHasChild()==true){
			// For parents the icon follows isExpanded: the collapse icon when closed, the expand
			// icon when open.
			if(!mElementlist.get(position).isExpanded()){
				holder.mIcon.setImageBitmap(mIconCollapse); 
			}else if(mElementlist.get(position).isExpanded()){
				holder.mIcon.setImageBitmap(mIconExpand); 
			}

		}
		return convertView; 
	}

	private Bitmap mIconCollapse; 
	private Bitmap mIconExpand; 
}
