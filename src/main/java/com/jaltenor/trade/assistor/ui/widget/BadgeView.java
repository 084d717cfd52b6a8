/*
 * Adds a red, rounded, number badge at the top-right of a target view. The constructor moves the
 * target into a new FrameLayout placed where the target was, and adds the badge above it in that
 * frame. The badge starts hidden; show, hide and increment change it afterwards.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：挂在目标View的右上角显示数字。目标View被换进一个FrameLayout，角标盖在它上面。
 */
public class BadgeView extends TextView {

	private final FrameLayout.LayoutParams mParams;

	public BadgeView(Context context, View target) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		// 8dp for all eight radii, the x and y of each of the four corners.
		int r = (int) (8 * d);
		float[] radii = { r, r, r, r, r, r, r, r };
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
		bg.getPaint().setColor(Color.RED);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * d), 0, (int) (5 * d), 0);
		setVisibility(View.GONE);

		mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		// Also puts mParams on the badge before it is added to the container below.
		setBadgeMargin((int) (5 * d));

		// The target must already sit in a ViewGroup; the container takes the target's index and
		// layout params, so the surrounding layout is unchanged.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, mParams);
	}

	public void setBadgeMargin(int margin) {
		// Only the top and right margins are set, matching the TOP|RIGHT gravity.
		mParams.setMargins(0, margin, margin, 0);
		setLayoutParams(mParams);
	}

	public void show(boolean animate) {
		if (animate) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(200);
			startAnimation(fadeIn);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** 数字加offset；文字不是数字时从0算起 */
	public int increment(int offset) {
		int i;
		try {
			// Text "9" with offset 1 becomes "10"; empty or non-numeric text counts as 0, so it
			// becomes "1".
			i = Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
			i = 0;
		}
		i += offset;
		setText(String.valueOf(i));
		return i;
	}
}
