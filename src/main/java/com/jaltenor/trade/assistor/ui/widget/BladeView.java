/*
 * Draws the given letters stacked in equal slots and reports the letter under the finger.
 * onTouchEvent maps y to a slot index, calls the listener only when the index changes, and
 * highlights that letter; lifting or cancelling clears the highlight.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：竖排字母，按下或滑到某个字母时回调该字母。
 */
public class BladeView extends View {

	/**
	 * Empty until setCapitalChars, so nothing is drawn and no touch is reported.
	 */
	private String[] mCapitalChars = new String[0];
	private OnItemClickListener mOnItemClickListener;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context) {
		super(context);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCapitalChars(String[] capitalChars) {
		mCapitalChars = capitalChars;
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCapitalChars.length == 0) {
			return;
		}
		// Each letter gets an equal share of the height; the text is 70% of the smaller of slot
		// height and width, and its baseline is 80% of the way down its slot.
		float single = (float) getHeight() / mCapitalChars.length;
		mPaint.setTextSize(Math.min(single, getWidth()) * 0.7f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mCapitalChars.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(mCapitalChars[i], getWidth() / 2f, single * i + single * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With height 520 and 26 letters, y 100 gives (int) 5.0 = 5, the sixth letter.
		// Out-of-range results are rejected below.
		int index = (int) (event.getY() / getHeight() * mCapitalChars.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Firing only on a new index means sliding within one letter reports it once.
			if (index != mChoose && index >= 0 && index < mCapitalChars.length) {
				mChoose = index;
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(mCapitalChars[index]);
				}
				invalidate();
			}
			break;
		default:
			// Resetting to -1 lets the next press on the same letter report it again.
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnItemClickListener {
		void onItemClick(String s);
	}
}
