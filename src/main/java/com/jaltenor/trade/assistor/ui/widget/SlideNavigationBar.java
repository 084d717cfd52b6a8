/*
 * Bottom navigation bar that inflates a layout of five image buttons, maps each button id to an
 * activity class, and starts that activity when its button is clicked. init runs in a fixed order:
 * inflate and look up the buttons, attach badges to the chat and message buttons, add the inflated
 * view, fill the id-to-class map, then give every button one shared click listener. Each click
 * passes a login check before reaching the private startActivity helper. That helper casts the
 * hosting Context to Activity, so the bar must be placed in an Activity.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MessageListActivity;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.ui.SettingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：底部导航菜单栏
 */
public class SlideNavigationBar extends LinearLayout {

	protected LinearLayout mChildLayout;
	private Context mContext;

	/**
	 * Public badges attached to the chat and message buttons in init; callers reach them directly
	 * to change what they show.
	 */
	public BadgeView mIMBadge;
	public BadgeView mMessageBadge;

	private View mParentView;
	private ImageButton mHomeBt;// 首页 对应规定的ID：R.id.bottom_navigation_bar_home

	private ImageButton mIMBt;// 聊天列表 对应规定的ID: R.id.bottom_navigation_bar_im

	private ImageButton mMessageBt;// 消息列表 对应规定的ID：R.id.bottom_navigation_bar_message

	private ImageButton mMemberBt;// 购买了或者卖出的商品 对应规定的ID: R.id.bottom_navigation_bar_buyed

	private ImageButton mAccountBt;// 个人中心 对应规定的ID：R.id.bottom_navigation_bar_account

	protected Intent mFromIntent;
	/**
	 * One Intent is reused for every navigation; startActivity only resets its target class, so
	 * flags and extras added by earlier clicks stay on it.
	 */
	protected Intent mTargetIntent = new Intent();

	public SlideNavigationBar(Context context) {
		super(context);
		init(context);
	}

	public SlideNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		mContext = context;

		// The map has to exist before setData fills it. The field's null initializer has already
		// run by the time the constructor calls init, so this assignment is the one that remains.
		mClassesMap = new HashMap<Integer, Class<? extends Activity>>();

		mParentView = View.inflate(mContext.getApplicationContext(), R.layout.slide_navigation_bar, null);

		mChildLayout = (LinearLayout) mParentView.findViewById(R.id.column_title_layout);
		mHomeBt = (ImageButton) mChildLayout.findViewById(R.id.bottom_navigation_bar_home);
		mIMBt = (ImageButton) mChildLayout.findViewById(R.id.bottom_navigation_bar_im);
		mMessageBt = (ImageButton) mChildLayout.findViewById(R.id.bottom_navigation_bar_message);
		mMemberBt = (ImageButton) mChildLayout.findViewById(R.id.bottom_navigation_bar_buyed);
		mAccountBt = (ImageButton) mChildLayout.findViewById(R.id.bottom_navigation_bar_account);
		mIMBadge = new BadgeView(context, mIMBt);
		mMessageBadge = new BadgeView(context, mMessageBt);

		this.addView(mParentView);

		// The map is filled before the listeners are attached, so a click can resolve the class
		// for its button id.
		setData();
		setEvent();
	}

	private Map<Integer, Class<? extends Activity>> mClassesMap = null;

	private void setEvent() {
		mHomeBt.setOnClickListener(onClickListener);
		mIMBt.setOnClickListener(onClickListener);
		mMessageBt.setOnClickListener(onClickListener);
		mMemberBt.setOnClickListener(onClickListener);
		mAccountBt.setOnClickListener(onClickListener);
	}

	// 按钮绑定点击事件
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			/**
			 * 未登录时点击首页以外的按钮，先跳转到登录页，并带上目标界面
			 * 判断是否当前就在首页，如果用户就在首页点击的首页，那就没有必要再跳转了
			 */
			if (!JaltenorApp.isLogin && R.id.bottom_navigation_bar_home != v.getId()) {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				// The class mapped to the clicked button is passed along, and the login screen
				// receives its canonical name under KEY_INTENT_WHICH_ACTIVITY.
				startActivity(LoginActivity3.class, mClassesMap.get(v.getId()));
				return;
			} else if (!((R.id.bottom_navigation_bar_home == v.getId()) && JaltenorApp.get().mCurrentActivityClassName.equals(HomeActivity.class.getCanonicalName()))) {
				startActivity(mClassesMap.get(v.getId()), null);
			}
		}
	};

	protected void setData() {
		final int[] ids = getItemIds();
		for (int i = 0, len = ids.length; i < len; i++) {
			// Ids and classes are paired by index and the loop stops at the id count, so with five
			// ids the sixth class from getClasses is never mapped. Subclasses that override either
			// array must keep both in the same order.
			mClassesMap.put(ids[i], getClasses()[i]);
		}
	}

	/**
	 * 这里需要与getItemIds做匹配，对应界面上的按钮的点击事件的响应，HomeActivity, IMActivity,
	 * MessageListActivity, MyGoodsActivity, AccountOverviewActivity, SettingActivity
	 */
	protected Class<? extends Activity>[] getClasses() {
		final Class<? extends Activity>[] classes = new Class[] {
				HomeActivity.class, IMActivity.class, MessageListActivity.class,
				MyGoodsActivity.class, AccountOverviewActivity.class,
				SettingActivity.class };
		return classes;
	}

	/**
	 * 这里需要与getClasses做匹配，对应界面上的按钮：首页、聊天列表、消息列表、
	 * 商品、个人中心
	 */
	protected int[] getItemIds() {
		final int[] ids = new int[] { R.id.bottom_navigation_bar_home, R.id.bottom_navigation_bar_im,
				R.id.bottom_navigation_bar_message, R.id.bottom_navigation_bar_buyed,
				R.id.bottom_navigation_bar_account };
		return ids;
	}

	/*
	 * 跳转到指定界面，不使用切换动画；不在首页时关闭当前界面
	 */
	private void startActivity(Class<?> cls, Class<?> activity) {
		mTargetIntent.setClass(mContext, cls);
		// CLEAR_TOP makes an existing instance of the target come forward and closes the
		// activities above it, rather than stacking a new copy.
		mTargetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (activity != null) {
			mTargetIntent.putExtra("KEY_INTENT_WHICH_ACTIVITY", activity.getCanonicalName());
		}
		// Started from the hosting Context, which must be an Activity for the casts that follow;
		// the zero enter and exit animations switch screens with no transition.
		mContext.startActivity(mTargetIntent);
		((Activity) mContext).overridePendingTransition(0, 0);
		// The current screen is finished unless it is HomeActivity, so Home stays underneath while
		// other screens replace one another.
		if (!JaltenorApp.get().mCurrentActivityClassName.equals(HomeActivity.class.getCanonicalName()))
			((Activity) mContext).finish();
	}
}
