/*
 * Configures a focusable PopupWindow 200 scaled pixels wide with wrap-content height, a centered
 * LinearLayout as its content and the jump_style animation, reading the scale values from
 * JaltenorApp at construction.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;

public class LogoutWindow extends PopupWindow{
	
	private TextView logout;
	Context context;
	String[] itemTexts;
	float scalX, density;
	public LogoutWindow(Context context) {
		super(context);
		this.context=context;
		scalX = JaltenorApp.SCALE_X;
		density = JaltenorApp.DENSITY;
		
		init();
	}

	private void init(){
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);
		logout = new TextView(context);
		logout.setText(R.string.logout);
		// The width scales with the stored scalX, while the height is left to the content.
		this.setWidth((int)(200 * scalX));
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setContentView(linearLayout);
		this.setAnimationStyle(R.style.jump_style);
		
	}

	
	

}
