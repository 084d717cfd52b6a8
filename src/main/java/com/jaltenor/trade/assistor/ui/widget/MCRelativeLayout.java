/*
 * RelativeLayout base with the same metric copying and scaling helpers as MCLinearLayout, plus
 * getTextSize for font sizes. Its static scalX is a separate field from the one in MCLinearLayout,
 * set by whichever MCRelativeLayout was constructed last.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * 重写 RelativeLayout，使其适应当前手机分辨率，用于替代RelativeLayout
 * 
 */
public class MCRelativeLayout extends RelativeLayout {
	protected int width;

	protected int height;

	protected Context context;

	/**
	 * Unlike in MCLinearLayout, density here is per instance.
	 */
	protected float density;

	protected int densityDpi;

	protected static float scalX;

	protected float scalY;

	public MCRelativeLayout(Context context) {
		super(context);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		scalY = JaltenorApp.SCALE_Y;
		width = JaltenorApp.SCREEN_WIDTH;
		height = JaltenorApp.SCREEN_HEIGHT;
		density = JaltenorApp.DENSITY;
		densityDpi = JaltenorApp.DENSITY_DPI;
	}

	public MCRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		scalY = JaltenorApp.SCALE_Y;
		width = JaltenorApp.SCREEN_WIDTH;
		height = JaltenorApp.SCREEN_HEIGHT;
		density = JaltenorApp.DENSITY;
		densityDpi = JaltenorApp.DENSITY_DPI;
	}

	public MCRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scalX = JaltenorApp.SCALE_X;
		scalY = JaltenorApp.SCALE_Y;
		width = JaltenorApp.SCREEN_WIDTH;
		height = JaltenorApp.SCREEN_HEIGHT;
		density = JaltenorApp.DENSITY;
		densityDpi = JaltenorApp.DENSITY_DPI;
	}

	public int getColor(int colorId) {
		return context.getResources().getColor(colorId);
	}

	/**
	 * Static because scalX is static; called before any instance is constructed, scalX still holds
	 * its default 0 and every result is 0.
	 */
	public static int getIntForScalX(int num) {
		return (int) (num * scalX);
	}

	public int getIntForScalY(int num) {
		return (int) (num * scalY);
	}

	public int getDensityScalX(int num) {
		return (int) (num * scalX * density);
	}

	public int getDensityScalY(int num) {
		return (int) (num * scalY * density);
	}

	/**
	 * Divides the scaled size by density: 22 with scalX 1.5 and density 1.5 gives 22, and with
	 * density 3 gives 11.
	 */
	public int getTextSize(int originSize) {
		return (int) (originSize * scalX / density);
	}
}
