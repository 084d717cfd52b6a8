package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 每一行文字下面画一条横线(信纸样式)。
 */
public class UnderlineTextView extends TextView {

	private final Rect mRect = new Rect();
	private final Paint mPaint = new Paint();

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < getLineCount(); i++) {
			getLineBounds(i, mRect);
			canvas.drawLine(mRect.left, mRect.bottom - 1, mRect.right, mRect.bottom - 1, mPaint);
		}
		super.onDraw(canvas);
	}
}
