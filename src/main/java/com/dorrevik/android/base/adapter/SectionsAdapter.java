/*
 * Decorates a BaseAdapter with section header rows. buildRows walks the wrapped items once and
 * records a header entry whenever the sectionizer's title changes. Every lookup then translates a
 * combined position through mRows into either a wrapped position or a title. Change events from
 * the wrapped adapter trigger a rebuild, so mRows and mTitles mirror its current contents. Header
 * rows get their own view type and are disabled.
 */
package com.dorrevik.android.base.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a header row before each run of items with the same section title.
 */
public abstract class SectionsAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final BaseAdapter mListAdapter;
    private final int mSectionTitleTextViewId;
    private final Sectionizer<T> mSectionizer;
    /** Per row: the wrapped position (>= 0) or -1 - the index of a title in mTitles. */
    private final List<Integer> mRows = new ArrayList<Integer>();
    private final List<String> mTitles = new ArrayList<String>();

    public SectionsAdapter(Context context, BaseAdapter listAdapter, int sectionTitleTextViewId,
            Sectionizer<T> sectionizer) {
        mContext = context;
        mListAdapter = listAdapter;
        mSectionTitleTextViewId = sectionTitleTextViewId;
        mSectionizer = sectionizer;
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
        // Rows must exist before the list first asks for getCount; the fields buildRows reads are
        // assigned above, so this call has to stay last.
        buildRows();
    }

    /** A new section header view holding a TextView with the section title id. */
    protected abstract View newInstanceSectionHeader(Context context);

    /**
     * Only consecutive equal titles share a header: items titled A, A, B, A give mTitles [A, B, A]
     * and mRows [-1, 0, 1, -2, 2, -3, 3]. Titles must not be null, since equals is called on each
     * one.
     */
    @SuppressWarnings("unchecked")
    private void buildRows() {
        mRows.clear();
        mTitles.clear();
        String previous = null;
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            String title = mSectionizer.getSectionTitleForItem((T) mListAdapter.getItem(i));
            if (!title.equals(previous)) {
                mTitles.add(title);
                // The -size encoding keeps headers negative: the first title (index 0) is stored
                // as -1, and lookups decode it with -1 - row.
                mRows.add(-mTitles.size());
                previous = title;
            }
            mRows.add(i);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuild before notifying so observers read getCount and getItem from the new rows; the
        // wrapped adapter's onChanged also lands here.
        buildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        int row = mRows.get(position);
        return row >= 0 ? mListAdapter.getItem(row) : mTitles.get(-1 - row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mListAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int row = mRows.get(position);
        // Headers use the wrapped adapter's type count as their type, which is the one extra slot
        // added by getViewTypeCount, so headers never share recycled views with items.
        return row >= 0 ? mListAdapter.getItemViewType(row) : mListAdapter.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int row = mRows.get(position);
        return row >= 0 && mListAdapter.isEnabled(row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = mRows.get(position);
        if (row >= 0) {
            return mListAdapter.getView(row, convertView, parent);
        }
        // A non-null convertView here is always a recycled header, because headers have their own
        // view type.
        View header = convertView != null ? convertView : newInstanceSectionHeader(mContext);
        ((TextView) header.findViewById(mSectionTitleTextViewId)).setText(mTitles.get(-1 - row));
        return header;
    }
}
