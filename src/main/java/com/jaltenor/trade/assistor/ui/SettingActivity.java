/*
 * Builds the settings page and keeps each control in step with a stored preference. Building runs
 * once through init, initdata and setEvent. Push-notification on/off lives in the
 * FOLLOW_SYSTEM_NOTICE preference. Do-not-disturb lives in the push notify style stored through
 * BaiduUtils, with 0 meaning checked. The upgrade row compares the stored UPGRADE_CODE with the
 * running version code. Do-not-disturb and logout both call addBaiduCloudUser again with the
 * current uid and push ids. Back and the navigation bar action both open AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.constant.NoticeKey;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.LogoutConfirmLayout;
import com.jaltenor.trade.assistor.ui.widget.UpgradeDialog;
import com.jaltenor.trade.assistor.util.BaiduPushUtil;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.Utils;

/**
 * 设置
 * */
public class SettingActivity extends BaseActivity {
	// 设置页面
	private ImageView mInfoRemindOpenOrClose;// 消息提醒：开关
	private RelativeLayout mTimeLayout;// 时间区间设置
	private TextView mTimeAreaPrompt;// 时间区间设置:提示
	private ImageView mIvTopboxTime;//免打扰时间
	private RelativeLayout mUpgradeLayout;// 程序升级
	private TextView mUpgradePrompt;// 程序升级：提示
	private RelativeLayout mAboutLayout;// 关于月游
	private RelativeLayout mFeedback;// 意见反馈
	private Button mOutLogin; // 退出登录
	private View mView;// inflate出来的view
	private Context mContext;// 上下文
	private PreferenceUtil mUtil;
	/**
	 * Mirrors the FOLLOW_SYSTEM_NOTICE preference, which defaults to true; it also gates the
	 * do-not-disturb toggle.
	 */
	private boolean mNoticeFlag;
	/**
	 * True when the stored push notify style is 0, which the page shows as the checked
	 * do-not-disturb icon.
	 */
	private boolean mIsTime;

