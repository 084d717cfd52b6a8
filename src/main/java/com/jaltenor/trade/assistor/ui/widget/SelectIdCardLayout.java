/*
 * Builds a two-button chooser panel in code: a camera button above a pick-from-album button, each
 * with a left icon, centered horizontally on a window background. The constructor creates both
 * buttons; they are private and this class attaches no listeners to them.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class SelectIdCardLayout extends MCLinearLayout {

	private LinearLayout.LayoutParams contentLP;
	private LinearLayout.LayoutParams contentLP1;

	private Button btnCamera;
	private Button btnphoto;;
	LinearLayout btnLayout;
	LayoutParams cancelLP;
	LayoutParams confirmLP;
	LinearLayout.LayoutParams btnLayoutLP;
	TextView confirm;
	TextView cancel;

	public SelectIdCardLayout(Context context) {
		super(context);
		init();
	}

	private void init() {

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);

		initContent();
	}

	private void initContent() {

		// Camera button is scaled 300 by 60, with a top margin of 50 that sets the gap above the
		// pair.
		contentLP = new LinearLayout.LayoutParams(getIntForScalX(300),
				getIntForScalX(60));
		contentLP.setMargins(getIntForScalX(20), getIntForScalX(50),
				getIntForScalX(20), getIntForScalX(5));
		btnCamera = new Button(context);
		btnCamera.setBackgroundResource(R.drawable.select_btn_login);
		btnCamera.setTextColor(Color.WHITE);
		btnCamera.setText("相机");
		Drawable icon = context.getResources().getDrawable(R.drawable.camera);
		btnCamera.setLayoutParams(contentLP);
		btnCamera.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
				null);

		// A left padding of 110 pushes the icon inward, and the matching negative drawable padding
		// pulls the text back by the same amount so the offset does not shift it further right.
		btnCamera.setPadding(getIntForScalX(110), 0, 0, 0);
		btnCamera.setCompoundDrawablePadding(getIntForScalX(110) * -1);
		addView(btnCamera);

		contentLP1 = new LinearLayout.LayoutParams(getIntForScalX(300),
				getIntForScalX(60));
		// Album button margins mirror the camera's, with a small top gap of 5 to the camera button
		// and a bottom margin of 60.
		contentLP1.setMargins(getIntForScalX(20), getIntForScalX(5),
				getIntForScalX(20), getIntForScalX(60));
		btnphoto = new Button(context);
		btnphoto.setBackgroundResource(R.drawable.select_btn_red_bottom);
		btnphoto.setTextColor(Color.WHITE);
		btnphoto.setLayoutParams(contentLP);
		btnphoto.setText("从相册中选择");

		Drawable icon1 = context.getResources().getDrawable(R.drawable.photo);
		btnphoto.setLayoutParams(contentLP1);
		btnphoto.setCompoundDrawablesWithIntrinsicBounds(icon1, null, null,
				null);
		// Same icon offset as the camera button, using 63 instead of 110.
		btnphoto.setPadding(getIntForScalX(63), 0, 0, 0);
		btnphoto.setCompoundDrawablePadding(getIntForScalX(63) * -1);
		addView(btnphoto);

	}

}
