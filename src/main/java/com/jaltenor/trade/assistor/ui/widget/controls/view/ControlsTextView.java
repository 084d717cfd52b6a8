/*
 * Shows read-only HTML text: the model's value goes through TextUtils.ToDBC and Html.fromHtml into
 * a TextView inside a full-width LinearLayout. getValue always returns null, so this control
 * contributes no data. recycle clears the layout so that it can be filled again.
 */
package com.jaltenor.trade.assistor.ui.widget.controls.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.ZoomUtil;

public class ControlsTextView extends ControlsBaseView {
    private LinearLayout mLayout;
    private TextView mTextView;

    public ControlsTextView(Context context) {
        super(context);
        mLayout = new LinearLayout(mContext); 
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins of 15 and a top margin of 10, scaled through ZoomUtil; there is no bottom
        // margin.
        l.setMargins(ZoomUtil.getIntForScalX(15), ZoomUtil.getIntForScalX(10), ZoomUtil.getIntForScalX(15), 0);
        mLayout.setLayoutParams(l);
    }

    @Override
    public void createViewFromModel(ModelViewItemTo model) {
        super.createViewFromModel(model);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l.setMargins(ZoomUtil.getIntForScalX(5), 
                ZoomUtil.getIntForScalX(5), 
                ZoomUtil.getIntForScalX(5), 
                ZoomUtil.getIntForScalX(5));
        l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Each call adds a new TextView to mLayout; recycle removes them.
        mTextView = new TextView(mContext); 
        mTextView.setBackgroundResource(R.drawable.transparent);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        // An empty or missing value leaves the TextView blank.
        if (TextUtils.isNotEmpty(model.value)) {
            Spanned fh = Html.fromHtml(TextUtils.ToDBC(model.value));
            mTextView.setText(fh);
        }
        mTextView.setLayoutParams(l);
        mLayout.addView(mTextView);
    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
        // Sets plain text, not HTML. createViewFromModel must have run first, since mTextView is
        // created there.
        mTextView.setText(value);
    }

    @Override
    public boolean checkCorrect() {
        return super.checkCorrect();
    }

    @Override
    public void recycle() {
        mLayout.removeAllViews();
    }

}
