/*
 * Scales design sizes with the scale and density values that JaltenorApp holds statically, without
 * needing a Context.
 */
package com.jaltenor.trade.assistor.util;

import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * Static sizes scaled from the 480x800 design, as MCLinearLayout/MCRelativeLayout compute them.
 */
public class ZoomUtil {

	public static int getIntForScalX(int num) {
		// The cast truncates, so 7 at a scale of 1.5 gives 10, not 11.
		return (int) (num * JaltenorApp.SCALE_X);
	}

	public static int getIntForScalY(int num) {
		return (int) (num * JaltenorApp.SCALE_Y);
	}

	/**
	 * For setTextSize (sp): the design size scaled by width, divided by the density.
	 */
	public static float getTextSize(float originSize) {
		return originSize * JaltenorApp.SCALE_X / JaltenorApp.DENSITY;
	}
}
