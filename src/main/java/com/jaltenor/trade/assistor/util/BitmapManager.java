/*
 * Produces new ARGB_8888 bitmaps with all four corners rounded, only the top two rounded, or
 * unchanged. round draws an opaque rounded mask and then paints the source through it with SRC_IN.
 */
package com.jaltenor.trade.assistor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Corner decorations for loaded images.
 */
public class BitmapManager {

	public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
		return round(bitmap, radius, false);
	}

	/**
	 * Rounds the top corners only.
	 */
	public static Bitmap toHalfRoundCorner(Bitmap bitmap, float radius) {
		return round(bitmap, radius, true);
	}

	public static Bitmap toNoRoundCorner(Bitmap bitmap) {
		// copy returns a new bitmap, so all three methods leave the input untouched and hand back
		// a separate ARGB_8888 image.
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	private static Bitmap round(Bitmap bitmap, float radius, boolean topOnly) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		// Paints an opaque rounded rectangle over the whole output as the mask.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		if (topOnly) {
			// square off the bottom corners
			canvas.drawRect(0, h / 2f, w, h, paint);
		}
		// SRC_IN keeps source pixels only where the mask is opaque, so the rounded corners come
		// out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
