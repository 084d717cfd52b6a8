/*
 * Dot indicator that draws one gray dot per item and a black dot at the selected index, in a
 * horizontal row. setPosition works out where the row starts and requests a redraw, and onDraw
 * steps each dot right by padding from that point.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;

public class TextAdGalleryDot extends MCDot {

	public TextAdGalleryDot(Context context) {
		super(context);
	}

	@Override
	protected void initBitmap() {

		lightDot = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point_black);
		darkDot = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point_gray);
		dotWidth = lightDot.getWidth();
		// padding is the distance between the left edges of neighbouring dots, which leaves a
		// 5-pixel gap between them.
		padding = dotWidth + 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dotwidth = measure(widthMeasureSpec);

		// 视图高度
		int h = lightDot.getHeight();
		// The ten extra pixels give 5 above and 5 below the dot, matching the y offset of 5 used
		// in onDraw.
		int dotheight = h + 10;
		setMeasuredDimension(dotwidth, dotheight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int h = 5;

		for (int i = 0; i < size; i++) {

			if (i == position) {
				if (lightDot != null && !lightDot.isRecycled())
					canvas.drawBitmap(lightDot, startX + padding * i, h, null);
			} else {
				if (darkDot != null && !darkDot.isRecycled())
					canvas.drawBitmap(darkDot, startX + padding * i, h, null);
			}
		}
	}

	@Override
	public void setPosition(int position, int size) {
		// A size of zero or less is ignored, which also avoids the modulo by zero.
		if (size > 0) {
			this.position = position % size;
			this.size = size;

			int w = context.getResources().getDisplayMetrics().widthPixels;
			// Centres the row on the screen width, then shifts it left by 200 scaled units. For
			// example, with width 720, dotWidth 10, padding 15 and size 3, the row is 30 + 5 * 2 =
			// 40 wide, so startX = (720 - 40) / 2 = 340 before the shift.
			startX = (w - dotWidth * size - (padding - dotWidth) * (size - 1)) / 2;
			startX -= (int) (200 * JaltenorApp.SCALE_X);
			postInvalidate();
		}
	}
}
