/*
 * Gallery item, 80 scaled units wide and full height, built as a RelativeLayout with five parts: a
 * top shadow, a centred icon, a single-line name under the icon, a down arrow at the bottom, and a
 * small red dot above the name and right of the icon. onChoosed and onUnChoosed show or hide the
 * shadow and arrow together, and showPoint and hidePoint do the same for the red dot.
 * setNameAndIcon replaces the default label and icon. Every part is visible when the item is
 * created.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.ui.widget.MCRelativeLayout;

public class IMGalleryItem extends MCRelativeLayout {

	private View shadow;
	private ImageView image;
	private TextView name;
	private View downArrow;
	private View redPoint;
	/**
	 * Fixed ids let the RelativeLayout rules refer to sibling views: the name is placed BELOW
	 * ID_IMAGE, and the red dot is placed ABOVE ID_NAME and RIGHT_OF ID_IMAGE. The ids are
	 * consecutive from the base value.
	 */
	private static final int ID_SHADOW = 1305141401;
	private static final int ID_IMAGE = ID_SHADOW+1;
	private static final int ID_NAME = ID_SHADOW+2;
	private static final int ID_REDPOINT = ID_SHADOW+3;
	private static final int ID_DOWNARROW = ID_SHADOW+4;

	public IMGalleryItem(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		this.setLayoutParams(new Gallery.LayoutParams(getIntForScalX(80),
				RelativeLayout.LayoutParams.FILL_PARENT));
		initShadow();
		initImage();
		initName();
		initDownArrow();
		initRedPoint();
	}
	

	private void initShadow(){
		RelativeLayout.LayoutParams shadowLP = new RelativeLayout.LayoutParams(
				getIntForScalX(83), getIntForScalX(36));
		shadowLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shadowLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

		shadow = new View(context);
		shadow.setBackgroundResource(R.drawable.shadow_top_gllery_im);
		shadow.setLayoutParams(shadowLP);
		shadow.setId(ID_SHADOW);
		this.addView(shadow);
	}
	
	private void initImage() {
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
				getIntForScalX(45), getIntForScalX(56));

		imageLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The icon has no vertical rule, so it sits at the top, 4 scaled units down, within the
		// area the 36-unit shadow covers.
		imageLP.topMargin = getIntForScalX(4);

		image = new ImageView(context);
		image.setId(ID_IMAGE);
		image.setBackgroundResource(R.drawable.servicer_consult_gallery_default_im);
		image.setLayoutParams(imageLP);

		this.addView(image);
	}
	
	private void initName() {
		RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameLP.addRule(RelativeLayout.BELOW, ID_IMAGE);
		nameLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative top margin pulls the name 4 scaled units up toward the icon's bottom edge.
		nameLP.topMargin = -getIntForScalX(4);
		name = new TextView(context);
		name.setText("咨询客服");
		// setTextSize takes scaled-pixel units, so the value is multiplied by scalX and divided by
		// density.
		name.setTextSize(15.0F*scalX/density);
		name.setTextColor(Color.WHITE);
		name.setGravity(Gravity.CENTER);
		name.setLayoutParams(nameLP);
		name.setId(ID_NAME);
		name.setSingleLine();
		
		this.addView(name);
		
	}


	private void initDownArrow() {
		RelativeLayout.LayoutParams downArrowLP = new RelativeLayout.LayoutParams(getIntForScalX(17), getIntForScalX(8));
		downArrowLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downArrowLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		downArrow = new View(context);
		downArrow.setBackgroundResource(R.drawable.arrow_down_gallery_im);
		downArrow.setLayoutParams(downArrowLP);
		downArrow.setId(ID_DOWNARROW);
		this.addView(downArrow);
	}
	
	private void initRedPoint() {
		RelativeLayout.LayoutParams redPointLP = new RelativeLayout.LayoutParams(getIntForScalX(10), getIntForScalX(10));
		redPointLP.addRule(RelativeLayout.ABOVE, ID_NAME);
		redPointLP.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
		redPointLP.leftMargin = getIntForScalX(2);
		redPointLP.bottomMargin = getIntForScalX(2);
		redPoint = new View(context);
		redPoint.setBackgroundResource(R.drawable.redpoint_gallery_im);
		redPoint.setLayoutParams(redPointLP);
		redPoint.setId(ID_REDPOINT);
		this.addView(redPoint);
	}
	
	public void setNameAndIcon(String inName,String iconPath){
		// An empty or null name leaves both the label and the icon unchanged, even when iconPath
		// is given. The icon is rebound only when iconPath is non-empty, as checked by the app's
		// TextUtils rather than Android's.
		if(!TextUtils.isEmpty(inName)){
			name.setText(inName);
			if(com.jaltenor.trade.assistor.util.TextUtils.isNotEmpty(iconPath)) DetailBinderFactory.bindIcon(image, iconPath);
		}
	}
	
	/**
	 * The selected state shows the shadow and the down arrow; onUnChoosed hides both with GONE, so
	 * they take no space.
	 */
	public void onChoosed(){
		downArrow.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.VISIBLE);
	}
	
	public void onUnChoosed(){
		downArrow.setVisibility(View.GONE);
		shadow.setVisibility(View.GONE);
	}
	
	public void showPoint(){
		redPoint.setVisibility(View.VISIBLE);
	}
	
	public void hidePoint(){
		redPoint.setVisibility(View.GONE);
	}

}
