/*
 * Decodes two placeholder bitmaps from the app's resources once, when the class is first loaded,
 * so the application instance must already exist by then.
 */
package com.jaltenor.trade.assistor.constant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * Placeholders shown while an image loads.
 */
public class DataConstant {
	public static Bitmap defaultIcon = BitmapFactory.decodeResource(JaltenorApp.get().getResources(),
			R.drawable.home_defaultIcon1);
	public static Bitmap defaultIcon3 = BitmapFactory.decodeResource(JaltenorApp.get().getResources(),
			R.drawable.home_defaultIcon3);
}
