/*
 * Builds a two-part dialog view for picking a daily time range with two seek bars, each counting
 * minutes of the day from 0 to 1439. Construction creates the title strip, then the bottom panel
 * with labels, bars, divider and buttons. It then loads the saved values through setData and only
 * then attaches the bar listeners. While a thumb moves, its label follows it; when the drag ends,
 * the listener relabels both ends as today (今日) or next day (次日), rebuilds the title, and switches
 * all three texts to an all-day label in the edge cases. Callers attach click handlers and read
 * back the two progress values and the title text.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

public class TimeAreaDialog extends MCLinearLayout{
    /**
     * Both bars use the same 0..1439 range, and their progress values are the state the getters
     * expose. The three TextViews hold the same state as display text and can be replaced by
     * all-day labels.
     */
    SeekBar startTimeBar;
    SeekBar endTimeBar;
    TextView startTime;
    TextView endTime;
    LinearLayout btnLayout;
    LinearLayout bottomLayout;
    TextView title;
    TextView confirm;
    TextView cancel;
    LinearLayout topLayout;

    LinearLayout.LayoutParams titleLP;
    LinearLayout.LayoutParams topLayoutLP;
    LinearLayout.LayoutParams btnLayoutLP;
    LinearLayout.LayoutParams bottomLayoutLP;
    LinearLayout.LayoutParams startTimeBarLP;
    LinearLayout.LayoutParams endTimeBarLP;
    LinearLayout.LayoutParams confirmLP;
    LinearLayout.LayoutParams cancelLP;
    LinearLayout.LayoutParams startTimeLP;
    LinearLayout.LayoutParams endTimeLP;

    public TimeAreaDialog(Context context) {
        super(context);

        init();
    }

    /**
     * Order matters here. initBottomLayout calls setData, which writes into title, so the top
     * strip must exist first. addlistener runs last, so the setProgress calls made during setup do
     * not reach the callbacks.
     */
    private void init(){
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.transparent);
        initTopLayout();
        initBottomLayout();
        addlistener();
    }

    // Progress is minutes since midnight; an end before the start falls on the next day.
    private void addlistener(){
        // Labels are updated live in onProgressChanged. The day markers and all-day cases are only
        // settled in onStopTrackingTouch, that is, after a touch drag ends.
        startTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Example: i = 1380 gives 1380/60 = 23 for the hour and 1380%60 = 0 for the
                // minute, which is passed through TextUtils.addZero. The label reads 今日23:
                // followed by that result.
                String time = i/60 + ":" + TextUtils.addZero(i%60);
                startTime.setText("今日" + time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            // The end label is rebuilt from the end bar's value. If end lies after the new start
            // it stays on the same day (今日); if it lies before, it rolls to the next day (次日).
            // When the values are equal, neither branch runs and the all-day check below sets the
            // text.
            if(endTimeBar.getProgress()>seekBar.getProgress()){
                String time = (endTimeBar.getProgress())/60 + ":" + TextUtils.addZero(endTimeBar.getProgress()%60);
                endTime.setText("今日" + time);
            }

            if(endTimeBar.getProgress()<seekBar.getProgress()){
                String time = (endTimeBar.getProgress())/60 + ":" + TextUtils.addZero(endTimeBar.getProgress()%60);
                endTime.setText("次日" + time);
            }
                // The title is joined from the two labels just written, so it must come after
                // them. The checks below can still overwrite all three texts.
                title.setText(startTime.getText()+"--"+endTime.getText());

                // Equal values, or start at the last minute 1439 with end at 0, leave no gap
                // between the ends. All three texts then become the all-day mute label 全天静音.
                if(endTimeBar.getProgress()==seekBar.getProgress()||(seekBar.getProgress()==1439&&(endTimeBar.getProgress()==0))){
                    endTime.setText("全天静音");
                    startTime.setText("全天静音");
                    title.setText("全天静音");
                }

                // Start 0 with end 1439 covers the whole day, so the all-day notice label 全天通知 is
                // shown instead. These values cannot also match the mute case above.
                if(seekBar.getProgress()==0&&(endTimeBar.getProgress()==1439)){
                    endTime.setText("全天通知");
                    startTime.setText("全天通知");
                    title.setText("全天通知");
                }

            }
        });

        endTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // While dragging, the end label is always marked 次日. The stop handler below
                // changes it to 今日 only when the end finishes after the start.
                String time = i/60 + ":" + TextUtils.addZero(i%60);
                endTime.setText("次日" + time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // End after start: both labels are same-day. The start label is rewritten as well,
                // because an earlier all-day case may have replaced its time text.
                if(startTimeBar.getProgress()<seekBar.getProgress()){
                    String time = (seekBar.getProgress())/60 + ":" + TextUtils.addZero(seekBar.getProgress()%60);
                    endTime.setText("今日" + time);

                   String time_start = (startTimeBar.getProgress())/60 + ":" + TextUtils.addZero(startTimeBar.getProgress()%60);
                    startTime.setText("今日" + time_start);

                }

                // End before start: only the start label is refreshed. The end keeps the 次日 text
                // that onProgressChanged wrote during the drag.
                if(startTimeBar.getProgress()>seekBar.getProgress()){
                    String time_start = (startTimeBar.getProgress())/60 + ":" + TextUtils.addZero(startTimeBar.getProgress()%60);
                    startTime.setText("今日" + time_start);

                }

                title.setText(startTime.getText()+"--"+endTime.getText());

                // These are the same all-day rules as the start bar's listener, with the bars'
                // roles swapped. For example, start 600 and end 600 would both read 10:00, but all
                // three texts show 全天静音.
                if(startTimeBar.getProgress()==seekBar.getProgress() || (startTimeBar.getProgress()==1439 && seekBar.getProgress()==0)){
                    endTime.setText("全天静音");
                    startTime.setText("全天静音");
                    title.setText("全天静音");
                }

                if(startTimeBar.getProgress()==0&&(seekBar.getProgress()==1439)){
                    endTime.setText("全天通知");
                    startTime.setText("全天通知");
                    title.setText("全天通知");
                }

            }
        });
    }

    private void initBottomLayout(){
        // Width 360 matches the top strip from initTopLayout, so the two parts line up as one
        // dialog.
        bottomLayoutLP = new LayoutParams(getIntForScalX(360), getIntForScalX(280));
        bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
        bottomLayout.setOrientation(VERTICAL);
        bottomLayout.setLayoutParams(bottomLayoutLP);
        addView(bottomLayout);

        // Children are added in this order, so the panel reads top to bottom: start label, start
        // bar, end label, end bar, divider, buttons. setData comes last because it writes into the
        // bars and labels created here.
        initStartTime();
        initStartTimeBar();
        initEndTime();
        initEndTimeBar();
        addLine(bottomLayout);
        initBtnLayout();
        setData();
    }

    private void initBtnLayout(){
        btnLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(70));
        btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setLayoutParams(btnLayoutLP);
        bottomLayout.addView(btnLayout);
        // Confirm is added before cancel, so it sits on the left in the horizontal row. Their
        // inner margins of 15 each leave a gap of twice that between them.
        initConfirm();
        initCancel();
    }

    private void addLine(ViewGroup vg) {
        // The height is a raw 1, not passed through getIntForScalX, so the divider stays one pixel
        // thick at any scale.
        LayoutParams lineLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLP.setMargins(getIntForScalX(20), getIntForScalX(20), getIntForScalX(20), 0);
        ImageView line = new ImageView(context);
        line.setImageResource(R.drawable.gray_login_layout);
        line.setLayoutParams(lineLP);
        vg.addView(line);
    }

    private void initCancel(){
        cancelLP = new LayoutParams(getIntForScalX(100), getIntForScalX(50));
        cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, 0);
        cancel = new TextView(context);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText("取消");
        cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
        // Text size uses the same 22 * scalX / density formula as the title and the confirm
        // button.
        cancel.setTextSize(22 * scalX / density);
        cancel.setTextColor(Color.BLACK);
        cancel.setLayoutParams(cancelLP);
        btnLayout.addView(cancel);
    }

    private void initConfirm(){
        confirmLP = new LayoutParams(getIntForScalX(100), getIntForScalX(50));
        confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), 0);
        confirm = new TextView(context);
        confirm.setGravity(Gravity.CENTER);
        confirm.setText("确认");
        confirm.setTextSize(22 * scalX / density);
        confirm.setTextColor(Color.WHITE);
        confirm.setBackgroundResource(R.drawable.select_btn_login_navigation);
        confirm.setLayoutParams(confirmLP);
        btnLayout.addView(confirm);
    }

    private void initEndTimeBar(){
        endTimeBarLP = new LayoutParams(LayoutParams.MATCH_PARENT,getIntForScalX(30));
        endTimeBarLP.setMargins(getIntForScalX(20),0,getIntForScalX(20),0);
        endTimeBar = new SeekBar(context);
        endTimeBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
        endTimeBar.setLayoutParams(endTimeBarLP);
        endTimeBar.setPadding(getIntForScalX(5),getIntForScalX(2),getIntForScalX(5),getIntForScalX(2));
        endTimeBar.setThumb(getResources().getDrawable(R.drawable.thumb));
        // setMax must come before setProgress, because SeekBar clamps progress to the current max,
        // which is 100 by default. Without it, 480 would be cut to 100. The initial 480 is 8:00,
        // matching the 次日8:00 label.
        endTimeBar.setMax(1439);
        endTimeBar.setProgress(480);
        endTimeBar.setThumbOffset(getIntForScalX(5));
        bottomLayout.addView(endTimeBar);
    }

    private void initEndTime(){
        endTimeLP = new LayoutParams(LayoutParams.MATCH_PARENT,getIntForScalX(40));
        endTimeLP.setMargins(getIntForScalX(10),getIntForScalX(20),0,0);
        endTime = new TextView(context);
        endTime.setTextColor(Color.BLACK);
        endTime.setText("次日8:00");
        endTime.setGravity(Gravity.CENTER_VERTICAL);
        endTime.setLayoutParams(endTimeLP);
        bottomLayout.addView(endTime);
    }

    private void initStartTime(){
        startTimeLP = new LayoutParams(LayoutParams.MATCH_PARENT,getIntForScalX(40));
        startTimeLP.setMargins(getIntForScalX(10),getIntForScalX(10),0,0);
        startTime = new TextView(context);
        startTime.setTextColor(Color.BLACK);
        startTime.setText("今日23:00");
        startTime.setGravity(Gravity.CENTER_VERTICAL);
        startTime.setLayoutParams(startTimeLP);
        bottomLayout.addView(startTime);
    }

    private void initStartTimeBar(){
        startTimeBarLP = new LayoutParams(LayoutParams.MATCH_PARENT,getIntForScalX(30));
        startTimeBarLP.setMargins(getIntForScalX(20),0,getIntForScalX(20),0);
        startTimeBar = new SeekBar(context);
        startTimeBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
        startTimeBar.setLayoutParams(startTimeBarLP);
        startTimeBar.setPadding(getIntForScalX(5),getIntForScalX(2),getIntForScalX(5),getIntForScalX(2));
        startTimeBar.setThumb(getResources().getDrawable(R.drawable.thumb));
        startTimeBar.setThumbOffset(getIntForScalX(5));
        startTimeBar.setMax(1439);
        // 1380 is 23:00, matching the 今日23:00 label. setData replaces both initial bar values with
        // the saved ones.
        startTimeBar.setProgress(1380);
        bottomLayout.addView(startTimeBar);
    }

    private void initTopLayout(){
        topLayoutLP = new LayoutParams(getIntForScalX(360), getIntForScalX(60));
        topLayout = new LinearLayout(context);
        topLayout.setBackgroundResource(R.drawable.bg_dialog_top);
        topLayout.setLayoutParams(topLayoutLP);
        topLayout.setGravity(Gravity.CENTER);
        addView(topLayout);
        initTitle();
    }

    private void initTitle(){
        titleLP = new LayoutParams(LayoutParams.MATCH_PARENT, getIntForScalX(40));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(22 * scalX / density);
        // This default text matches the bars' initial values, but setData overwrites it with the
        // stored title during construction.
        title.setText("今日23:00--次日8:00");
        title.setLayoutParams(titleLP);
        topLayout.addView(title);
    }

    public void setConfirm(OnClickListener lis){
        confirm.setOnClickListener(lis);
    }

    public void setCancel(OnClickListener lis){
        cancel.setOnClickListener(lis);
    }

    /**
     * Returns raw minutes from 0 to 1439. Whether the end falls on the next day follows only from
     * comparing it with getStartProgress.
     */
    public int getStartProgress(){
        return startTimeBar.getProgress();
    }

    public int getEndProgress(){
        return endTimeBar.getProgress();
    }

    /**
     * Can return one of the all-day labels rather than a start--end range.
     */
    public String getTitleText(){
        return title.getText().toString();
    }

    /**
     * Reads the saved start and end minutes (defaults 1380 and 480) and the saved title. The title
     * is shown as stored, not rebuilt from the two values.
     */
    public void setData(){
        PreferenceUtil pu = PreferenceUtil.getInstance(context);
        int start = pu.getInt("SILINCE_STARTTIME",1380);
        int end = pu.getInt("SILINCE_ENDTIME",480);
        String time = pu.getString("SILENCE_NOTICE_TIME","今日23：00--次日8:00");

        startTimeBar.setProgress(start);
        endTimeBar.setProgress(end);
        title.setText(time);

        // The classification matches the listeners. For example, start 1380 and end 480 takes the
        // start>end branch, giving a 今日 hour of 23 and a 次日 hour of 8. The labels are set directly
        // because the listeners are not yet attached when construction calls this.
        if(start==0&&end==1439){
            startTime.setText("全天通知");
            endTime.setText("全天通知");
        }else if(start==end||(start==1439&&end==0)){
            startTime.setText("全天静音");
            endTime.setText("全天静音");
        }else if(start>end){
            startTime.setText("今日"+start/60+":"+TextUtils.addZero(start%60));
            endTime.setText("次日"+end/60+":"+TextUtils.addZero(end%60));
        }else{
            startTime.setText("今日"+start/60+":"+TextUtils.addZero(start%60));
            endTime.setText("今日"+end/60+":"+TextUtils.addZero(end%60));
        }


    }

}
