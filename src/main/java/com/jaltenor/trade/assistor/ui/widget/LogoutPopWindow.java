/*
 * Builds its content in code at construction: a centered LinearLayout holding a bold black label,
 * sized to match the popup's own scaled 160 × 60, with a background and the jump_style animation.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * Small focusable popup holding a single "log out" label, sized from JaltenorApp.SCALE_X.
 */
public class LogoutPopWindow extends PopupWindow{
	
	private TextView logout;
	Context context;
	private LinearLayout.LayoutParams layoutParams;
	float scalX, density;
	public LogoutPopWindow(Context context) {
		super(context);
		this.context=context;
		// SCALE_X and DENSITY are copied into fields once, so later changes to the JaltenorApp
		// values don't resize a popup that already exists.
		scalX = JaltenorApp.SCALE_X;
		density = JaltenorApp.DENSITY;
		init();
	}


	private void init(){
		layoutParams = new LinearLayout.LayoutParams(
				(int)(160 * scalX),
				(int)(60 * scalX));
		// The margins come from the static MCRelativeLayout helper, while width and height
		// multiply by scalX directly.
		int m = MCRelativeLayout.getIntForScalX(10);
		layoutParams.setMargins(m, m, m, m);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);
		logout = new TextView(context);
		logout.setTextColor(Color.BLACK);
		// The (int) cast truncates the scaled size before setTextSize, which treats it as scaled
		// pixels.
		logout.setTextSize((int)(22 * scalX / density));
		logout.getPaint().setFakeBoldText(true);
		logout.setGravity(Gravity.CENTER);
		logout.setText("退出登录");
		logout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		logout.setBackgroundResource(R.drawable.transparent);
		logout.setVisibility(View.VISIBLE);
		linearLayout.addView(logout);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setBackgroundResource(R.drawable.bg_logout_window);
		this.setWidth((int)(160 * scalX));
		this.setHeight((int)(60 * scalX));
		// Focusable together with a non-null background drawable lets the popup take key input and
		// be dismissed by touches outside it or by back.
		this.setFocusable(true);
		this.setContentView(linearLayout);
		this.setAnimationStyle(R.style.jump_style);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
		
	}

	/**
	 * Only the label gets the listener, not the margin area around it.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		logout.setOnClickListener(listener);
	}
}
