/*
 * Builds a check box from three children of a RelativeLayout: a background image, a tick image
 * stacked over it at the left edge, and a single-line gray label to the right of the background. A
 * touch release flips isChecked, then notifyImage swaps both drawables to match and the listener,
 * if set, gets the new state. setChecked changes the flag and images without calling the listener.
 * Sizes come from the scale factors the MCRelativeLayout constructor stores before init runs.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class MCCheckBox extends MCRelativeLayout {
	private ImageView selectView;
	private TextView text;
	/**
	 * Fixed view ids let the RelativeLayout rules refer to siblings; the label's RIGHT_OF rule
	 * points at ID_BACKGROUND.
	 */
	private static final int ID_TEXT = 1305150401;
	private static final int ID_SELECTVIEW = 1305150402;
	private static final int ID_BACKGROUND = 1305150403;
	protected OnCheckedChangeListener onCheckedChangeListener;
	protected boolean isChecked = false;
	private Context mContext;
	public static final int MODEL_WITHGRAY = 1;
	public static final int MODEL_WITHOUT = 2;
	/**
	 * Set by the constructors, MODEL_WITHGRAY by default, and read only by getFalseRes.
	 */
	int model;
	RelativeLayout.LayoutParams textLP;
	RelativeLayout.LayoutParams backgroundLP;
	RelativeLayout.LayoutParams selectViewLP;
	private ImageView background;

	public MCCheckBox(Context context) {
		super(context);
		mContext = context;
		model = MODEL_WITHGRAY;
		init();
	}

	public MCCheckBox(Context context, int model) {
		super(context);
		mContext = context;
		this.model = model;
		init();
	}

	/**
	 * Background is added before the tick so the tick draws on top of it; notifyImage then
	 * replaces the uncheck drawable set in initSelectView with the one for the current state.
	 */
	private void init() {
		initBackground();
		initSelectView();
		initTextView();
		notifyImage();
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP toggles, so one tap flips the state once; returning true consumes
				// every event, including the down, so the view keeps receiving the rest of the
				// gesture.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isChecked = !isChecked;
					notifyImage();
					if (onCheckedChangeListener != null) {
						onCheckedChangeListener.onCheckedChanged(MCCheckBox.this,
								isChecked);
					}
				}
				return true;
			}
		});
	}

	private void initTextView() {
		textLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				getIntForScalX(30));
		textLP.addRule(RelativeLayout.CENTER_VERTICAL);
		textLP.addRule(RelativeLayout.RIGHT_OF, ID_BACKGROUND);
		textLP.setMargins(getIntForScalX(10), 0, 0, 0);

		text = new TextView(context);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setSingleLine();
		// Same formula as getTextSize: with scalX 1.5 and density 1.5 the size is 22 * 1.5 / 1.5 =
		// 22.
		text.setTextSize(22 * scalX / density);
		text.setTextColor(mContext.getResources().getColor(R.color.gray));
		text.setId(ID_TEXT);
		text.setLayoutParams(textLP);
		addView(text);
	}

	public void setText(String str) {
		text.setText(str);
	}

	private void initSelectView() {
		selectViewLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		selectViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
		selectViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		selectView = new ImageView(context);
		selectView.setImageResource(R.drawable.uncheck);
		selectView.setId(ID_SELECTVIEW);
		selectView.setLayoutParams(selectViewLP);
		addView(selectView);
	}

	private void initBackground() {
		backgroundLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		backgroundLP.addRule(RelativeLayout.CENTER_VERTICAL);
		backgroundLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		background = new ImageView(context);
		background.setImageResource(R.drawable.check_background);
		background.setId(ID_BACKGROUND);
		background.setLayoutParams(backgroundLP);
		addView(background);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Does nothing when the state is unchanged; the listener is not called here, only from the
	 * touch handler.
	 */
	public void setChecked(boolean isChecked) {
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;
			notifyImage();
		}
	}

	public void notifyImage() {
		if (isChecked) {
			selectView.setImageResource(R.drawable.check);
			background.setImageResource(R.drawable.check_background);
		} else {
			selectView.setImageResource(R.drawable.transparent);
			background.setImageResource(R.drawable.message_unchecked);
		}
	}

	private int getFalseRes() {
		int res;
		switch (model) {
		case MODEL_WITHGRAY:
			res = R.drawable.uncheck;
			break;
		default:
			res = R.drawable.transparent;
			break;
		}
		return res;
	}

	public static interface OnCheckedChangeListener {
		public void onCheckedChanged(MCCheckBox checkBox, boolean isChecked);
	}
}
