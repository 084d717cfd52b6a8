/*
 * Shows an about screen built from an AboutLayout, sets the navigation bar title, and sends back
 * navigation, including the bar's button, to the settings screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Intent;
import android.view.View;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.AboutLayout;

public class AboutActivity extends BaseActivity {

	@Override
	protected View getMainView() {
		return new AboutLayout(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so returning to this screen makes it current again.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("关于我们", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(AboutActivity.this, SettingActivity.class);
		startActivity(intent);
		// Finishing drops this screen from the stack, so back from settings cannot return here.
		finish();
	}
}
