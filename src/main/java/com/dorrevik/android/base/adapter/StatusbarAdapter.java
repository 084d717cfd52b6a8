/*
 * Adds one status row after a ListLoader's items. getFooterMode reads the loader's error and
 * more-available flags, and getCount adds the extra row unless the mode is NONE. getView sends
 * that last position to a loading or an error footer view. The adapter listens to the loader and
 * refreshes on every change or error, and the retry button asks the loader to load again.
 */
package com.dorrevik.android.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.data.model.ListLoader;

/**
 * An adapter over a {@link ListLoader} whose last row is a footer: a loading row while more pages
 * are to come, an error row with a retry button after a failed page, none otherwise.
 */
public abstract class StatusbarAdapter<T> extends BaseAdapter implements ChangedListener {

    public enum FooterMode {
        NONE, LOADING, ERROR
    }

    private final ListLoader<T> mLoader;

    /**
     * Shared by all error footers; notifying right after the retry lets the footer be drawn again
     * from the loader's new state.
     */
    protected final View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoader.retryLoadItems();
            notifyDataSetChanged();
        }
    };

    public StatusbarAdapter(ListLoader<T> loader) {
        mLoader = loader;
        loader.addChangedListener(this);
    }

    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    protected abstract View getLoadingFooterView(View convertView, ViewGroup parent);

    protected abstract View getErrorFooterView(View convertView, ViewGroup parent,
            View.OnClickListener retryOnClickListener);

    protected FooterMode getFooterMode() {
        // Error wins over pending pages, so a failed page shows the retry row even while more
        // items remain.
        if (mLoader.inErrorState()) {
            return FooterMode.ERROR;
        }
        return mLoader.isMoreAvailable() ? FooterMode.LOADING : FooterMode.NONE;
    }

    @Override
    public int getCount() {
        // Example: 10 loaded items with more available give 11 rows, and the 11th row (position
        // 10) is the loading footer.
        return mLoader.getCount() + (getFooterMode() == FooterMode.NONE ? 0 : 1);
    }

    /** The item at position; null for the footer row. */
    @Override
    public T getItem(int position) {
        return position < mLoader.getCount() ? mLoader.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types: item rows use 0, which is also NONE's ordinal, while the LOADING and ERROR
        // footers use 1 and 2.
        return FooterMode.values().length;
    }

    /** 0 for item rows; the footer mode's ordinal for the footer row. */
    @Override
    public int getItemViewType(int position) {
        return position == mLoader.getCount() ? getFooterMode().ordinal() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == mLoader.getCount()) {
            switch (getFooterMode()) {
            case LOADING:
                return getLoadingFooterView(convertView, parent);
            case ERROR:
                return getErrorFooterView(convertView, parent, mRetryClickListener);
            default:
                break;
            }
        }
        return bindView(position, convertView, parent);
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable ex) {
        notifyDataSetChanged();
    }
}
