/*
 * LinearLayout base whose constructors copy the screen size, density and scale factors from
 * JaltenorApp into fields, and whose helpers scale pixel values by them. All three constructors do
 * the same copy after the superclass call.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * 重写 LinearLayout，使其适应当前手机分辨率，用于替代LinearLayout
 * 
 */
public class MCLinearLayout extends LinearLayout {
	protected int width;

	protected int height;

	protected Context context;

	/**
	 * Static, so it is shared by every instance and rewritten by each constructor; scalX below
	 * behaves the same way, while the other fields are per instance.
	 */
	protected static float density;

	protected int densityDpi;

	protected static float scalX;

	protected float scalY;

	public MCLinearLayout(Context context) {
		super(context);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		scalY = JaltenorApp.SCALE_Y;
		width = JaltenorApp.SCREEN_WIDTH;
		height = JaltenorApp.SCREEN_HEIGHT;
		density = JaltenorApp.DENSITY;
		densityDpi = JaltenorApp.DENSITY_DPI;
	}

	public MCLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		scalY = JaltenorApp.SCALE_Y;
		width = JaltenorApp.SCREEN_WIDTH;
		height = JaltenorApp.SCREEN_HEIGHT;
		density = JaltenorApp.DENSITY;
		densityDpi = JaltenorApp.DENSITY_DPI;
	}

	public MCLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		scalY = JaltenorApp.SCALE_Y;
		width = JaltenorApp.SCREEN_WIDTH;
		height = JaltenorApp.SCREEN_HEIGHT;
		density = JaltenorApp.DENSITY;
		densityDpi = JaltenorApp.DENSITY_DPI;
	}

	protected int getColor(int colorId) {
		return context.getResources().getColor(colorId);
	}

	/**
	 * The cast truncates: with scalX 1.5, 25 becomes 37.5 and then 37.
	 */
	public int getIntForScalX(int num) {
		return (int) (num * scalX);
	}

	public int getIntForScalY(int num) {
		return (int) (num * scalY);
	}

	/**
	 * Multiplies by density as well: 10 with scalX 1.5 and density 2 gives 30.
	 */
	public int getDensityScalX(int num) {
		return (int) (num * scalX * density);
	}

	public int getDensityScalY(int num) {
		return (int) (num * scalY * density);
	}
}
