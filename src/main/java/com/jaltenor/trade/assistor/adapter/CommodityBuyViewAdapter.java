/*
 * Lists bought items as a title and a status label on top of StatusbarAdapter, whose ListLoader
 * supplies pages and a footer mode. The last position shows a DGLoading footer while loading or
 * after an error. Every other position is bound by bindView through a ViewHolder cached in the
 * row's tag. The label text is the status description, and its colour depends on the status and
 * type ids.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.BoxItemInfoListTo;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

public class CommodityBuyViewAdapter extends StatusbarAdapter<BoxItemInfoListTo> {

    private Context mContext;

    /**子项点击事件*/
    private View.OnClickListener mOnChildClickListener;

    public CommodityBuyViewAdapter(Context context, ListLoader<BoxItemInfoListTo> listLoader) {
        super(listLoader);
        mContext = context;
    }

    @Override
    protected View getErrorFooterView(View convertView, ViewGroup parent, View.OnClickListener retryOnClickListener) {
        // A recycled view of another type is dropped and a new DGLoading built; a recycled
        // DGLoading is reused.
        if (null != convertView && !(convertView instanceof DGLoading)) {
            convertView.destroyDrawingCache();
            convertView = null;
        }

        if (null == convertView) {
            convertView = new DGLoading(mContext);
        }

        ((DGLoading) convertView).showLoadedErrorItem();
        ((DGLoading) convertView).setRetryOnClick(mRetryClickListener);
        convertView.setFocusable(false);
        return convertView;
    }

    @Override
    protected View getLoadingFooterView(View convertView, ViewGroup parent) {
        if (null != convertView && !(convertView instanceof DGLoading)) {
            convertView.destroyDrawingCache();
            convertView = null;
        }

        if (null == convertView) {
            convertView = new DGLoading(mContext);
        }

        ((DGLoading) convertView).showLoadingItem();
        return convertView;
    }

    @Override
    protected View bindView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only views tagged with this ViewHolder are reused; footer views carry no holder, so a
        // fresh row is inflated.
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.commodity_view_adpter, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.commodity_listview_item_title);
            holder.mState = (TextView) convertView.findViewById(R.id.commodity_listview_item_state);
            convertView.setTag(holder);
        }

        BoxItemInfoListTo InfoTo = getItem(index);
        // The item and its status and type objects are read without null checks, so each item must
        // carry all three.
        holder.mTitle.setText(InfoTo.title);
        // Status "4" with type "3" gets blue text and the item id as the label's tag. Every other
        // combination is blue too, except status "5" or "8", which turn pink.
        if ("4".equals(InfoTo.boxItemInfoStatus.id) && "3".equals(InfoTo.boxItemInfoType.id)) {
            // With the label neither focusable nor clickable, a tap on it reaches the list row.
            holder.mState.setFocusableInTouchMode(false);
            holder.mState.setFocusable(false);
            holder.mState.setClickable(false);
            holder.mState.setText(InfoTo.boxItemInfoStatus.description);
            holder.mState.setTextColor(mContext.getResources().getColor(R.color.goods_blue_text));
            holder.mState.setTag(InfoTo.id + "");
            holder.mState.setBackgroundDrawable(null);//去除背景
        } else {
            holder.mState.setFocusableInTouchMode(false);//不可触摸聚焦
            holder.mState.setFocusable(false);//不可获得焦点
            holder.mState.setClickable(false);//不响应单击事件
            holder.mState.setText(InfoTo.boxItemInfoStatus.description);
            holder.mState.setBackgroundDrawable(null);//去除背景
            holder.mState.setTextColor(mContext.getResources().getColor(R.color.goods_blue_text));

            if ("5".equals(InfoTo.boxItemInfoStatus.id) || "8".equals(InfoTo.boxItemInfoStatus.id)) {
                holder.mState.setTextColor(mContext.getResources().getColor(R.color.goods_pink_text));
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the last position can be a footer; in any other mode the switch matches nothing and
        // the row is bound normally.
        if (position == getCount() - 1) {
            switch (getFooterMode()) {
                case LOADING:
                    return getLoadingFooterView(convertView, parent);
                case ERROR:
                    return getErrorFooterView(convertView, parent, mRetryClickListener);
            }
        }
        return bindView(position, convertView, parent);
    }

    public static class ViewHolder {
        public TextView mTitle;
        public TextView mState;//状态
    }


    public void setOnChildClickListener(View.OnClickListener onClickListener) {
        // Stores the listener in mOnChildClickListener; bindView does not read it.
        mOnChildClickListener = onClickListener;
    }
}
