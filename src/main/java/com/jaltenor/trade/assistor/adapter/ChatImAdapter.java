/*
 * Lists IM sessions as rows with an icon, a name and presence text, on top of StatusbarAdapter,
 * which pages data in through a ListLoader and reports a footer mode. Only the last position can
 * be special. It shows a no-data view when the loader holds nothing, otherwise a DGLoading footer
 * while loading or after an error. onChanged records whether the list is empty, and getCount then
 * reports one row so the no-data view has a position.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.util.TextUtils;

public class ChatImAdapter extends StatusbarAdapter<IMSessionKeyTO> {

    private Context mContext;

    /**
     * True when the loader holds no items; it is updated only in onChanged.
     */
    private boolean isNull = false;

    public ChatImAdapter(Context context, ListLoader<IMSessionKeyTO> listLoader) {
        super(listLoader);
        mContext = context;
    }

    @Override
    protected View getErrorFooterView(View convertView, ViewGroup parent, View.OnClickListener retryOnClickListener) {
        // A recycled view of another type cannot show footer state, so it is dropped and a new
        // DGLoading is built; a recycled DGLoading is reused.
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
        // Only views tagged with a ViewHolder by this method are reused. Footer and no-data views
        // carry no holder, so a fresh row is inflated in their place.
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.im_chat_item, null);
            holder.mChatIcon = (ImageView) convertView.findViewById(R.id.im_listview_item_icon);
            holder.mChatName = (TextView) convertView.findViewById(R.id.im_listview_item_name);
            holder.mChatStae = (TextView) convertView.findViewById(R.id.im_listview_item_state);
            convertView.setTag(holder);
        }

        IMSessionKeyTO infoTo = getItem(index);
        // 会话图标
        if (null != infoTo) {
            String iconUrl = infoTo.iconUri;
            // The icon is bound only for a non-empty URL; otherwise the image view keeps whatever
            // it already shows.
            if (TextUtils.isNotEmpty(iconUrl)) {
                DetailBinderFactory.bindIcon(holder.mChatIcon, iconUrl);
            }

            holder.mChatName.setText(infoTo.tabname);// 用户名
            // Maps the four presence values to online, busy, away and offline text; any other
            // value sets no state text.
            if (infoTo.presence.equals("available")) {
                holder.mChatStae.setText("在线");
            } else if (infoTo.presence.equals("available2")) {
                holder.mChatStae.setText("忙碌");
            } else if (infoTo.presence.equals("available3")) {
                holder.mChatStae.setText("离开");
            } else if (infoTo.presence.equals("available4")) {
                holder.mChatStae.setText("不在线");
            }
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // On the last position, the empty case wins over the footer modes. In any other mode the
        // switch matches nothing, so control falls through to a normal row.
        if (position == getCount() - 1) {
            if (isNull) {
                return getNoneView();
            }
            switch (getFooterMode()) {
                case LOADING:
                    return getLoadingFooterView(convertView, parent);
                case ERROR:
                    return getErrorFooterView(convertView, parent, mRetryClickListener);
            }
        }
        return bindView(position, convertView, parent);
    }

    private View getNoneView() {
        // Inflated fresh on each call; convertView is not reused here.
        View view = View.inflate(mContext, R.layout.no_data, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_no_data);
        tv.setText("【暂无客服】");
        return view;
    }

    static class ViewHolder {
        ImageView mChatIcon;
        TextView mChatName;
        TextView mChatStae;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // The parent count is read here after the parent has updated its data, so the flag does
        // not depend on the adjusted count that getCount returns while isNull is set.
        isNull = super.getCount() == 0;
    }

    @Override
    public int getCount() {
        // With no items and isNull set, the count is 1 for the no-data view; with 3 items it stays
        // 3.
        int count = super.getCount();
        if (isNull) {
            count = 1;
        }
        return count;
    }
}
