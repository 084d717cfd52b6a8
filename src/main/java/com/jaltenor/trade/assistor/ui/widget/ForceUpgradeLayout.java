/*
 * Builds a vertical, horizontally centred upgrade prompt entirely in code, stacking an image, a
 * bold headline, an HTML WebView, a red warning line and a two-button row in that order. Callers
 * supply the HTML through setWebInfo and the click handling through setConfirm and setCancel,
 * since the layout attaches no listeners itself. The warning starts hidden and is shown at
 * construction only when Utils.isWifi() returns false. Sizes come from getIntForScalX, and text
 * sizes come from scalX / density, both from the parent class.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.Utils;

/**
 *　强制升级view
 */
public class ForceUpgradeLayout extends MCLinearLayout {

	TextView confirm, cancel;
	LinearLayout.LayoutParams confirmLP, cancelLP, btnLayoutLP;
	LinearLayout btnLayout;
	private ImageView image;
	private TextView text,warning;
	private WebView webView;
	private LayoutParams webViewLP, textLP, imageLP,warningLP;

	public ForceUpgradeLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Children appear in the order these calls add them, so reordering the calls moves views on
	 * screen. checkIsInWifi must come after initWarning because it uses the warning field.
	 */
	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		initImage();
		initText();
		initWebView();
		initWarning();
		initBtnLayout();
		checkIsInWifi();
	}
	
	/**
	 * Runs once at construction, so a later network change does not update the warning.
	 */
	private void checkIsInWifi(){
		if(!Utils.isWifi()){
			warning.setVisibility(View.VISIBLE);
		}
	}

	private void initWarning() {
		warningLP = new LayoutParams(getIntForScalX(320), getIntForScalX(60));
		warningLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(0));
		warning = new TextView(context);
		warning.setTextColor(Color.RED);
		// The base size is scaled by scalX / density; for example, 16 with scalX 1.5 and density 3
		// gives 8.
		warning.setTextSize(16 * scalX / density);
		warning.setGravity(Gravity.CENTER);
		warning.setLayoutParams(warningLP);
		warning.setText("检测您处在非wifi下，是否进行更新");
		// GONE keeps the warning from taking space, and checkIsInWifi is the only place in this
		// class that shows it.
		warning.setVisibility(View.GONE);	
		addView(warning);
	}

	private void initWebView() {
		webViewLP = new LayoutParams(getIntForScalX(360), getIntForScalX(160));
		webViewLP.setMargins(getIntForScalX(10), getIntForScalX(10),
				getIntForScalX(10), 0);
		webView = new WebView(context);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// 设置WebView属性，能够执行Javascript脚本   
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.getSettings().setSupportZoom(true);
		
		webView.setLayoutParams(webViewLP);
		addView(webView);
	}

	private void initText() {
		textLP = new LayoutParams(getIntForScalX(320), LayoutParams.WRAP_CONTENT);
		textLP.setMargins(0, getIntForScalX(20), 0, getIntForScalX(10));
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(24 * scalX / density);
		text.setGravity(Gravity.CENTER);
		text.getPaint().setFakeBoldText(true);
		text.setLayoutParams(textLP);
		text.setText("版本太老，再不更新就沉底了");	
		addView(text);
	}

	/**
	 * Renders the string as UTF-8 HTML with null base and history URLs. The WebView exists from
	 * the constructor, so this can be called any time after construction.
	 */
	public  void setWebInfo(String info){
		webView.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
	}
	private void initImage() {
		imageLP = new LayoutParams(getIntForScalX(320), getIntForScalX(200));
		imageLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(5));
		image = new ImageView(context);
		image.setImageResource(R.drawable.image_forceupgrade);
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setLayoutParams(imageLP);
		addView(image);
	}

	/**
	 * Replaces any earlier listener; until this is called, the confirm button has no click handler
	 * from this class.
	 */
	public void setConfirm(View.OnClickListener l) {
		confirm.setOnClickListener(l);
	}

	public void setCancel(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}

	private void initCancel() {
		cancelLP = new LayoutParams(getIntForScalX(160), getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, 0);
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("暂不更新");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		cancel.setTextColor(Color.BLACK);
		cancel.setLayoutParams(cancelLP);

		btnLayout.addView(cancel);
	}

	/**
	 * btnLayout must exist before initConfirm and initCancel run, because each adds its button to
	 * it. Confirm is added first, so it sits left of cancel in the row.
	 */
	private void initBtnLayout() {
		btnLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(70));
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		addView(btnLayout);

		initConfirm();
		initCancel();
	}

	private void initConfirm() {
		confirmLP = new LayoutParams(getIntForScalX(160), getIntForScalX(50));
		// Confirm's right margin and cancel's left margin, 15 units each, open a gap between the
		// two centred buttons.
		confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), 0);
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("立即更新");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);

		btnLayout.addView(confirm);
	}

	/**
	 * Returns the same WebView that setWebInfo loads, so callers can configure it further.
	 */
	public WebView getContentView() {
		return webView;
	}
}
