/*
 * Shows a countdown prompt for an order that is waiting on buyer confirmation. At construction,
 * initData parses the order's completeDate and adds a number of hours set by the seller's grade to
 * get a deadline. It then either starts a one-second TimeCount or hides the prompt. Each tick
 * calls surplusDate, which splits the remaining milliseconds into hour, minute and second fields
 * and renders them as colored HTML in mPrompt. mDeadline and mTime are shared between construction
 * and the window callbacks, which cancel the timer on detach and rebuild it on reattach.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class InspectionView extends LinearLayout{

	private Context mContext;
	private View mView;
	private TextView mPrompt;
	private Object mObject;
	/**
	 * Running countdown, or null when none was started or after onDetachedFromWindow cancelled it.
	 */
	private TimeCount mTime;
	/**
	 * Absolute deadline in epoch milliseconds; it stays 0 when no countdown was started, and
	 * onAttachedToWindow uses that to skip restarting.
	 */
	private long mDeadline;
	
	public InspectionView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * object is cast to OrderTO in initData, so it must be an OrderTO or null; null hides the
	 * prompt.
	 */
	public InspectionView(Context context,Object object) {
		super(context);
		mObject = object;
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		mView = View.inflate(mContext, R.layout.order_inspection_view, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		addView(mView);
		// initView must run before initData, because initData writes to mPrompt.
		initView();
		initData();
	}
	
	
	
	private void initView(){
		mPrompt = (TextView)mView.findViewById(R.id.order_insoection_prompt);
	}
	
	private void initData(){
		if(mObject != null){
			OrderTO orderTo = (OrderTO)mObject;
			
			if(TextUtils.isNotEmpty(orderTo.completeDate)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dExpireDate;
                long completeDate = 0;
				// If parsing fails, completeDate stays 0, so the deadline falls a few hours after
				// the epoch, surplusDate is negative and the prompt is hidden.
				try {
					dExpireDate = sdf.parse(orderTo.completeDate);
					completeDate = dExpireDate.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
                
                // hours the buyer has to confirm, depending on the seller's grade
                int Multiple = 24;
                // Grades 1 to 4 map to 24, 18, 12 and 6 hours; any other grade keeps the default
                // of 24.
                switch(orderTo.sellerGrade){
                case 1:
                	Multiple = 24;
                	break;
                case 2:
                	Multiple = 18;
                	break;
                case 3:
                	Multiple = 12;
                	break;
                case 4:
                	Multiple = 6;
                	break;
                }
                
                // Example: grade 3 gives 3,600,000 × 12 = 43,200,000 ms, so the deadline is twelve
                // hours after completeDate; even 24 hours (86,400,000) fits in int before the long
                // is added.
                Long salerCredit = (3600 * 1000) * Multiple + completeDate;
                
                Long currentDate = System.currentTimeMillis();
                
                Long surplusDate = salerCredit - currentDate;
                
                if(surplusDate > 0){
                	// The timer is kept so it can be cancelled when the view is detached.
                	mDeadline = salerCredit;
                	mTime = new TimeCount(surplusDate, 1000);
                    mTime.start();
                }else{
                	mPrompt.setVisibility(View.GONE);
                }
			}else{
				mPrompt.setVisibility(View.GONE);
			}
		}else{
			mPrompt.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On the first attach after construction mTime is still set, so this only rebuilds a timer
		// cancelled on detach; the time left is recomputed from the clock, not from the last tick.
		if(mDeadline > 0 && mTime == null){
			long left = mDeadline - System.currentTimeMillis();
			if(left > 0){
				mTime = new TimeCount(left, 1000);
				mTime.start();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops ticks that would keep writing to a detached view, and nulling mTime
		// lets onAttachedToWindow start a new one.
		if(mTime != null){
			mTime.cancel();
			mTime = null;
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * Forwards each tick's remaining time to surplusDate; onFinish does nothing, so the last text
	 * shown stays when the timer ends.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount( long millisInFuture, long countDownInterval){
			  super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			surplusDate(millisUntilFinished);
		}
		  
	};
	/**
	 * Example: 3,723,000 ms gives 0 days, 1 hour, 2 minutes and 3 seconds, shown as 01, 02 and 03.
	 * Minutes and seconds are always padded to two digits, hours only from 1 to 9, so zero hours
	 * shows as a single 0. Whole days are subtracted but not displayed.
	 */
	private void surplusDate(long millisUntilFinished){
		
		String prompt = "买家确认交易中，";
		String surplusDate = "";
		
		// A non-positive time hides the prompt and clears the prefix, leaving only the colored
		// status text.
		if(millisUntilFinished <= 0){
			surplusDate = "资金已到账";
			prompt = "";
			mPrompt.setVisibility(View.GONE);
		}else{
			mPrompt.setVisibility(View.VISIBLE);
			long days = millisUntilFinished / (1000 * 60 * 60 * 24);
			long daysL = millisUntilFinished / (1000 * 60 * 60 * 24);
			String dDays = daysL + "";
			
			long hours = (millisUntilFinished - daysL * (1000 * 60 * 60 * 24))/ (1000 * 60 * 60);
			String dHours = hours + "";
			if(hours < 10 && hours > 0){
				dHours = "0" + hours;
			}
			long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000* 60);
			String dMinutes = minutes + "";
			if(minutes < 10){
				dMinutes = "0" + minutes;
			}
			long seconds = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes*(1000*60))/ 1000;
			String dSeconds = seconds + "";
			if(seconds < 10){
				dSeconds = "0" + seconds;
			}
			
			surplusDate = "资金会在" + dHours +"时"+ dMinutes + "分" + dSeconds + "秒内到账";;
		}
		
		// Html.fromHtml renders the font tag, so only the time part is colored and the prefix
		// stays plain.
		String stylePrice = "<font color=\"#fb7d67\">" + surplusDate + "</font>";
        final String contentStr = prompt + stylePrice;
        mPrompt.setText(Html.fromHtml(contentStr));
	}
	
}
