package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.ui.widget.TextAdLayout;
import com.jaltenor.trade.assistor.ui.widget.item.BottomADItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号概览广告栏位Adapter
 */
public class AccountOverviewBottomAdGalleryAdapter extends BaseAdapter {
    /**
     * Each page shows one ad, filling only its top slot.
     */
    private Context context;
    List<AdvItemTO> list = new ArrayList<AdvItemTO>();

    public AccountOverviewBottomAdGalleryAdapter(Context context) {
        this.context = context;
        list.clear();
    }

    /**
     * The count is the number of pages, one per ad: 5 ads give 5 pages. An empty list
     * still gives 1 page, so the gallery is never empty.
     */
    @Override
    public int getCount() {
        // 一条记录都没有时，默认返回1
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BottomADItem bottomItme = new BottomADItem(context);
        bottomItme.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextAdLayout topLayout = (TextAdLayout) bottomItme.getTopView();
        TextAdLayout bottomLayout = (TextAdLayout) bottomItme.getBottomView();
        // Only the top slot is filled, so the bottom slot stays hidden.
        bottomLayout.setVisibility(View.GONE);
        // The position is used directly as an index into the ad list. A position with no ad (such
        // as the single page shown for an empty list) throws here, and the catch leaves that page
        // blank.
        try {
            AdvItemTO to = list.get(position);
            DetailBinderFactory.bindBottomGallery(to, topLayout);
        } catch (Exception e) {
        }
        return bottomItme;
    }

    /**
     * The adapter's own list is cleared and the new ads are copied into it, so the caller's
     * list is not changed.
     */
    public void setResource(List<AdvItemTO> to) {
        list.clear();
        list.addAll(to);
        notifyDataSetChanged();
    }


}
