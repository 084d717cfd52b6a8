/*
 * Shows the user's saved list of games as a draggable grid that ends in an add tile, and saves the
 * tile order back to game history. A long press shows a trash icon; dragging over it changes its
 * image, and dropping a tile on it removes that game while keeping at least one game. Tapping the
 * add tile opens the add screen unless 15 games are already set. save rebuilds the list from the
 * grid's children through the tag of each tile and runs on pause and on back.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.DragItemLayout;
import com.jaltenor.trade.assistor.ui.widget.DragListener;
import com.jaltenor.trade.assistor.ui.widget.DragView;
import com.jaltenor.trade.assistor.util.GameUtil;

import java.util.ArrayList;

public class CustomGameActivity extends BaseActivity {

	private Context mContext;
	private DragView dragView;
	/**
	 * Despite the name, this is passed to setColAndRow as the column count.
	 */
	private int mRowNum = 3;
	private ArrayList<GameListDetialTO> mCustomList;
	private View mRootView;
	private ImageView mIvCustomGameTrash;
	protected boolean mIsMoveDelArea;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mRootView = View.inflate(mContext, R.layout.custom_game_activity, null);
		initView();
		return mRootView;
	}
	
	private void initView() {
		mCustomList = GameUtil.readHistory(mContext);
		if(mCustomList == null) {
			mCustomList = new ArrayList<GameListDetialTO>();
		}
		dragView = (DragView) mRootView.findViewById(R.id.dragview);
		int itemSize = getItemSize();
		// Rounds up so a partly filled last row still counts, e.g. 6 games plus the add tile make
		// 7 items, giving 7 / 3 + 1 = 3 rows.
		int rowNum = itemSize % mRowNum == 0 ? itemSize / mRowNum
				: itemSize / mRowNum + 1;
		for (int i = 0; i < itemSize; i++) {
			DragItemLayout item = new DragItemLayout(this, getItemView(i));
			dragView.setColAndRow(mRowNum, rowNum);
			dragView.addLauncherItem(item);
		}
		
		dragView.setOnItemClickListener(new DragListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, boolean isLastItem) {
				// Only the add tile, always the last item, reacts to taps; 16 children means 15
				// games plus the add tile.
				if (isLastItem) {
					if(dragView.getChildCount() == 16) {
						Toast.makeText(mContext, "最多定制15个游戏", Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent(mContext,AddCustomGameActvity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		dragView.setOnItemLongClickListener(new DragListener.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
				mIvCustomGameTrash.setVisibility(View.VISIBLE);
			}
		});
		
		dragView.setOnItemMoveUpClickListener(new DragListener.OnItemMoveUpClickListener() {
			@Override
			public void onItemMoveUpClick(View view, int position, int lastX,
					int lastY) {
				int[] locations = new int[2];
				mIvCustomGameTrash.getLocationOnScreen(locations);
				int imageX = locations[0];
				// The drop point, in screen coordinates, is hit tested against the trash itself.
				int imageY = locations[1] + mIvCustomGameTrash.getHeight();
				boolean b = lastX > imageX
						&& lastX < imageX + mIvCustomGameTrash.getWidth();
				boolean c = lastY < imageY
						&& lastY > imageY - mIvCustomGameTrash.getHeight();
				if (b && c) {
					// Two children are one game plus the add tile, so the last game cannot be
					// removed.
					if(dragView.getChildCount() == 2) {
						Toast.makeText(mContext, "至少需要一个定制的游戏", Toast.LENGTH_SHORT).show();
					}else {
						dragView.removeView(view);
					}
				}
				// The trash is hidden after every drop, whether or not a tile was removed.
				mIvCustomGameTrash.setVisibility(View.GONE);
			}
		});
		dragView.setOnItemMoveListener(new DragListener.OnItemMoveListener() {
			@Override
			public void onItemMove(View view, int position, int lastX, int lastY) {
				int[] locations = new int[2];
				mIvCustomGameTrash.getLocationOnScreen(locations);
				int imageX = locations[0];
				int imageY = locations[1] + mIvCustomGameTrash.getHeight();
				boolean b = lastX > imageX
						&& lastX < imageX + mIvCustomGameTrash.getWidth();
				boolean c = lastY < imageY
						&& lastY > imageY - mIvCustomGameTrash.getHeight();
				if (b && c) {
					// While a dragged tile is over the trash, the icon switches image to show that
					// a drop here deletes.
					mIvCustomGameTrash.setImageResource(R.drawable.del_custom);
				} else {
					mIvCustomGameTrash.setImageResource(R.drawable.del_custom_null);
				}
				System.out.println("lastX==" + lastX);
				System.out.println("lastY==" + lastY);
			}
		});
		
		// Assigned after the listeners are attached; they only run on later touch events, by which
		// time it is set.
		mIvCustomGameTrash = (ImageView) mRootView.findViewById(R.id.ivCustomGameTrash);
	}
	
	private int getItemSize() {
		return mCustomList.size() + 1;
	}

	private View getItemView(int num) {
		View view;
		// The last index is the add tile; every other index gets a labelled tile tagged with its
		// game object, which save reads back.
		if (getItemSize() - 1 == num) {
			view = View.inflate(mContext, R.layout.item_drag_add, null);
		} else {
			view = View.inflate(mContext, R.layout.item_drag, null);
			TextView tvDragitemLable = (TextView) view
					.findViewById(R.id.tvDragitemLable);
			tvDragitemLable.setText(mCustomList.get(num).title);
			view.setTag(mCustomList.get(num));
		}
		return view;
	}
	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("游戏定制",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
						
					}
				});

	}
	
	
	@Override
    public void onBackPressed() {
		save();
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
		finish();
    }

	@Override
	protected void onPause() {
		// Saving on pause keeps the current order even when the screen is left by means other than
		// back.
		save();
		super.onPause();
	}

	private void save() {
		mCustomList.clear();
		// Skips the last child, the add tile, whose view has no game tag.
		int j = dragView.getChildCount() - 1;
		for (int i = 0; i < j; i++) {
			DragItemLayout layout = (DragItemLayout) dragView.getChildAt(i);
			mCustomList.add((GameListDetialTO) layout.getChildAt(0).getTag());
		}
		boolean isChange = false;
		if(mCustomList != null) {
			// The new list is compared with the stored history to decide the change flag, which is
			// saved and passed to writeHistory with the list.
			isChange = GameUtil.setUserChangeDataFlag(
					GameUtil.readHistory(mContext), mCustomList);
			GameUtil.saveChangeDataFlag(mContext, isChange);
			GameUtil.writeHistory(mCustomList, mContext, isChange);
		}
	}
}
