package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部/空白处的加载提示：加载中显示进度圈，加载失败显示重试按钮。
 */
public class DGLoading extends LinearLayout {

	private ProgressBar mProgress;
	private TextView mText;
	private Button mRetry;

	public DGLoading(Context context) {
		super(context);
		init(context);
	}

	public DGLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mText = new TextView(context);
		mText.setPadding(pad, 0, pad, 0);
		mRetry = new Button(context);
		mRetry.setText("重试");
		addView(mProgress);
		addView(mText);
		addView(mRetry);
		showLoadingItem();
	}

	public void showLoadingItem() {
		mProgress.setVisibility(View.VISIBLE);
		mText.setText("正在加载...");
		mRetry.setVisibility(View.GONE);
	}

	public void showLoadedErrorItem() {
		mProgress.setVisibility(View.GONE);
		mText.setText("加载失败");
		mRetry.setVisibility(View.VISIBLE);
	}

	public void setRetryOnClick(View.OnClickListener listener) {
		mRetry.setOnClickListener(listener);
	}
}
