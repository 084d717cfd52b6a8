package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可拖动的格子(桌面式)：cols 列 rows 行排列子View，最后一格是"添加"。
 * 点击回调 onItemClick；长按(最后一格除外)进入拖动，拖动中回调 onItemMove，松手回调
 * onItemMoveUpClick，之后若该格仍在，就移到松手处的格子(不越过最后一格)。
 */
public class DragView extends ViewGroup {

	private int mCols = 1, mRows = 1;
	private int mCellW, mCellH;
	private final int mTouchSlop;

	private DragListener.OnItemClickListener mOnItemClickListener;
	private DragListener.OnItemLongClickListener mOnItemLongClickListener;
	private DragListener.OnItemMoveUpClickListener mOnItemMoveUpClickListener;
	private DragListener.OnItemMoveListener mOnItemMoveListener;

	private View mTouchView;
	private int mTouchIndex = -1;
	private float mDownX, mDownY;
	private boolean mMoved, mDragging;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mDragging = true;
			mTouchView.setTranslationZ(1f);
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onItemLongClick(mTouchView, mTouchIndex);
			}
		}
	};

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClipChildren(false);
	}

	public void setColAndRow(int cols, int rows) {
		mCols = cols;
		mRows = rows;
		requestLayout();
	}

	public void addLauncherItem(DragItemLayout item) {
		addView(item);
	}

	public void setOnItemClickListener(DragListener.OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void setOnItemLongClickListener(DragListener.OnItemLongClickListener l) {
		mOnItemLongClickListener = l;
	}

	public void setOnItemMoveUpClickListener(DragListener.OnItemMoveUpClickListener l) {
		mOnItemMoveUpClickListener = l;
	}

	public void setOnItemMoveListener(DragListener.OnItemMoveListener l) {
		mOnItemMoveListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mCellW = (width - getPaddingLeft() - getPaddingRight()) / mCols;
		int cellWSpec = MeasureSpec.makeMeasureSpec(mCellW, MeasureSpec.EXACTLY);
		mCellH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(cellWSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mCellH = Math.max(mCellH, child.getMeasuredHeight());
		}
		int cellHSpec = MeasureSpec.makeMeasureSpec(mCellH, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWSpec, cellHSpec);
		}
		setMeasuredDimension(width, resolveSize(mCellH * mRows + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int left = getPaddingLeft() + i % mCols * mCellW;
			int top = getPaddingTop() + i / mCols * mCellH;
			getChildAt(i).layout(left, top, left + mCellW, top + mCellH);
		}
	}

	/** 坐标所在格子的下标，不在任何格子上为 -1 */
	private int indexAt(float x, float y) {
		x -= getPaddingLeft();
		y -= getPaddingTop();
		if (mCellW == 0 || mCellH == 0 || x < 0 || y < 0 || x >= mCellW * mCols) {
			return -1;
		}
		int index = (int) (y / mCellH) * mCols + (int) (x / mCellW);
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			mDragging = false;
			mTouchIndex = indexAt(mDownX, mDownY);
			mTouchView = mTouchIndex < 0 ? null : getChildAt(mTouchIndex);
			if (mTouchView != null && mTouchIndex < getChildCount() - 1) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				mTouchView.setTranslationX(ev.getX() - mDownX);
				mTouchView.setTranslationY(ev.getY() - mDownY);
				if (mOnItemMoveListener != null) {
					mOnItemMoveListener.onItemMove(mTouchView, mTouchIndex, (int) ev.getRawX(), (int) ev.getRawY());
				}
			} else if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
				removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (mDragging) {
				drop(ev);
			} else if (!mMoved && mTouchView != null && mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(mTouchView, mTouchIndex, mTouchIndex == getChildCount() - 1);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragging) {
				resetDragged();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void drop(MotionEvent ev) {
		View v = mTouchView;
		int target = indexAt(ev.getX(), ev.getY());
		if (mOnItemMoveUpClickListener != null) {
			mOnItemMoveUpClickListener.onItemMoveUpClick(v, mTouchIndex, (int) ev.getRawX(), (int) ev.getRawY());
		}
		resetDragged();
		// 回调里可能已把它删掉
		if (v.getParent() == this && target >= 0 && target != mTouchIndex) {
			removeView(v);
			addView(v, Math.min(target, getChildCount() - 1));
		}
	}

	private void resetDragged() {
		mDragging = false;
		mTouchView.setTranslationX(0);
		mTouchView.setTranslationY(0);
		mTouchView.setTranslationZ(0);
	}
}
