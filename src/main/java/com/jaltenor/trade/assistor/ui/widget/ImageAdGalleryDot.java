/*
 * A one-bar page indicator: setPosition sizes a white bar to one slot of a 480-unit-wide strip
 * divided into count slots and shifts it to the slot for position. For example, count 4 and
 * position 2 give a width of 110 and a left margin of 245, which is the slot start of 240 plus 5.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.ZoomUtil;

public class ImageAdGalleryDot extends LinearLayout {
	
	LinearLayout.LayoutParams lightLP;
	ImageView light;
	/**
	 * Starts at 1, so before setPosition the bar spans 470 units.
	 */
	int count = 1;

	public ImageAdGalleryDot(Context context) {
		super(context);
		init(context);
	}

	public ImageAdGalleryDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		lightLP = new LinearLayout.LayoutParams(
				ZoomUtil.getIntForScalX(480/count - 10), ZoomUtil.getIntForScalX(3));
		lightLP.setMargins(ZoomUtil.getIntForScalX(5), 1, 0, 0);
		light = new ImageView(context);
		light.setImageResource(R.drawable.bg_home_image_ad_item_white);
		light.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(light);
	}
	/**
	 * The count must be positive, because a count of 0 throws ArithmeticException in the integer
	 * division. Each slot is 480/count wide, and the bar is 10 units narrower, offset 5 into its
	 * slot.
	 */
	public void setPosition(int position, int count){
		this.count = count;
		lightLP = new LinearLayout.LayoutParams(
				ZoomUtil.getIntForScalX(480/count - 10), ZoomUtil.getIntForScalX(3));
		lightLP.setMargins(ZoomUtil.getIntForScalX((480/count - 10)*position + position* 10 + 5), 1, 0, 0 );
		light.setLayoutParams(lightLP);
	}
}
