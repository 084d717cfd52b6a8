/*
 * Lists games or servers grouped under capital-letter headers for a PinnedListView, and highlights
 * one row when it serves as a server list. Three parallel inputs drive it: the items, the header
 * letters, and the ascending first row of each group, where letter i belongs to position i.
 * getSectionForPosition and getPositionForSection translate between rows and groups. getView uses
 * them to show a header only on a group's first row, and getPinnedHeaderState and
 * configurePinnedHeader use them for the floating header, which onScroll refreshes on each scroll.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.ui.widget.PinnedListView;

import java.util.Arrays;
import java.util.List;

/**
 * 游戏列表/区服Adapter
 *
 */
public class GameAdapter extends BaseAdapter implements
        SectionIndexer, PinnedListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private Context mContext;                   // 上下文
    private List<GameListDetialTO> mDatas;      // 数据
    private List<String> mIndexerCapital;  // 分组后的首字母
    /**
     * First row of each group, ascending and aligned index by index with mIndexerCapital; the
     * binary search in getSectionForPosition depends on this order.
     */
    private List<Integer> mIndexerPositions; 
    private int mLocationPosition = -1;
    /**
     * Row drawn in dark blue when this is a server adapter; it is 0 until setBlueText is called.
     */
    private int mBlueIndex = 0;
    private boolean mIsNullData;                //数据是否为空
    private boolean mIsServiceAdapter;          //是否为区服Adapter

    /**
     * 构造函数
     * 
     * @param mContext
     * @param mDatas
     *            数据
     * @param mIndexerCapital
     *            分组首字母
     * @param mIndexerPositions
     *            分组首字母的位置
     */
    public GameAdapter(Context mContext, List<GameListDetialTO> mDatas,
            List<String> mIndexerCapital, List<Integer> mIndexerPositions) {
        super();
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mIndexerCapital = mIndexerCapital;
        this.mIndexerPositions = mIndexerPositions;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View currentView = null;
        // While this flag is set, every call inflates a fresh no_data view and ignores
        // convertView.
        if (mIsNullData) { //数据为空显示该view
            currentView =  View.inflate(mContext, R.layout.no_data, null);
        } else {
            int section = getSectionForPosition(position);
            // A recycled view is reused as it is, but every child view is looked up again on each
            // call.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.pinned_header_listview_item, null);
            }

            LinearLayout mHeaderParent = (LinearLayout) convertView
                    .findViewById(R.id.friends_item_header_parent);
            TextView mHeaderText = (TextView) convertView
                    .findViewById(R.id.itemHeaderCapitalText);
            mHeaderText.setTextColor(Color.WHITE);
            // The header strip shows only on the first row of a group: with group starts [0,5,9],
            // rows 0, 5 and 9 show it and all other rows hide it.
            if (getPositionForSection(section) == position) {
                mHeaderParent.setVisibility(View.VISIBLE);
                mHeaderText.setText(mIndexerCapital.get(section));
            } else {
                mHeaderParent.setVisibility(View.GONE);
            }

            TextView mInfoText = (TextView) convertView
                    .findViewById(R.id.itemTitle);
            mInfoText.setText(mDatas.get(position).title);
            // The item's id becomes the row view's id. The text colour is then set on every bind,
            // blue only for the chosen server row, so a recycled row does not keep an earlier
            // highlight.
            convertView.setId(mDatas.get(position).id);
            
            //改变区服中字体的颜色
            if(mIsServiceAdapter && position == mBlueIndex)
                mInfoText.setTextColor(mContext.getResources().getColor(R.color.darkblue));
            else
                mInfoText.setTextColor(mContext.getResources().getColor(R.color.darkgray));
            currentView = convertView;
        }
        return currentView;
    }

    public Object[] getSections() {
        return mIndexerCapital.toArray();
    }

    /**
     * 根据组的位置得到该组第一个Item在所有Item中的位置
     */
    public int getPositionForSection(int section) {
        // An out-of-range section, including section+1 past the last group, gives -1;
        // getPinnedHeaderState reads that as "no next group".
        return section >= 0 && section < mIndexerCapital.size() ?
                    mIndexerPositions.get(section) : -1;
    }
    /**
     * 根据Item在所有的Item位置得到该Item属于在组中的位置
     */
    public int getSectionForPosition(int position) {
        int section = -1;
        if(position >= 0 && position < getCount())
        {
            // On an exact hit the index is the group; a miss returns -(insertion point)-1, and
            // -index-2 turns that into the group just before the insertion point. With starts
            // [0,5,9], row 7 gives -3 and so section 1. If the first start is above 0, rows before
            // it give -1.
            int index = Arrays.binarySearch(mIndexerPositions.toArray(), position);
            
            section = index < 0 ? -index - 2 : index;
        }
        return section;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Test for case when we shouldn't be here. In general, this
        // should be considered unnecessary.
        if (position < 0) {
            return 0; // 标题隐藏
        }

        // Return values: 0 hides the pinned header, 1 shows it, and 2 means the next group's
        // header is pushing it up. With starts [0,5,9], row 4 is the last row before group 1 and
        // returns 2, row 3 returns 1, and rows in the last group return 1 because there is no next
        // start.
        if (mLocationPosition == -1 || mLocationPosition != position) {
            mLocationPosition = -1;
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            // 根据分组后的第一个位置而显示不同状态的标题
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                return 2; // 标题被下一组顶起
            } else {
                return 1; // 标题可见
            }
        }
        return 0; // 标题隐藏
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Titles the pinned header with the group letter of the given row; with no items, the text
        // view is hidden and no section is looked up.
        int section = getSectionForPosition(position);
        TextView tv = (TextView) header.findViewById(R.id.game_list_header_text);
        if(mDatas.size()!=0){
        	String title = (String) getSections()[section];
        	tv.setTextColor(Color.WHITE);
            tv.setText(title);
        }
        else{
        	tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only a PinnedListView is given the first visible row; any other list is ignored.
        if (view instanceof PinnedListView) {
            ((PinnedListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * 设置点击子项字体为蓝色时使用
     * @param position
     */
    public void setBlueText(int position){
        // notifyDataSetChanged redraws the rows so the new colour shows at once.
        mBlueIndex = position;
        notifyDataSetChanged();
    }
    
    /**
     * 设置点击子项字体为蓝色时使用
     * @param lastService
     */
    public void setBlueText(String lastService){
        // Linear search for the first item whose title matches. With no match, index ends at
        // mDatas.size(), a row that does not exist, so no row is highlighted.
        int index = 0;
        for(GameListDetialTO dto :mDatas)
        {
            if(dto.title.equals(lastService))
                break;
            index++;
        }
        setBlueText(index);
    }
    
    /**
     * 设置为区服Adapter时使用
     * @param isServiceAdapter
     */
    public void setServiceAdapter(boolean isServiceAdapter) {
        // Takes effect on the next redraw, since the list is not notified here.
        mIsServiceAdapter = isServiceAdapter;
    }

}
