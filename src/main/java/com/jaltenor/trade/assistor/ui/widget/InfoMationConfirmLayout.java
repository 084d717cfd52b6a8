/*
 * Builds a fixed-width info dialog body: a navigation-bar strip with the title on top, then a
 * panel holding an HTML web view, a right-aligned date, a divider and a single close button. init
 * creates the top strip before the bottom panel, and initBottomLayout calls its helpers in the
 * order the children appear, so reordering those calls reorders the dialog. Callers fill it
 * through setTitleInfo, setWebInfo and setDateInfo, and attach the close action through setCancel.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.ApkUtils;

public class InfoMationConfirmLayout extends MCLinearLayout {
	LinearLayout topLayout;
	LayoutParams topLayoutLP;

	TextView title;
	LayoutParams titleLayoutLP;

	LinearLayout bottomLayout;
	LayoutParams bottomLayoutLP;

	LinearLayout btnLayout;
	LayoutParams btnLayoutLP;

	TextView cancel;
	LayoutParams cancelLP;

	LayoutParams dateLayoutLP;
	TextView date;

	WebView webView;
	LayoutParams webViewLP;

	public InfoMationConfirmLayout(Context context) {
		super(context);
		init();
	}

	public void init() {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.transparent);

		initTopLayout();
		initBottomLayout();
	}

	private void initTopLayout() {
		// The top strip is 360 by 60 scaled units, the same 360 width as the bottom panel, so the
		// two line up.
		topLayoutLP = new LayoutParams(getIntForScalX(360), getIntForScalX(60));

		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setOrientation(HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);
		addView(topLayout);
		initTitle();
	}

	private void initTitle() {
		titleLayoutLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(15), getIntForScalX(15), getIntForScalX(15));

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setTextSize((float) 22 * scalX / density);
		title.setLayoutParams(titleLayoutLP);

		// This later gravity replaces the CENTER set above, so the title ends up centred
		// horizontally only.
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		topLayout.addView(title);
	}

	private void initBottomLayout() {
		bottomLayoutLP = new LayoutParams(getIntForScalX(360), LayoutParams.WRAP_CONTENT);
		bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		bottomLayout.setOrientation(VERTICAL);
		bottomLayout.setLayoutParams(bottomLayoutLP);
		addView(bottomLayout);

		initWebView();
		initDate();
		addLine(bottomLayout);
		initBtnLayout();
	}

	private void addLine(ViewGroup vg) {
		// The divider is one raw pixel high whatever the scaling, with 20 scaled units of inset on
		// each side.
		LayoutParams lineLP = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		lineLP.setMargins(getIntForScalX(20), getIntForScalX(5), getIntForScalX(20), getIntForScalX(10));

		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		vg.addView(line);
	}

	private void initWebView() {
		webViewLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		webViewLP.setMargins(getIntForScalX(10), getIntForScalX(10), getIntForScalX(10), 0);
		webView = new WebView(context);
		// This 10 is raw pixels, unlike the scaled margins around the web view.
		webView.setPadding(0, 0, 0, 10);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// JavaScript and zoom apply to whatever HTML setWebInfo later loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setLayoutParams(webViewLP);
		
		// A colour value of 0 is fully transparent, so the panel background shows behind the page.
		webView.setBackgroundColor(0); // webView背景透明
		// View.setLayerType first appeared at API level 11, so the software layer is only
		// requested on 11 or later.
		if (ApkUtils.getAndroidSDKVersion() >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		bottomLayout.addView(webView);
	}

	private void initDate() {
		// A width of 325 plus 15 on each side makes 355, just inside the 360-wide panel. RIGHT
		// gravity puts the date text at its right edge.
		dateLayoutLP = new LayoutParams(getIntForScalX(325), LayoutParams.WRAP_CONTENT);
		dateLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(5), getIntForScalX(15), getIntForScalX(0));

		date = new TextView(context);
		date.setGravity(Gravity.RIGHT);
		date.setTextSize((float) 18 * scalX / density);
		date.setTextColor(getResources().getColor(R.color.homeTextGray));
		date.setLayoutParams(dateLayoutLP);

		bottomLayout.addView(date);
	}

	private void initBtnLayout() {
		// The 80-high row holds the 50-high close button with 10 scaled units above and below.
		btnLayoutLP = new LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(80));

		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);

		bottomLayout.addView(btnLayout);
		initCancel();
	}

	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(20), getIntForScalX(10), getIntForScalX(20), getIntForScalX(10));

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		// The label means Close.
		cancel.setText("关闭");
		cancel.setBackgroundResource(R.drawable.select_btn_login);
		cancel.setTextSize((float) 22 * scalX / density);
		cancel.setTextColor(Color.WHITE);
		cancel.setLayoutParams(cancelLP);

		btnLayout.addView(cancel);
	}

	public void setCancel(OnClickListener l) {
		cancel.setOnClickListener(l);
	}

	public void setWebInfo(String str) {
		// Treats the string as HTML markup, not as a URL, and decodes it as UTF-8 with null base
		// and history URLs.
		webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
	}

	public void setTitleInfo(String str) {
		title.setText(str);
	}

	public void setDateInfo(String str) {
		date.setText(str);
	}
}
