/*
 * Builds a fixed-size dialog view with a title strip, a notice text, a divider and two stacked
 * full-width buttons. All views are created in the constructor, the top strip before the bottom
 * panel. The public setters then replace the notice and confirm texts with a caller-supplied name
 * and attach click handlers.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class UninstallDialogLayout extends MCLinearLayout{
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    TextView title;
    TextView notice;
    TextView confirm;
    TextView cancel;
    LinearLayout btnLayout;

    LayoutParams topLayoutLP;
    LayoutParams bottomLayoutLP;
    LayoutParams titleLP;
    LayoutParams noticeLP;
    LayoutParams confirmLP;
    LayoutParams cancelLP;
    LayoutParams btnLayoutLP;

    public UninstallDialogLayout(Context context) {
        super(context);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.transparent);
        initTopLayout();
        initBottomLayout();
    }

    private void initTopLayout(){
        // Width 380 matches the bottom panel, so both parts line up as one dialog.
        topLayoutLP = new LayoutParams(getIntForScalX(380), getIntForScalX(60));
        topLayout = new LinearLayout(context);
        topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
        topLayout.setLayoutParams(topLayoutLP);
        topLayout.setGravity(Gravity.CENTER);
        addView(topLayout);
        initTitle();
    }

    private void initTitle(){
        titleLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(40));
        titleLP.setMargins(0, 0, 0, 0);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(26 * scalX / density);
        title.setText("注意");
        title.setLayoutParams(titleLP);
        topLayout.addView(title);
    }

    private void initBottomLayout(){
        // Height 320 has to hold the 150-high notice, the divider and the 130-high button column,
        // plus their margins.
        bottomLayoutLP = new LayoutParams(getIntForScalX(380), getIntForScalX(320));
        bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
        bottomLayout.setOrientation(VERTICAL);
        bottomLayout.setLayoutParams(bottomLayoutLP);
        addView(bottomLayout);
        // The divider goes between the notice and the buttons because views are added to the
        // vertical panel in call order.
        initWebView();
        addLine(bottomLayout);
        initBtnLayout();
    }

    private void initWebView(){
        noticeLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(150));
        noticeLP.setMargins(getIntForScalX(10), getIntForScalX(10), getIntForScalX(10), 0);
        notice = new TextView(context);
        notice.setTextColor(Color.BLACK);
        notice.setGravity(Gravity.CENTER_VERTICAL);
        notice.setTextSize(22 * scalX / density);
        // This default text is replaced whenever setWebContent is called.
        notice.setText("手机交易助手检测到您手机中还存在旧版魔游游客户端，为了您更流畅客户端新版本，请您卸载掉之前的版本再试");
        notice.setLayoutParams(noticeLP);
        bottomLayout.addView(notice);
    }

    private void initBtnLayout(){
        btnLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(130));
        btnLayout = new LinearLayout(context);
        // Vertical orientation stacks the two buttons, unlike the side-by-side row in
        // TimeAreaDialog.
        btnLayout.setOrientation(VERTICAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setLayoutParams(btnLayoutLP);
        bottomLayout.addView(btnLayout);
        initConfirm();
        initCancel();
    }

    private void addLine(ViewGroup vg) {
        LayoutParams lineLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLP.setMargins(getIntForScalX(20), getIntForScalX(20), getIntForScalX(20), 0);
        ImageView line = new ImageView(context);
        line.setImageResource(R.drawable.gray_login_layout);
        line.setLayoutParams(lineLP);
        vg.addView(line);
    }

    private void initConfirm(){
        confirmLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(50));
        // Confirm has a bottom margin of 10 and cancel has a top margin of 0, so the stacked
        // buttons are 10 apart.
        confirmLP.setMargins(getIntForScalX(25), getIntForScalX(10), getIntForScalX(25), getIntForScalX(10));
        confirm = new TextView(context);
        confirm.setGravity(Gravity.CENTER);
        confirm.setText("点击卸载旧版本客户端");
        confirm.setTextSize(24 * scalX / density);
        confirm.setTextColor(Color.WHITE);
        confirm.setBackgroundResource(R.drawable.select_btn_login);
        confirm.setLayoutParams(confirmLP);
        btnLayout.addView(confirm);
    }

    private void initCancel(){
        cancelLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(50));
        cancelLP.setMargins(getIntForScalX(25), 0, getIntForScalX(25), getIntForScalX(10));
        cancel = new TextView(context);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText("暂不卸载");
        cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
        cancel.setTextSize(24 * scalX / density);
        // The colour comes from a resource rather than a Color constant like the other texts.
        cancel.setTextColor(context.getResources().getColor(R.color.gray));
        cancel.setLayoutParams(cancelLP);
        btnLayout.addView(cancel);
    }

    public void setWebContent(String s){
        // The name is placed inside a fixed sentence. A null s would appear as the text null,
        // because of Java string concatenation.
        notice.setText("检测您安装了"+s+"，您可以卸载它来节省手机内存。\n卸载后您仍可以使用交易助手的全部功能");
    }

    public void seConfirmContent(String s){
        // Replaces the default confirm text set in initConfirm. For example, s = X gives 立即卸载X.
        confirm.setText("立即卸载"+s);
    }

    /**
     * Like setCancel, this goes through View.setOnClickListener, so each call replaces the
     * previous handler.
     */
    public void setConfirm(OnClickListener lis){
        confirm.setOnClickListener(lis);
    }
    public void setCancel(OnClickListener lis){
        cancel.setOnClickListener(lis);
    }
}
