/*
 * Draws a horizontal row of dots, the dark bitmap in every slot except the current position, which
 * gets the light one, starting at startX. setPosition(position, size) sets the count, wraps the
 * position and centres the row on the screen width before redrawing; padding is the distance
 * between the left edges of neighbouring dots.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorrevik.android.base.R;

public class MCDot extends View {
	protected Bitmap lightDot;
	protected Bitmap darkDot;
	protected int position = 0;
	protected int size;
	protected int padding = 20;
	protected int startX;
	protected Context context;
	protected int dotWidth;
	
	public MCDot(Context context) {
		super(context);
		this.context = context;
		initBitmap();
	}
	
	protected void initBitmap() {
		lightDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.point_black);
		darkDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.point_gray);
		dotWidth = lightDot.getWidth();
		// The step is one dot width plus 5 px, so a 10 px dot gives a 15 px step and a 5 px gap.
		padding = dotWidth + 5;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < size; i ++) {
			if (i == position) {
				if (null != lightDot && !lightDot.isRecycled()) {
					canvas.drawBitmap(lightDot, startX + padding * i, 0, null);
				}
			} else {
				if (null != darkDot && !darkDot.isRecycled()) {
					canvas.drawBitmap(darkDot, startX + padding * i, 0, null);
				}

			}
		}
	}
	
	public void setPosition(int position) {
		this.position = position;
		postInvalidate();
	}
	
	public void setPosition(int position, int size) {
		if (size > 0) {
			// The modulo wraps the index: position 7 with size 3 lights dot 1. A size of zero or
			// less is ignored entirely.
			this.position = position % size;
			this.size = size;
			// With width 480, dotWidth 10, padding 15 and size 3, startX = (480 - 30 - 5 * 2) / 2
			// = 220, so the dots span 220 to 260 and leave 220 px on each side.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// center the row of dots horizontally
			startX = (width - dotWidth * size - (padding - dotWidth) * (size - 1)) / 2;
			postInvalidate();			
		}
	}

	 protected int measure(int measureSpec) {   
	        MeasureSpec.getMode(measureSpec);   
	        int specSize = MeasureSpec.getSize(measureSpec);   
	        return specSize;   
	    }  
	/**
	 * startX is computed from padding inside setPosition(position, size), so a later setPadding
	 * changes the spacing but not the centring.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}
	
	/**
	 * The fields are nulled after recycling so the null checks in onDraw skip drawing.
	 */
	public void recyle() {
		lightDot.recycle();
		darkDot.recycle();
		lightDot = null;
		darkDot = null;
	}
}
