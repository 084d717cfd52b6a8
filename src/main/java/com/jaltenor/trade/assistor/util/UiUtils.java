/*
 * Scales design sizes from a 480x800 layout using the display metrics of the given context. Width
 * scaling uses the shorter side and height scaling the longer one, so the results don't change
 * with rotation.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * Sizes scaled from the 480x800 design, read from the given context's display.
 */
public class UiUtils {

	private static float scaleX(DisplayMetrics dm) {
		// A 720x1280 screen gives 720 / 480 = 1.5 in either orientation.
		return Math.min(dm.widthPixels, dm.heightPixels) / 480.0f;
	}

	public static int getIntForScalX(Context context, int num) {
		return (int) (num * scaleX(context.getResources().getDisplayMetrics()));
	}

	public static int getIntForScalY(Context context, int num) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// On 720x1280, 100 becomes 100 * 1280 / 800 = 160.
		return (int) (num * Math.max(dm.widthPixels, dm.heightPixels) / 800.0f);
	}

	public static float getTextSize(Context context, int originSize) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Dividing by density gives an sp value for setTextSize: size 24 at scale 1.5 and density
		// 2 gives 18.
		return originSize * scaleX(dm) / dm.density;
	}

	/**
	 * dp to px.
	 */
	public static int getInt(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isGreater854x480() {
		// Both sides must be strictly larger, so a 480x854 screen itself returns false.
		return JaltenorApp.SCREEN_WIDTH > 480 && JaltenorApp.SCREEN_HEIGHT > 854;
	}
}
