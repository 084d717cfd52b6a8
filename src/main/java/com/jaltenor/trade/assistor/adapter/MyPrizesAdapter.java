/*
 * Binds a list of AwardCardsItemTO rows, each an award name and a status prompt, and turns the
 * last row into a DGLoading footer while the StatusbarAdapter base is loading or has failed.
 * getView sends each position either to a footer builder or to bindView, which reuses rows through
 * a ViewHolder kept as the view tag. The click listener and Handler come from setters and are read
 * at bind time, so rows bound earlier keep whatever was set then.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.AwardCardsItemTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.util.TextUtils;

/**
 * 我的奖品ListView的adapter
 * 
 */
public class MyPrizesAdapter extends StatusbarAdapter<AwardCardsItemTO> {

    private Context mContext = null;
    private View.OnClickListener mListener = null;
    private Handler mHandler = null;

    public MyPrizesAdapter(Context context, ListLoader<AwardCardsItemTO> loader) {
        super(loader);
        this.mContext = context;
    }

    @Override
    protected View getErrorFooterView(View convertView, ViewGroup parent, View.OnClickListener retryOnClickListener) {
        // A reused item row is not a DGLoading, so it is dropped; the casts below then only ever
        // see a DGLoading, freshly built when none is left.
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
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Anything without a ViewHolder tag, such as a footer view, is replaced by a freshly
        // inflated row.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.my_prizes_adapter_item, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.prizes_listview_item_title);
            holder.mPrompt = (TextView) convertView.findViewById(R.id.prizes_listview_item_state);
            convertView.setTag(holder);
        }

        AwardCardsItemTO item = getItem(position);
        if (item != null) {
            // The tag lets the click listener tell which award's prompt was tapped.
            holder.mPrompt.setTag(item);
            holder.mTitle.setText(item.awardName);

            // status is parsed as an integer, so a non-numeric value throws NumberFormatException.
            // Status 0 with type "1" gets the same plain "已发放" label as status 1, while status 0
            // with any other type gets a clickable "兑换方式" prompt. Any other status leaves the
            // prompt as the reused row had it.
            if (TextUtils.isNotEmpty(item.status) && Integer.valueOf(item.status).intValue() == 0) {
                if (TextUtils.isNotEmpty(item.type) && item.type.equals("1")) {
                    holder.mPrompt.setText("已发放");
                    holder.mPrompt.setOnClickListener(null);
                    holder.mPrompt.setBackgroundDrawable(null);
                } else {
                    holder.mPrompt.setBackgroundResource(R.drawable.prizes_text_select_bg);
                    holder.mPrompt.setOnClickListener(mListener);
                    holder.mPrompt.setText("兑换方式");
                }
            } else if (TextUtils.isNotEmpty(item.status) && Integer.valueOf(item.status).intValue() == 1) {// 已发放
                holder.mPrompt.setText("已发放");
                holder.mPrompt.setOnClickListener(null);
                holder.mPrompt.setBackgroundDrawable(null);
            }

            // Sent on every bind of row 0 whose item has a tip, so scrolling back to the top sends
            // it again; nothing is sent before setHandler has been called.
            if (position == 0 && TextUtils.isNotEmpty(item.tip) && mHandler != null) {
                mHandler.sendEmptyMessage(1);
            }
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (position) {
            default:
                // Only the last position can be a footer, and only in LOADING or ERROR mode; in
                // any other mode it is bound as a normal item.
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
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setOnclickListenr(View.OnClickListener onClickListener) {
        this.mListener = onClickListener;
    }

    // 奖品简介viewholder
    public static class ViewHolder {
        public TextView mTitle;
        public TextView mPrompt;
    }
}
