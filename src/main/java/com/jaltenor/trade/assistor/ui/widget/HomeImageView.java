/*
 * A vertically centered layout holding one ImageView with a placeholder background and FIT_XY
 * scaling, which callers reach through getImageView to fill. The height is always
 * getIntForScalX(308). The width fills the parent unless UiUtils reports a screen larger than
 * 854x480, in which case it is getIntForScalX(480).
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.UiUtils;

public class HomeImageView extends MCLinearLayout {

    private ImageView image;
    
    public HomeImageView(Context context) {
        super(context);
        init();
    }
    
    public HomeImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        initImage();
    }
    
    private void initImage() {
        int ScalXW = ViewGroup.LayoutParams.FILL_PARENT;
        // On larger screens the width is fixed at the scaled 480 rather than filling the parent.
        if(UiUtils.isGreater854x480()) {
            ScalXW = getIntForScalX(480);
        }
        LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(ScalXW, getIntForScalX(308));
        image = new ImageView(context);
        image.setBackgroundResource(R.drawable.icon_null_game);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(imageLP);
        addView(image);
    }
    
    public ImageView getImageView() {
        return this.image;
    }

}
