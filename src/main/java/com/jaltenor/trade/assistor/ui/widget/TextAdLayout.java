/*
 * Advertisement list item built in code: a square image on the left, centred vertically, with a
 * title, a divider image and a gray description stacked to its right. Each child gets a fixed id
 * from consecutive constants, so the others can place themselves with RIGHT_OF and BELOW rules
 * against it. Sizes and margins pass through getIntForScalX, and the text setters shorten long
 * text before showing it.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

/**
 * 文字广告条目
 *
 */
public class TextAdLayout extends MCRelativeLayout {

	private RelativeLayout.LayoutParams imageLP;
	private RelativeLayout.LayoutParams titleLP;
	private RelativeLayout.LayoutParams lineLP;
	private RelativeLayout.LayoutParams discriptionLP;

	private ImageView image;
	private TextView title;
	private ImageView line;
	private TextView discription;

	/**
	 * Ids start at a fixed base and go up by one for each child, so they stay distinct within this
	 * layout.
	 */
	private static final int ID_IMAGE = 1304271201;
	private static final int ID_TITLE = ID_IMAGE + 1;
	private static final int ID_LINE = ID_TITLE + 1;
	private static final int ID_DISCRIPTION = ID_LINE + 1;

	private String url;

	public TextAdLayout(Context context) {
		super(context);
		init();
	}

	private void init() {

		setBackgroundResource(R.drawable.bg_textad);

		initImage();
		initTitle();
		initLine();
		initDiscription();
	}

	/**
	 * 描述
	 */
	private void initDiscription() {
		discriptionLP = new RelativeLayout.LayoutParams(getIntForScalX(300),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed under the divider and to the right of the image, which completes the column of
		// title, line and description.
		discriptionLP.addRule(RelativeLayout.BELOW, ID_LINE);
		discriptionLP.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
		discriptionLP.setMargins(0, 0, getIntForScalX(30), 0);

		discription = new TextView(context);
		discription.setText("");
		discription.setLayoutParams(discriptionLP);
		discription.setId(ID_DISCRIPTION);
		discription.setTextColor(Color.GRAY);
		addView(discription);
	}

	/**
	 * 分割线
	 */
	private void initLine() {
		lineLP = new RelativeLayout.LayoutParams(getIntForScalX(300),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sits between the title and the description, with 8-unit margins above and below.
		lineLP.addRule(RelativeLayout.BELOW, ID_TITLE);
		lineLP.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
		lineLP.setMargins(0, getIntForScalX(8), getIntForScalX(30), getIntForScalX(8));

		line = new ImageView(context);
		line.setImageResource(R.drawable.home_textad_line);
		line.setLayoutParams(lineLP);
		line.setId(ID_LINE);
		addView(line);
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		titleLP = new RelativeLayout.LayoutParams(getIntForScalX(300),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLP.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
		titleLP.setMargins(0, getIntForScalX(20), getIntForScalX(30), 0);

		title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setTextSize(23.0f * scalX / density);
		// A single line keeps the title to one row; setTitle also truncates the text.
		title.setSingleLine();
		title.setText("");
		title.setLayoutParams(titleLP);
		title.setId(ID_TITLE);
		addView(title);
	}

	/**
	 * 广告图
	 */
	private void initImage() {
		// A square of 90 by 90 scaled units; FIT_XY below stretches any image loaded into it to
		// exactly this size.
		imageLP = new RelativeLayout.LayoutParams(getIntForScalX(90),
				getIntForScalX(90));
		imageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageLP.addRule(RelativeLayout.CENTER_VERTICAL);
		imageLP.setMargins(getIntForScalX(20), 0, getIntForScalX(20), 0);

		image = new ImageView(context);
		// Placeholder shown until a caller sets an image through getImageView.
		image.setImageResource(R.drawable.icon_null);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(imageLP);
		image.setId(ID_IMAGE);
		addView(image);
	}

	/**
	 * 设置广告标题，超过10个字符时截断
	 */
	public void setTitle(String text) {
		// text must not be null. Text longer than 10 characters keeps its first 10 and gets "……"
		// appended; for example, a 14-character title becomes 10 characters plus the two-character
		// ellipsis.
		if (text.length() > 10) {
			text = text.substring(0, 10) + "……";
		}
		title.setText(text);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ImageView getImageView() {
		return image;
	}

	public void setDiscription(String text) {
		// Same truncation as setTitle, but at 22 characters; text must not be null.
		if (text.length() > 22) {
			text = text.substring(0, 22) + "……";
		}
		discription.setText(text);
	}
}
