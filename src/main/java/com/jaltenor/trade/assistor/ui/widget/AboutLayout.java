/*
 * Builds an about screen in code: a logo centered at the top, then a fixed-width box of four
 * title-only setting rows for version, website, QQ and WeChat, with thin separator lines between
 * the rows. All sizes go through getIntForScalX from the base layout, and the view consumes its
 * own clicks.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.widget.item.SettingItem;

/**
 * 关于界面
 */
public class AboutLayout extends MCLinearLayout {

	private ImageView image;
	private LinearLayout.LayoutParams imageLP;
	private LinearLayout box;
	private SettingItem qq, website, version, weiXin;
	private LinearLayout.LayoutParams boxLP, qqLP, websiteLP, versionLP,
			weiXinLP;
	private TextView text;
	private LinearLayout.LayoutParams textLP;

	public AboutLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Children stack top to bottom in the order they are added, so the logo added by initImage
		// sits above the settings box.
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		initImage();
		initBox();
		// 拦截点击，避免穿透到下层视图
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Creates the box and adds it to this layout before filling it, because every row helper
	 * appends to box; their call order sets the on-screen row order.
	 */
	private void initBox() {
		boxLP = new LinearLayout.LayoutParams(
				getIntForScalX(400),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		boxLP.setMargins(0, 0, 0, 0);
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundResource(R.drawable.bg_setting_box);
		box.setLayoutParams(boxLP);
		this.addView(box);
		// Each of the first three rows is followed by a separator from addLine, giving version,
		// line, website, line, QQ, line, WeChat, with no line after the last row.
		initVersion();
		initWebsite();
		initQQ();
		initWeiXin();

	}

	private void initWeiXin() {
		weiXinLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getIntForScalX(60));
		weiXin = new SettingItem(context);
		weiXin.setOnlyTitleStyle();
		weiXin.setLayoutParams(qqLP);
		weiXin.setTitleText("微信号：example_account");
		weiXin.getTitle().setSingleLine();
		box.addView(weiXin);

	}

	private void initQQ() {
		qqLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getIntForScalX(60));
		qq = new SettingItem(context);
		qq.setOnlyTitleStyle();
		qq.setLayoutParams(qqLP);
		qq.setTitleText("客服QQ：10000001");
		// Single-line keeps the title from wrapping inside the fixed 60-unit row height.
		qq.getTitle().setSingleLine();
		box.addView(qq);
		addLine(box);
	}

	private void initWebsite() {
		websiteLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getIntForScalX(60));
		website = new SettingItem(context);
		website.setOnlyTitleStyle();
		website.setLayoutParams(websiteLP);
		website.setTitleText("官方网站：shop.example");
		box.addView(website);
		addLine(box);
	}

	/**
	 * Adds a full-width, one-pixel-high image to the given group as a divider, drawn from the
	 * gray_login_layout drawable.
	 */
	private void addLine(ViewGroup vg) {
		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		vg.addView(line);
	}

	private void initVersion() {
		versionLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getIntForScalX(60));
		version = new SettingItem(context);
		version.setOnlyTitleStyle();
		version.setLayoutParams(versionLP);
		// Prefixes the API context's version name with 版本：v; it is read once here, so the row does
		// not change if that value changes later.
		version.setTitleText("版本：v"
				+ JaltenorApp.get().getApiContext().getVersionName());
		box.addView(version);
		addLine(box);
	}

	private void initText() {
		textLP = new LinearLayout.LayoutParams(
				getIntForScalX(400),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textLP.setMargins(0, getIntForScalX(0), 0,
				getIntForScalX(10));
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(24f * scalX / density);
		text.setGravity(Gravity.FILL_HORIZONTAL);
		text.setLayoutParams(textLP);
		text.setText("    " + context.getResources().getString(R.string.about_us));
		this.addView(text);

	}

	/**
	 * 初始化imageview
	 */
	private void initImage() {
		// The logo gets a 320 by 200 scaled frame with a 5-unit top margin, and FIT_CENTER keeps
		// the image's aspect ratio inside that frame.
		imageLP = new LinearLayout.LayoutParams(
				getIntForScalX(320),
				getIntForScalX(200));
		imageLP.setMargins(0, getIntForScalX(5), 0,
				getIntForScalX(0));

		image = new ImageView(context);
		image.setImageResource(R.drawable.logo);
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setLayoutParams(imageLP);
		this.addView(image);
	}
}
