/*
 * Feeds an alphabetically sectioned game list into a PinnedListView. Each row shows a game title,
 * and the first row of each section also shows a capital-letter header, while a pinned header at
 * the top tracks the section of the first visible row. Sections come from two parallel lists the
 * caller supplies: the capitals, and the ascending start row of each section. Every lookup goes
 * through getSectionForPosition and getPositionForSection. The adapter is also the list's scroll
 * listener, and in service mode it draws one row, chosen through setBlueText, in dark blue.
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

public class AddCustomGameAdapter extends BaseAdapter implements SectionIndexer,
		PinnedListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private Context mContext;
	private List<GameListDetialTO> mDatas;
	/**
	 * Entry i of mIndexerCapital and entry i of mIndexerPositions describe the same section: its
	 * header text and its first row. The positions must be ascending, because
	 * getSectionForPosition binary-searches them.
	 */
	private List<String> mIndexerCapital;
	private List<Integer> mIndexerPositions;
	private boolean mIsNullData;
	private boolean mIsServiceAdapter;

	static final int ANIMATION_DURATION = 200;

	private int mLocationPosition = -1;
	/**
	 * Row drawn in dark blue while service mode is on; it stays 0 until setBlueText is called.
	 */
	private int mBlueIndex = 0;

	public AddCustomGameAdapter(Context context,
			List<GameListDetialTO> gameListDetialTOs,
			List<String> mIndexerCapital, List<Integer> mIndexerPositions) {
		this.mContext = context;
		this.mDatas = gameListDetialTOs;
		this.mIndexerCapital = mIndexerCapital;
		this.mIndexerPositions = mIndexerPositions;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (mIsNullData) {
			view = View.inflate(mContext, R.layout.no_data, null);
		} else {
			final int section = getSectionForPosition(position);
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pinned_header_listview_item_custom, null);
			}

			LinearLayout mHeaderParent = (LinearLayout) convertView
					.findViewById(R.id.friends_item_header_parent);
			TextView mHeaderText = (TextView) convertView
					.findViewById(R.id.itemHeaderCapitalText);
			mHeaderText.setTextColor(Color.WHITE);

			// The header strip is visible only on the row that begins its section. With positions
			// [0, 4, 9], only rows 0, 4 and 9 show it.
			if (getPositionForSection(section) == position) {
				mHeaderParent.setVisibility(View.VISIBLE);
				mHeaderText.setText(mIndexerCapital.get(section));
			} else {
				mHeaderParent.setVisibility(View.GONE);
				mHeaderText.setText(mIndexerCapital.get(section));
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.itemTitle);
			textView.setText(mDatas.get(position).title);
			// The row view takes the game's id as its view id, so the row itself carries which
			// game it shows.
			convertView.setId(mDatas.get(position).id);

			if (mIsServiceAdapter) {
				if (position == mBlueIndex) {
					textView.setTextColor(mContext.getResources().getColor(
							R.color.darkblue));
				} else {
					textView.setTextColor(mContext.getResources().getColor(
							R.color.darkgray));
				}
			} else {
				textView.setTextColor(mContext.getResources().getColor(
						R.color.darkgray));
			}
			view = convertView;

		}
		return view;
	}

	@Override
	public Object[] getSections() {
		return mIndexerCapital.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mIndexerCapital.size()) {
			return -1;
		}
		return mIndexerPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// A hit returns the section directly. A miss returns -(insertion point) - 1, and -index -
		// 2 turns that into the section the row falls in. With [0, 4, 9] and position 6, the
		// search gives -3, and 3 - 2 = 1.
		int index = Arrays.binarySearch(mIndexerPositions.toArray(),
				Integer.valueOf(position));
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0：隐藏，1：显示，2：被下一分组顶起
		if (position < 0
				|| (mLocationPosition != -1 && mLocationPosition == position)) {
			return 0;
		}
		mLocationPosition = -1;

		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// State 2 is returned for the last row before the next section starts, so the pinned
		// header can be pushed up. With [0, 4, 9], row 3 gives 2 and row 2 gives 1; the last
		// section has no next start, so its rows always give 1.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		TextView tv = (TextView) header
				.findViewById(R.id.game_list_header_text);
		if (mDatas.size() != 0) {
			// The section from getSectionForPosition indexes the capitals array, so the pinned
			// header shows the same letter as that row's inline header.
			String title = (String) getSections()[section];
			tv.setTextColor(Color.WHITE);
			tv.setText(title);
		} else {
			tv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Each scroll asks the list to redraw its pinned header for the first visible row, using
		// getPinnedHeaderState and configurePinnedHeader.
		if (view instanceof PinnedListView) {
			((PinnedListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * 标蓝
	 * 
	 * @param GameName
	 */
	public void setBlueText(String GameName) {
		// Counts rows until the first title equal to the name. If no title matches, index ends at
		// mDatas.size(), which no row has, so no row turns blue.
		int index = 0;
		for (GameListDetialTO to : mDatas) {
			if (to.title.equals(GameName)) {
				break;
			}
			index++;
		}
		setBlueText(index);
	}

	public void setBlueText(int index) {
		// The new blue row is only drawn on a refresh, hence notifyDataSetChanged; the colour only
		// applies after setServiceAdapter(true).
		mBlueIndex = index;
		notifyDataSetChanged();
	}

	boolean bbb = false;

	public void setServiceAdapter(boolean b) {
		// Sends no refresh, so the mode shows on rows bound after this call.
		mIsServiceAdapter = b;
	}

}
