/*
 * Binds score detail entries, each an HTML message with clickable links and a creation time, and
 * replaces an empty result with a single no-data row. onChanged records whether the
 * StatusbarAdapter base has any rows; getCount then reports at least one row, and getView turns
 * the last position into the no-data view, a loading footer or an error footer, or otherwise binds
 * an entry through bindView with a ViewHolder kept as the view tag.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.model.ListLoader;
import com.jaltenor.trade.assistor.data.to.ScoreDetialTO;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;

public class ScoreAdapter extends StatusbarAdapter<ScoreDetialTO> {
    private Context mContext = null;
    /**
     * True only after an onChanged in which the base count was zero; nothing else recomputes it.
     */
    private boolean isNull = false;

    public ScoreAdapter(final Context context,
            final ListLoader<ScoreDetialTO> loader) {
        super(loader);
        this.mContext = context;
    }

    @Override
    protected View getErrorFooterView(final View convertView,
            final ViewGroup parent, final View.OnClickListener retryOnClickListener) {
        View view = convertView;
        // Anything but a DGLoading, such as a reused entry row, is dropped, so the casts below
        // always see a DGLoading.
        if (null != view && !(view instanceof DGLoading)) {
            view.destroyDrawingCache();
            view = null;
        }

        if (null == view) {
            view = new DGLoading(mContext);
        }
        ((DGLoading) view).showLoadedErrorItem();
        ((DGLoading) view).setRetryOnClick(mRetryClickListener);
        view.setFocusable(false);

        return view;
    }

    @Override
    protected View getLoadingFooterView(final View convertView,
            final ViewGroup parent) {
        View view = convertView;
        if (null != view && !(view instanceof DGLoading)) {
            view.destroyDrawingCache();
            view = null;
        }

        if (null == view) {
            view = new DGLoading(mContext);
        }
        ((DGLoading) view).showLoadingItem();
        return view;
    }

    @Override
    protected View bindView(final int position, final View convertView,
            final ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        if (view != null && view.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.detail_item, null);
            holder.iv_line = (ImageView) view.findViewById(R.id.iv_DI_detailLine);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_DetailMsg);
            holder.tv_createdDate = (TextView) view.findViewById(R.id.tv_DetailTime);
            view.setTag(holder);
        }

        ScoreDetialTO item = getItem(position);
        // Html.fromHtml turns the markup into styled text, and the LinkMovementMethod set below
        // makes its links respond to taps.
        Spanned content = Html.fromHtml(item.content);
        holder.tv_createdDate.setText(item.createdDate);
        holder.tv_content.setTextSize(15);
        holder.tv_content.setText(content);
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        switch (position) {
        default:
            if (position == getCount() - 1) {
                // Checked before the footer mode, so an empty list shows the no-data row even
                // while loading or after an error; with isNull set getCount is 1, so this is
                // position 0.
                if (isNull) {
                    return getNoneView();
                }
                switch (getFooterMode()) {
                case LOADING:
                    return getLoadingFooterView(convertView, parent);
                case ERROR:
                    return getErrorFooterView(convertView, parent,
                            mRetryClickListener);
                }
            }
            return bindView(position, convertView, parent);
        }

    }

    private View getNoneView() {
        // Inflates a new view on every call instead of reusing convertView.
        View view = View.inflate(mContext, R.layout.no_data, null);
        return view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // super.getCount() is read directly, so the result is the real count whatever isNull
        // already holds.
        isNull = super.getCount() == 0;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: with no base rows, onChanged sets isNull and this returns 1, the no-data row;
        // with 5 base rows it returns 5.
        if (isNull) {
            count = 1;
        }
        return count;
    }

    static class ViewHolder {
        ImageView iv_line;
        TextView tv_createdDate;
        TextView tv_content;
    }
}
