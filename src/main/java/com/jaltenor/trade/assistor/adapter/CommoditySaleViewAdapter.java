/*
 * Lists the items the user is selling, with a name and a status label per row, on top of
 * StatusbarAdapter. The last position shows a DGLoading footer while loading or after an error,
 * and all other positions go through bindView. The status string is parsed as HTML, so its tags
 * style the label.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.SellingInfoListTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

/** 
 * 账号------我出售的物品
 */
public class CommoditySaleViewAdapter extends StatusbarAdapter<SellingInfoListTO> {

    private Context mContext;

    public CommoditySaleViewAdapter(Context context, ListLoader<SellingInfoListTO> listLoader) {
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

        SellingInfoListTO InfoTo = getItem(index);
        // A null item leaves the row's text as it was.
        if (null != InfoTo) {
            holder.mTitle.setText(InfoTo.name);
            // Parsing as HTML means tags in the status style the label rather than appear as text.
            Spanned span = Html.fromHtml(InfoTo.status);
            holder.mState.setText(span);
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
}
