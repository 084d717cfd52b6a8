/*
 * Gallery item holding two text ad views, stacked vertically and centred. Both share one set of
 * layout params, 460 by 160 scaled units, with side margins of 40 and a top margin of 5. The item
 * itself fills the gallery's width and is 400 scaled units high. Callers fill the two ads through
 * getTopView and getBottomView.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.jaltenor.trade.assistor.ui.widget.MCLinearLayout;
import com.jaltenor.trade.assistor.ui.widget.MCRelativeLayout;
import com.jaltenor.trade.assistor.ui.widget.TextAdLayout;

public class BottomADItem extends MCLinearLayout{
	
	private LinearLayout.LayoutParams textLP;
	private TextAdLayout topView;
	private TextAdLayout bottomView;

	public BottomADItem(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);
		textLP = new LinearLayout.LayoutParams(getIntForScalX(460), getIntForScalX(160));
		textLP.setMargins(getIntForScalX(40), getIntForScalX(5), getIntForScalX(40), 0);
		
		topView = new TextAdLayout(context);
		bottomView = new TextAdLayout(context);
		
		this.addView(topView,textLP);
		this.addView(bottomView, textLP);
		
		this.setLayoutParams(new Gallery.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, MCRelativeLayout.getIntForScalX(400)));
	}
	
	public View getTopView() {
		return topView;
	}
	
	public View getBottomView() {
		return bottomView;
	}

}
