/*
 * Wraps a chat message adapter in time-based section headers drawn as IMTimeItem views, and can
 * move the list to a stored position after the next data refresh.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorrevik.android.base.adapter.Sectionizer;
import com.dorrevik.android.base.adapter.SectionsAdapter;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.ui.widget.item.IMTimeItem;

public class ChatSectionsAdapter extends SectionsAdapter<IMChatItemTO> {

    /**
     * Pending scroll target; -1 means none.
     */
    private int mPosition = -1;
    private ListView mListView;

    public ChatSectionsAdapter(Context context, BaseAdapter listAdapter, int sectionTitleTextViewId,
                               Sectionizer<IMChatItemTO> sectionizer, ListView listView) {
        super(context, listAdapter, sectionTitleTextViewId, sectionizer);
        mListView = listView;
    }

    @Override
    protected View newInstanceSectionHeader(Context context) {
        return new IMTimeItem(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // The refresh runs first so setSelection sees the new rows. The target is cleared after
        // use, so it applies once. Only values above 0 are applied, so a target of 0 never
        // scrolls.
        super.notifyDataSetChanged();
        if (mPosition > 0) {
            mListView.setSelection(mPosition);
            mPosition = -1;
        }
    }

    public void setPosition(int position) {
        // Takes effect on the next notifyDataSetChanged, not immediately.
        mPosition = position;
    }
}
