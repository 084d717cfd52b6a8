/*
 * Shows one image fitted and centred in the view, with pinch zoom and one-finger panning.
 * fitToView sets the base matrix whenever the size or the drawable changes. onScale and the move
 * handler then post their changes onto mMatrix, and fixTranslation pulls it back inside the bounds
 * worked out from mFitWidth and mFitHeight times mZoom.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：图片居中适应屏幕，双指缩放(1倍到 maxZoom 倍)，放大后单指拖动，不拖出边界。
 */
public class TouchImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private float mMaxZoom = 3f;
	private float mZoom = 1f;
	private int mViewWidth, mViewHeight;
	/** 1倍时图片在屏幕上的宽高 */
	private float mFitWidth, mFitHeight;
	private float mLastX, mLastY;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped and only the ratio actually allowed is applied: at mZoom 2.5
				// a factor of 1.5 gives 3.75, which is cut to 3, so the matrix scales by 1.2.
				float newZoom = Math.max(1f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
				float factor = newZoom / mZoom;
				mZoom = newZoom;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		fitToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	/** 按比例缩到刚好放进View并居中 */
	private void fitToView() {
		Drawable d = getDrawable();
		if (d == null || mViewWidth == 0 || mViewHeight == 0) {
			return;
		}
		int bw = d.getIntrinsicWidth(), bh = d.getIntrinsicHeight();
		// Picks the smaller ratio so both sides fit: a 1080x1920 view and a 540x540 image give
		// min(2, 3.56) = 2, a 1080x1080 fit and a shift of (0, 420).
		float scale = Math.min((float) mViewWidth / bw, (float) mViewHeight / bh);
		mFitWidth = scale * bw;
		mFitHeight = scale * bh;
		// Reset together with the matrix, because mZoom counts only the scale on top of the fit
		// scale.
		mZoom = 1f;
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((mViewWidth - mFitWidth) / 2, (mViewHeight - mFitHeight) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch or with two fingers, so the scale detector alone
			// moves the image then.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixTranslation();
			}
			// Updated even when no pan happened, so the next single-finger move starts from the
			// current point without a jump.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的那根手指接着拖
			int remain = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remain);
			mLastY = event.getY(remain);
			break;
		default:
			break;
		}
		// Applied after every event, so changes made by the scale detector show up as well.
		setImageMatrix(mMatrix);
		return true;
	}

	/** 图比View小的方向居中，比View大的方向不露出空白 */
	private void fixTranslation() {
		mMatrix.getValues(mValues);
		// The shown size is the fit size times mZoom, because the matrix scale includes the fit
		// scale.
		float dx = fix(mValues[Matrix.MTRANS_X], mViewWidth, mFitWidth * mZoom);
		float dy = fix(mValues[Matrix.MTRANS_Y], mViewHeight, mFitHeight * mZoom);
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * Returns the shift that brings trans into range. With view 1080 and content 2160, trans 100
	 * gives -100, trans -1200 gives 120, and trans -500 gives 0. Content no larger than the view
	 * is always centred.
	 */
	private static float fix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}
}
