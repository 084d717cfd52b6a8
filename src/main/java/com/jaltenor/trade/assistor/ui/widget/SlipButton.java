package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点一下或把滑块拖到另一边切换开/关，开为真(显示明文密码)，初始为关。
 */
public class SlipButton extends View {

	private boolean mChecked;
	private float mDownX;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
				resolveSize((int) (25 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? 0xFF4CB848 : Color.LTGRAY);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mChecked ? w - r : r, r, r - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			boolean checked;
			if (Math.abs(event.getX() - mDownX) < getWidth() / 4f) {
				checked = !mChecked;// 点击
			} else {
				checked = event.getX() > getWidth() / 2f;// 拖动，看停在哪一边
			}
			if (checked != mChecked) {
				mChecked = checked;
				invalidate();
				if (mListener != null) {
					mListener.OnChanged(mChecked);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
