/*
 * Builds an upgrade prompt in code as two stacked panels, each 360 scaled units wide. The top
 * panel is a title bar. The body below it holds a WebView for release notes, a thin divider, and a
 * column with an upgrade button above a cancel button. The constructor creates every child, so
 * setConfirm, setCancel and setWebInfo work as soon as construction finishes. The notes arrive as
 * an HTML string through setWebInfo, and getContentView hands the WebView to the caller for
 * further setup.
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

public class UpgradeDialog extends MCLinearLayout {
	LinearLayout topLayout;
	LinearLayout.LayoutParams topLayoutLP;
	TextView title;
	LinearLayout.LayoutParams titleLP;
	LinearLayout bottomLayout;
	LinearLayout.LayoutParams bottomLayoutLP;
	WebView webView;
	LinearLayout.LayoutParams webViewLP;
	LinearLayout btnLayout;
	LinearLayout.LayoutParams btnLayoutLP;
	TextView confirm;
	LinearLayout.LayoutParams confirmLP;
	TextView cancel;
	LinearLayout.LayoutParams cancelLP;

	public UpgradeDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.transparent);
		this.initTopLayout();
		this.initBottomLayout();
	}

	private void initTopLayout() {
		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				getIntForScalX(60));
		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		addView(topLayout);
		// initTitle adds into topLayout, so it must run after topLayout exists.
		initTitle();
	}

	private void initTitle() {
		// -1 is MATCH_PARENT, so the title spans the whole bar. It is 40 tall and is centred
		// vertically inside the 60-tall bar.
		titleLP = new LinearLayout.LayoutParams(-1, getIntForScalX(40));
		title = new TextView(this.context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setTextSize(22 * scalX / density);
		title.setText( "发现新版本");
		title.setLayoutParams(titleLP);
		topLayout.addView(title);
	}

	public void setConfirm(View.OnClickListener onClickListener) {
		confirm.setOnClickListener(onClickListener);
	}

	public void setCancel(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}

	/**
	 * Called from initBtnLayout after initConfirm, so cancel lands below confirm in the column.
	 * btnLayout must already exist when this runs.
	 */
	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10),
				getIntForScalX(15), 0);
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		cancel.setText( "取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		cancel.setTextColor(this.getResources().getColor(R.color.gray));
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	private void initBottomLayout() {
		// The body is 350 tall. Its children take 160 for the WebView plus a 10 margin, a 20
		// margin plus a 1-pixel divider, and 140 for the buttons. That is 330 scaled units plus
		// one pixel.
		bottomLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				getIntForScalX(350));

		bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.setLayoutParams(bottomLayoutLP);
		this.addView(bottomLayout);

		// The order of these three calls fixes the on-screen order: notes first, then the divider,
		// then the buttons.
		initWebView();
		addLine(bottomLayout);
		initBtnLayout();
	}

	private void initWebView() {
		webViewLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				getIntForScalX(160));
		webViewLP.setMargins(getIntForScalX(15), getIntForScalX(10),
				getIntForScalX(15), 0);
		webView = new WebView(context);

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// 设置支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setLayoutParams(webViewLP);
		bottomLayout.addView(webView);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				getIntForScalX(140));
		btnLayout = new LinearLayout(this.context);
		btnLayout.setOrientation(VERTICAL);
		btnLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		btnLayout.setLayoutParams(btnLayoutLP);
		this.bottomLayout.addView(btnLayout);

		this.initConfirm();
		this.initCancel();
	}

	private void addLine(ViewGroup parent) {
		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		lineLP.setMargins(getIntForScalX(15), getIntForScalX(20),
				getIntForScalX(15), 0);
		ImageView line = new ImageView(this.context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		parent.addView(line);
	}

	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				getIntForScalX(50));
		confirmLP.setMargins(getIntForScalX(15), getIntForScalX(10),
				getIntForScalX(15), 0);
		confirm = new TextView(this.context);
		confirm.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		confirm.setText( "立即升级");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);

		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}

	public void setWebInfo(String news) {
		// With a null base URL the page loads under about:blank. The string is treated as UTF-8
		// HTML.
		this.webView.loadDataWithBaseURL(null, news,
				"text/html", "utf-8", null);
	}
	
	/**
	 * Callers get the live WebView, so any change they make shows in the dialog.
	 */
	public WebView getContentView() {
		return this.webView;
	}
}