	/**
	 * The order matters: initdata and setEvent both use the views that init finds, and the
	 * inflated view is returned as the page content.
	 */
	@Override
	protected View getMainViewInOnCreateMethod() {
		// 初始化控件
		init();
		// 初始化数据
		initdata();
		// 设置监听
		setEvent();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	/** 初始化控件 */
	private void init() {
		mContext = this;
		mView = View.inflate(mContext, R.layout.setting_activity, null);
		mInfoRemindOpenOrClose = (ImageView) mView.findViewById(R.id.setting_linearlayout_topbox_Info_OpenOrClose);
		mTimeLayout = (RelativeLayout) mView.findViewById(R.id.setting_linearlayout_topbox_time);
		mTimeAreaPrompt = (TextView) mView.findViewById(R.id.Setting_Push_Notifications_TimeArea_Prompt_Id);
		mUpgradeLayout = (RelativeLayout) mView.findViewById(R.id.setting_linearlayout_bottombox_upgrade);
		mUpgradePrompt = (TextView) mView.findViewById(R.id.setting_linearlayout_bottombox_upgrade_prompt);
		mAboutLayout = (RelativeLayout) mView.findViewById(R.id.setting_linearlayout_bottombox_about);
		mFeedback = (RelativeLayout) mView.findViewById(R.id.setting_linearlayout_feedback);
		mOutLogin = (Button) mView.findViewById(R.id.setting_logout);
		mIvTopboxTime =  (ImageView)mView.findViewById(R.id.iv_setting_linearlayout_topbox_time);
		
	}

	/** 初始化数据 */
	private void initdata() {
		// The shared preference helper is kept in mUtil, so the listeners read and write the same
		// store.
		mUtil = PreferenceUtil.getInstance(mContext);
		mTimeAreaPrompt.setText(mUtil.getString("SILENCE_NOTICE_TIME", "今日23:00--次日8:00"));//默认情况下
		setModleNotice();
		// Style 0 maps to checked and any other value to unchecked, the same mapping the time
		// listener writes back.
		mIsTime = BaiduUtils.getInstance(mContext).getPushNotifyStyle("KEY_BAIDU_PUSH_NOTIFY_STYLE") == 0;
		mIvTopboxTime.setImageResource(mIsTime ? R.drawable.message_checked : R.drawable.message_unchecked);
		// With the default of -1 the prompt stays hidden; it shows only when a stored code is
		// newer, for example 12 against a running 11.
		int newCode = mUtil.getInt("UPGRADE_CODE", -1);
		if (newCode > JaltenorApp.get().getApiContext().getVersionCode()) {
			mUpgradePrompt.setVisibility(View.VISIBLE);
		}
	}

	/** 设置监听 */
	private void setEvent() {
		mInfoRemindOpenOrClose.setOnClickListener(mInfoRemindOpenOrCloseListener);
		mTimeLayout.setOnClickListener(mTimeLayoutListener);
		mUpgradeLayout.setOnClickListener(mUpgradeLayoutListener);
		mAboutLayout.setOnClickListener(mAboutLayoutListener);
		mOutLogin.setOnClickListener(mOutLonginestListener);
		mFeedback.setOnClickListener(mFeedbackListener);
		mInfoRemindOpenOrClose.setOnClickListener(mInfoRemindOpenOrCloseListener);
	}

	/** 消息提醒：开关 */
	OnClickListener mInfoRemindOpenOrCloseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each click flips the flag, swaps the icon and stops or resumes push work, then
			// persists the flag so setModleNotice restores the same state next time.
			if (mNoticeFlag) {
				mInfoRemindOpenOrClose.setBackgroundResource(R.drawable.remind_close_setting);
				mNoticeFlag = false;
				PushManager.stopWork(mContext);
			} else {
				mInfoRemindOpenOrClose.setBackgroundResource(R.drawable.remind_open_setting);
				mNoticeFlag = true;
				PushManager.resumeWork(mContext);
			}
			mUtil.saveBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), mNoticeFlag);
		}
	};

	/** 设置免打扰 */
	OnClickListener mTimeLayoutListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks do nothing while notifications are off; otherwise checked writes style 0 and
			// unchecked writes style 1.
			if (mNoticeFlag){
				mIsTime = !mIsTime;
				int notifyStyle=0;
				if (mIsTime){
					notifyStyle = 0;
					mIvTopboxTime.setImageResource(R.drawable.message_checked);
				}else{
					notifyStyle = 1;
					mIvTopboxTime.setImageResource(R.drawable.message_unchecked);
				}
				BaiduUtils.getInstance(mContext).setPushNotifyStyle("KEY_BAIDU_PUSH_NOTIFY_STYLE", notifyStyle);
				
				//修改消息免打扰  调接口
				new BaiduPushUtil(mContext).addBaiduCloudUser(String.valueOf(JaltenorApp.get().uid), JaltenorApp.baiduPush_userId, JaltenorApp.baiduPush_channelId, mContext.getPackageName());
			}
		}
	};


	/** 程序升级 */
	OnClickListener mUpgradeLayoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The callback reads UPGRADE_CODE again after saveUpgradeInfo runs, so it sees any
			// newly stored code rather than the value read in initdata.
			Utils.saveUpgradeInfo(new Runnable() {

				@Override
				public void run() {
					int newCode = PreferenceUtil.getInstance(mContext).getInt("UPGRADE_CODE", -1);
					if (newCode > JaltenorApp.get().getApiContext().getVersionCode()) {
						DialogHelper.showUpgradeDialog(new UpgradeDialog(mContext), mContext);
						System.gc();
					} else {
						// The up-to-date toast is posted with a 100 ms delay through the
						// application handler.
						JaltenorApp.get().getHandler().postDelayed(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}, 100);
					}
				}
			});
		}
	};

	/** 关于月游 */
	OnClickListener mAboutLayoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
		}
	};

	/** 退出登录 */
	OnClickListener mOutLonginestListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The confirm dialog is only shown here; the push user is re-registered right away,
			// whatever answer the dialog later gets.
			DialogHelper.showLogoutConfirmDialog(new LogoutConfirmLayout(mContext));
			BaiduPushUtil pushUtil = new BaiduPushUtil(mContext);
			pushUtil.addBaiduCloudUser(String.valueOf(JaltenorApp.get().uid), JaltenorApp.baiduPush_userId, JaltenorApp.baiduPush_channelId, mContext.getPackageName());
		}
	};

	/** 意见反馈 */
	OnClickListener mFeedbackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, FeedBackActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume marks this page as the app's current activity and resets the navigation bar
		// title and action.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("设置", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, AccountOverviewActivity.class);
				startActivity(intent);
			}

		});
	}
	
	/**
	 * Reads the notice flag, defaulting to true, and sets the matching on or off background.
	 */
	private void setModleNotice() {
		mNoticeFlag = mUtil.getBoolean(NoticeKey.FOLLOW_SYSTEM_NOTICE.name(), true);
		if (mNoticeFlag) {
			mInfoRemindOpenOrClose.setBackgroundResource(R.drawable.remind_open_setting);
		} else {
			mInfoRemindOpenOrClose.setBackgroundResource(R.drawable.remind_close_setting);
		}
	}

	/** 点击后退键 后退 */
	public void onBackPressed() {
		// super is never called, so the default back handling does not finish this page;
		// AccountOverviewActivity is opened instead.
		Intent intent = new Intent();
		intent.setClass(mContext, AccountOverviewActivity.class);
		startActivity(intent);
	}

	/** 仅在结果为RESULT_OK时交给父类处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_OK is dropped and never reaches the superclass.
		switch (resultCode) {
		case RESULT_OK:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
