/*
 * Shows either an add or a change flow for the pay password, chosen by the boolean intent extra
 * hasPayPwd. Without it, the whole content is a MemberPayPwdPhoneView built from the safeNum
 * extra. With it, a two-tab layout is inflated: a ViewPager holds an old-password page and a phone
 * page, tab labels jump to those pages, and a cursor image slides under the selected tab. Page
 * selection goes through TabOnPageChangeListener, which animates the cursor and recolours the
 * labels via tabAction. The cursor offset must be computed in initView before that listener is
 * constructed, because its fields are derived from mOffset at construction time.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.MemberPayPwdOldPwdView;
import com.jaltenor.trade.assistor.ui.widget.MemberPayPwdPhoneView;

import java.util.ArrayList;
import java.util.List;

public class MemberPayPwdModifyActivity extends BaseActivity{

	private View mView;
	private Context mContext;
	private TextView mTabMemberModifyOldPwBar;
	private boolean hasPayPwd;
	// 滚动条 cursor
	private ImageView mBarCursor;
	// 页 page 容器
	private ViewPager mViewPageBody;
	// 页 page 适配器
	private ViewPageAdapter mViewAdapter;
	// 页 page 列表
	private List<View> mListViews;
	private MemberPayPwdPhoneView mMemberPayPwdPhoneView;
	private MemberPayPwdOldPwdView mMemberPayPwdOldPwdView;
	private int mOffset = 0;// 动画图片偏移量
	private int mCurrIndex = 0;// 当前页卡编号
	private int mBmpWidth;// 动画图片宽度
	private TextView mTabMemberModifyPhoneBar;

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;//保存Context的引用
		// A missing extra counts as false and leads to the phone-verification-only flow.
		hasPayPwd=getIntent().getBooleanExtra("hasPayPwd", false);//获取传递过来的值
		if(!hasPayPwd){
			mMemberPayPwdPhoneView = new MemberPayPwdPhoneView(mContext,getIntent().getStringExtra("safeNum"));
			// Returns early, so initView and setEvent never run in this mode and the tab, pager
			// and cursor fields stay null.
			return mMemberPayPwdPhoneView;//调用手机验证部分
		}else{
		mView = View.inflate(getApplicationContext(),
				R.layout.member_paypwd_modify_activity, null);
		initView();
		setEvent();

		return mView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// hasPayPwd is already set by getMainViewInOnCreateMethod when onResume runs, so the title
		// matches the chosen flow.
		String title="";
		if(hasPayPwd){
			title="修改支付密码";
		}else{
			title="添加支付密码";
		}
		getNavigationBarWidget().setCustomStyle(title, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度（长）
		// The offset is a quarter of the screen width, e.g. a 1080 px screen gives 270. This
		// places the half-width cursor's start at that x.
		mOffset = screenW / 2 / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mBarCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initView() {
		mBarCursor = (ImageView) mView.findViewById(R.id.ivMemberModifyCursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度（长）
		LayoutParams params = mBarCursor.getLayoutParams();
		// The cursor is half the screen wide, one tab's width.
		params.width = screenW / 2;
		// Must run before TabOnPageChangeListener is created below, so its fields read the
		// computed mOffset rather than 0.
		initImageView();
		mTabMemberModifyOldPwBar = (TextView) mView
				.findViewById(R.id.TabMemberModifyOldPwBar);
		mTabMemberModifyPhoneBar = (TextView) mView
				.findViewById(R.id.TabMemberModifyPhoneBar);
		mViewPageBody = (ViewPager) mView.findViewById(R.id.vpMemberModifyWithDraw);
		mMemberPayPwdOldPwdView = new MemberPayPwdOldPwdView(mContext);
		mMemberPayPwdPhoneView = new MemberPayPwdPhoneView(mContext,getIntent().getStringExtra("safeNum"));
		mListViews = new ArrayList<View>();
		// The list order fixes the page indexes: 0 is the old-password page and 1 is the phone
		// page. The tab listeners in setEvent rely on the same indexes.
		mListViews.add(mMemberPayPwdOldPwdView);
		mListViews.add(mMemberPayPwdPhoneView);
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	private void setEvent() {
		mTabMemberModifyOldPwBar.setOnClickListener(new ScrollTabOnClickListener(
				0));
		mTabMemberModifyPhoneBar.setOnClickListener(new ScrollTabOnClickListener(
				1));
	}
	
	/**根据滚动结果高亮相应标签**/
	private void tabAction(int index){
		// Both labels are greyed first, then only the selected one is whitened; an index other
		// than 0 or 1 leaves both grey.
		setVisibility();
		if (index == 0) {
			alipayAddwithDrawAction();
		} else if (index == 1) {
			bankAddwithAction();
		} 
	}
	
	private void bankAddwithAction() {
		mTabMemberModifyPhoneBar.setTextColor(Color.WHITE);
	}

	private void alipayAddwithDrawAction() {
		mTabMemberModifyOldPwBar.setTextColor(Color.WHITE);
	}

	/**
	 * 初始化按钮状态
	 */
	private void setVisibility() {
		int mgrayColor = getResources().getColor(R.color.gray_titlebar);
		mTabMemberModifyPhoneBar.setTextColor(mgrayColor);
	    mTabMemberModifyOldPwBar.setTextColor(mgrayColor);
	}

	public class ScrollTabOnClickListener implements OnClickListener {

		private int index = 0;

		public ScrollTabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPageBody.setCurrentItem(index);
		}
	}

	// 左右滑动切换监听
	public class TabOnPageChangeListener implements OnPageChangeListener {
		/**
		 * mBmpWidth is never assigned in this class, so it stays 0. On a 1080 px screen one is
		 * 2*270+0 = 540, two is 1080 and three is 1620.
		 */
		int one = mOffset * 2 + mBmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡3 -> 页卡2 偏移量
		int three = one * 3;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (mCurrIndex == 1) {
					// TranslateAnimation takes from-x then to-x, so returning from page 1 slides
					// the cursor from 540 back to 0.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (mCurrIndex == 0) {
					// Going from page 0 to page 1 slides the cursor from mOffset (270) to one
					// (540).
					animation = new TranslateAnimation(mOffset, one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			default:
				break;
			}
			// Updated before tabAction so the highlight and the next transition both use the new
			// page.
			mCurrIndex = arg0;
			// The animation only moves the drawing, so fill-after keeps the cursor at the end
			// position instead of snapping back.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mBarCursor.startAnimation(animation);
			tabAction(mCurrIndex);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}

}
