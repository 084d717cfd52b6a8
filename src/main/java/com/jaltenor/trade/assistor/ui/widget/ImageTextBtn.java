/*
 * Builds a vertically stacked button with an image above an optional text label. The label starts
 * hidden and only takes up space once setText is called. The other setters pass straight through
 * to the two child views.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class ImageTextBtn extends MCLinearLayout {
	ImageView image;
	TextView text;
	LinearLayout.LayoutParams imageLP;

	LinearLayout.LayoutParams textLP;

	public ImageTextBtn(Context context) {
		super(context);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);

		imageLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image = new ImageView(context);
		image.setScaleType(ScaleType.FIT_XY);
		image.setLayoutParams(imageLP);

		textLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The negative left margin of 16 scaled units shifts the label left of its centred
		// position.
		textLP.leftMargin = -getIntForScalX(16);
		text = new TextView(context);
		// GONE rather than INVISIBLE, so a button without text lays out as the image alone.
		text.setVisibility(View.GONE);
		text.setTextColor(getColor(R.color.ad_btn_text));
		text.setTextSize((float) 22 * scalX / density);
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(textLP);

		addView(image);
		addView(text);

	}

	/**
	 * Takes a size in scaled pixels and replaces the size computed in init.
	 */
	public void setTextSize(float size) {
		text.setTextSize(size);
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	public void setTextLayoutParams(LayoutParams lp) {
		text.setLayoutParams(lp);
	}

	public void setImage(int res) {
		image.setImageResource(res);
	}

	/**
	 * Returns the image's drawable rather than this layout's own background, so callers asking for
	 * the background get the picture shown.
	 */
	@Override
	public Drawable getBackground() {
		return image.getDrawable();
	}

	public void setImage(Bitmap bitmap) {

		image.setImageBitmap(bitmap);
	}

	public void setText(String str) {
		text.setText(str);
		// Any setText call, even with an empty string, makes the label visible.
		text.setVisibility(View.VISIBLE);
	}

	public void setImageLayoutParams(LayoutParams lp) {
		image.setLayoutParams(lp);
	}

	public String getText() {
		return text.getText().toString();
	}

}
