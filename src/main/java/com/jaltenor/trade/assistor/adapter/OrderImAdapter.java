/*
 * Shows a list of chat targets, each with an icon and a name forced to four characters,
 * highlighting one chosen position in blue and the rest in gray. The data list and the chosen
 * position are plain fields set from outside, and getView reads both on each call, so a caller
 * changes them and then has the ListView refresh.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;

/**
 * im中订单ListView的adapter
 * 
 */
public class OrderImAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Starts empty so getCount works before setDate; setDate keeps the caller's list itself, and a
     * null list would make getCount fail.
     */
    private ArrayList<CSListItemTO> mCsItemList = null;
    /**
     * Defaults to 0, so the first row is highlighted until setChoosedPosition is called.
     */
    private int mChoosedPosition = 0;

    public OrderImAdapter(Context context) {
        super();

        mContext = context;

        mCsItemList = new ArrayList<CSListItemTO>();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.im_chat_item, null);
            holder.mChatIcon = (ImageView) convertView.findViewById(R.id.im_listview_item_icon);
            holder.mChatName = (TextView) convertView.findViewById(R.id.im_listview_item_name);
            convertView.setTag(holder);
        }

        CSListItemTO item = getItem(position);
        if (item != null) {
            String iconUrl = item.icon;
            // An empty URL skips binding, so a reused row keeps the icon it showed before.
            if (TextUtils.isNotEmpty(iconUrl)) {
                DetailBinderFactory.bindIconNoRoundCorner(holder.mChatIcon, iconUrl, null);
            }

            String name = item.name;
            // 名称不是4个字时补足为"发货"加两个字
            if (TextUtils.isNotEmpty(name) && name.length() != 4) {
                if (name.length() == 1) {
                    name = "发货" + name + name;
                } else if (name.length() == 2) {
                    name = "发货" + name;
                } else {
                    name = "发货" + name.substring(0, 2);
                }
            }
            holder.mChatName.setText(name);
        }

        if (mChoosedPosition == position) {
            holder.mChatName.setTextColor(mContext.getResources().getColor(R.color.im_blue_text));
        } else {
            holder.mChatName.setTextColor(mContext.getResources().getColor(R.color.im_gray_text));
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView mChatIcon;
        TextView mChatName;
    }

    /**
     * 
     * 更改选中item的position
     */
    public void setChoosedPosition(int position) {
        mChoosedPosition = position;
    }

    /**
     * 
     * 设置数据
     */
    public void setDate(ArrayList<CSListItemTO> csItemList) {
        mCsItemList = csItemList;
    }

    @Override
    public int getCount() {
        return mCsItemList.size();
    }

    @Override
    public CSListItemTO getItem(int position) {
        // Returns null only for an empty list; a position past the end of a non-empty list still
        // throws IndexOutOfBoundsException.
        return mCsItemList.size() > 0 ? mCsItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
