/*
 * Page indicator that draws one unchecked bitmap per clip in a row, stepping 30 pixels right for
 * each, then overlays the checked bitmap at the current clip's slot. Both bitmaps are decoded once
 * in the constructor and released by recly.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.android.base.R;

public class SplashClip extends View {
	private static final int LineSpacing=30;
	private Bitmap mNormalBmp;
	private Bitmap mSelectorBmp;
	private int numClip;
	private int currentClip;
	public SplashClip(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public SplashClip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mNormalBmp =BitmapFactory.decodeResource(getResources(), R.drawable.splash_unchecked, null);
		mSelectorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.splash_checked, null);
	}
	
	public int getNumClip() {
		return numClip;
	}

	public void setNumClip(int numClip) {
		// Counts of zero or below are rejected before they are stored.
		if(numClip<=0)
			throw new IllegalArgumentException("error");
		this.numClip = numClip;
		invalidate();
	}

	public void setCurrentClip(int currentClip) {
		// The view redraws only when the index actually changes.
		if(this.currentClip!=currentClip){
			this.currentClip = currentClip;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for(int i=0;i<numClip;i++){
			canvas.drawBitmap(mNormalBmp, (0+i*LineSpacing), 0, null);
		}
		// Drawn last so it covers the unchecked slot; for example, currentClip 2 lands at x = 60.
		// The index is not checked against numClip.
		canvas.drawBitmap(mSelectorBmp, 0+currentClip*LineSpacing, 0, null);
		super.onDraw(canvas);
	}
	
	/**
	 * Recycles both bitmaps and drops them. onDraw uses them without a null check, so the view
	 * must not be drawn after this call.
	 */
	public void recly(){
		if(mNormalBmp!=null){
			mNormalBmp.recycle();
			mNormalBmp = null;
		}
		if(mSelectorBmp!=null){
			mSelectorBmp.recycle();
			mSelectorBmp = null;
		}
	}
}
