package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮刮卡涂层：手指划过处涂层被擦掉，露出下面的字。
 * 第一次下手回调 beginEraseCallBack；抬手时擦掉过半且 isCallBack 为真，则整层清掉、
 * isCallBack 置假并回调 clearCallBack。again() 重新盖上涂层。
 */
public class EraseView extends View {

	/** 为真时才允许刮开后回调 clearCallBack(抽奖结果到了会再置真) */
	public static boolean isCallBack;

	private EraseViewListener mListener;
	private Bitmap mCover;
	private Canvas mCoverCanvas;
	private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX, mLastY;
	private boolean mBegun, mCleared;

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
	}

	public void setEraseViewListener(EraseViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCoverCanvas = new Canvas(mCover);
			mCover.eraseColor(mCleared ? Color.TRANSPARENT : Color.LTGRAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCover != null) {
			canvas.drawBitmap(mCover, 0, 0, null);
		}
	}

	/** 重新盖上涂层，可以再刮一次 */
	public void again() {
		mBegun = false;
		mCleared = false;
		if (mCover != null) {
			mCover.eraseColor(Color.LTGRAY);
		}
		invalidate();
		if (mListener != null) {
			mListener.againCallBack();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCleared || mCover == null) {
			return true;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mBegun) {
				mBegun = true;
				if (mListener != null) {
					mListener.beginEraseCallBack();
				}
			}
			mCoverCanvas.drawPoint(x, y, mErasePaint);
			break;
		case MotionEvent.ACTION_MOVE:
			mCoverCanvas.drawLine(mLastX, mLastY, x, y, mErasePaint);
			break;
		case MotionEvent.ACTION_UP:
			if (isCallBack && erasedRatio() > 0.5f) {
				isCallBack = false;
				mCleared = true;
				mCover.eraseColor(Color.TRANSPARENT);
				if (mListener != null) {
					mListener.clearCallBack();
				}
			}
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	/** 已擦掉的比例(每隔4像素取样) */
	private float erasedRatio() {
		int total = 0, erased = 0;
		for (int y = 0; y < mCover.getHeight(); y += 4) {
			for (int x = 0; x < mCover.getWidth(); x += 4) {
				total++;
				if (Color.alpha(mCover.getPixel(x, y)) == 0) {
					erased++;
				}
			}
		}
		return (float) erased / total;
	}

	public interface EraseViewListener {
		/** 刮开了 */
		void clearCallBack();

		/** 重新盖上了 */
		void againCallBack();

		/** 开始刮 */
		void beginEraseCallBack();
	}
}
