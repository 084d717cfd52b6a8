/*
 * Stacks a full-width ad image above an optional one-line caption strip. The two-argument
 * constructor sets the image height and also adds the caption, while the one-argument constructor
 * builds only the image. setAdText therefore needs a layout built with the height constructor,
 * because otherwise adText is still null.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class ImageAdLayout extends MCLinearLayout {
	ImageView image;
	private TextView adText;
	/**
	 * -1 means no height was given, and initImage then uses 200 before passing it through
	 * getIntForScalX.
	 */
	int height = -1;

	public ImageAdLayout(Context context) {
		super(context);
		init();
	}

	public ImageAdLayout(Context context, int height) {
		super(context);
		this.height = height;
		init();
		initAdText();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		initImage();
	}

	private void initImage() {
		LayoutParams imageLP;
		if (height == -1)
			imageLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(200));
		else {
			imageLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(height));
		}

		image = new ImageView(context);
		image.setImageResource(R.drawable.ic_launcher);
		image.setScaleType(ScaleType.FIT_XY);
		image.setLayoutParams(imageLP);
		addView(image);

	}

	// 设置广告文本
	private void initAdText() {
		LayoutParams adTextLP = new LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(40));
		// The negative top margin equals the strip's own height of 40, which pulls the caption up
		// so it sits over the bottom of the image instead of below it.
		adTextLP.setMargins(0, getIntForScalX(-40), 0, 0);

		adText = new TextView(context);
		adText.setSingleLine();
		adText.setGravity(Gravity.CENTER_HORIZONTAL);
		// The size is 22 multiplied by scalX and divided by density, applied in the default
		// scaled-pixel unit.
		adText.setTextSize((float) 22 * scalX / density);
		adText.setTextColor(Color.WHITE);
		adText.setBackgroundResource(R.drawable.bg_home_image_ad);
		adText.setLayoutParams(adTextLP);

		addView(adText);
	}

	public void setAdText(String s) {
		adText.setText(s);
	}

	public ImageView getImageView() {
		return image;
	}

}
