/*
 * Gallery that turns swipes into left or right D-pad key presses, and that takes touches from its
 * children once the finger moves more than 3 px from where it went down.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MCGallery extends Gallery {
	private MotionEvent lastDownEvent;
	public MCGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MCGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MCGallery(Context context) {
		super(context);
	}

	float lastX;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling to the right sends DPAD_LEFT and any other fling sends DPAD_RIGHT; returning
		// false reports the fling as unhandled.
		if(e2.getX()>e1.getX())
		{
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
		else
		{
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			
			break;
		case MotionEvent.ACTION_UP:
			float diff = event.getX() - lastX;
			
			// A release more than 20 px from the down point counts as a swipe: down at 300 and up
			// at 250 gives -50, which sends DPAD_RIGHT.
			if (diff < -20) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			} else if (diff > 20) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
			break;
		default:
			break;

		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastDownEvent = MotionEvent.obtain(ev);
			// Feeding the down to super.onTouchEvent lets the gallery see the gesture start even
			// while a child handles it; the stored copy is what the 3 px move test below compares
			// against.
			super.onTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(ev.getX() - lastDownEvent.getX()) > 3
					|| Math.abs(ev.getY() - lastDownEvent.getY()) > 3) {
				intercept = true;
			}
		}
		return  intercept;
	}

}
