/*
 * Builds an in-progress upgrade screen in code: a picture, a status line, a read-only progress
 * bar, a start button that is hidden at first, and a WebView for notes, stacked vertically in that
 * order. The layout has two states, switched by showButton and hiddenButton, and each switch
 * changes the button's visibility, the status text and the picture together. Callers push download
 * progress through setProgress, notes HTML through setWebInfo, and a start-button handler through
 * setBtnListener.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class UpgradingLayout extends MCLinearLayout {
	private ImageView image;
	private LinearLayout.LayoutParams imageLP;
	private TextView text;
	private LinearLayout.LayoutParams textLP;
	private TextView startBtn;
	private LinearLayout.LayoutParams startBtnLP;
	private SeekBar seekBar;
	private LinearLayout.LayoutParams seekBarLP;
	private WebView webView;
	private LinearLayout.LayoutParams webViewLP;

	public UpgradingLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Each addView appends below the previous child, so these calls run in on-screen order.
	 */
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.initImage();
		this.initText();
		this.initSeekBar();
		this.initButton();
		this.initWebView();
	}

	private void initButton() {
		startBtnLP = new LinearLayout.LayoutParams(getIntForScalX(140),
				getIntForScalX(50));
		startBtnLP.setMargins(0, getIntForScalX(2), 0, getIntForScalX(2));
		startBtn = new TextView(this.context);
		startBtn.setGravity(Gravity.CENTER);
		startBtn.setText( "开始更新");
		startBtn.setTextSize(22 * scalX / density);
		startBtn.setTextColor(Color.WHITE);

		startBtn.setBackgroundResource(R.drawable.select_btn_login);
		startBtn.setLayoutParams(startBtnLP);
		// GONE rather than INVISIBLE, so the hidden button takes no space and the WebView sits
		// directly under the bar.
		startBtn.setVisibility(View.GONE);
		this.addView(startBtn);
	}

	/**
	 * Switches to the waiting state. hiddenButton restores exactly the visibility, text and
	 * picture set during construction.
	 */
	public void showButton() {
		startBtn.setVisibility(View.VISIBLE);
		text.setText( "下载会消耗您少量流量");
		image.setImageResource(R.drawable.image_upgrading_without_wifi);
	}

	public void hiddenButton() {
		startBtn.setVisibility(View.GONE);
		text.setText( "正在更新，请稍候");
		image.setImageResource(R.drawable.image_upgrading);
	}

	public void setBtnListener(View.OnClickListener onClickListener) {
		startBtn.setOnClickListener(onClickListener);
	}

	private void initWebView() {
		webViewLP = new LinearLayout.LayoutParams(getIntForScalX(360),
				getIntForScalX(160));
		webViewLP.setMargins(getIntForScalX(10), getIntForScalX(10),
				getIntForScalX(10), 0);
		webView = new WebView(context);

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// 设置支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setLayoutParams(webViewLP);
		this.addView(webView);
	}

	private void initSeekBar() {
		seekBarLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				getIntForScalX(30));
		seekBarLP.setMargins(getIntForScalX(20), 0, getIntForScalX(20), 0);
		seekBar = new SeekBar(this.context);
		seekBar.setProgressDrawable(this.getResources().getDrawable(
				R.drawable.upgradebar_style));
		seekBar.setLayoutParams(seekBarLP);
		seekBar.setPadding(getIntForScalX(5), getIntForScalX(2),
				getIntForScalX(5), getIntForScalX(2));
		seekBar.setThumb(this.getResources().getDrawable(
				R.drawable.upgrade_thumb));
		seekBar.setThumbOffset(getIntForScalX(5));
		// With a max of 100, progress is a percentage: setProgress(45) fills 45 of 100. The
		// SeekBar clamps values outside 0 to 100.
		seekBar.setMax(100);
		// Disabled, not clickable and not focusable, so the user cannot drag the thumb and only
		// setProgress moves it.
		seekBar.setEnabled(false);
		seekBar.setClickable(false);
		seekBar.setSelected(false);
		seekBar.setFocusable(false);
		this.addView(seekBar);
	}

	private void initText() {
		textLP = new LinearLayout.LayoutParams(getIntForScalX(320),
				getIntForScalX(60));
		textLP.setMargins(0, getIntForScalX(20), 0, getIntForScalX(10));
		text = new TextView(this.context);
		text.setTextColor(Color.BLACK);
		// For example, 24 * scalX / density gives 24 when scalX equals density, and 12 when scalX
		// is half of density.
		text.setTextSize(24 * scalX / density);
		text.setGravity(Gravity.CENTER);
		text.getPaint().setFakeBoldText(true);
		text.setLayoutParams(textLP);
		text.setText( "正在更新，请稍候");
		this.addView(text);
	}

	public void setWebInfo(String news) {
		this.webView.loadDataWithBaseURL(null, news,
				"text/html", "utf-8", null);
	}

	private void initImage() {
		imageLP = new LinearLayout.LayoutParams(getIntForScalX(320),
				getIntForScalX(200));
		imageLP.setMargins(0, getIntForScalX(5), 0, getIntForScalX(5));
		image = new ImageView(this.context);
		image.setImageResource(R.drawable.image_upgrading);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setLayoutParams(imageLP);
		this.addView(image);
	}

	/**
	 * Expects a value from 0 to 100, matching setMax(100) in initSeekBar.
	 */
	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}
}
