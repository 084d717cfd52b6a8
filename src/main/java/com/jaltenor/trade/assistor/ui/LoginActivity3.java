/*
 * Shows two login pages, a password form and a phone form, in a ViewPager with two tab labels
 * above and a sliding cursor image under them. getMainViewInOnCreateMethod inflates the layout,
 * reads the push-login flag, then builds the pages and wires the tabs. A tab tap only moves the
 * pager. The pager's page-change listener then slides the cursor and recolours the labels, so taps
 * and swipes share mCurrIndex and the same highlight code. Back opens HomeActivity and finishes
 * this screen, first rerunning the push setup when the screen came from a push.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.PassWordLoginView;
import com.jaltenor.trade.assistor.ui.widget.PhoneLoginView;
import com.jaltenor.trade.assistor.util.BaiduUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity3 extends BaseActivity {
    private PassWordLoginView mPassWordLoginView;
    private PhoneLoginView mPhoneLoginView;
    private TextView mTabLogin3PwBar;
    private TextView mTabLogin3PhoneBar;
    private ViewPager mViewPageBody;
    /**
     * 选项卡下方的滑动光标
     */
    private ImageView mBarCursor;
    /**
     * 动画图片偏移量
     */
    private int mOffset = 0;
    /**
     * 当前选项卡页编号
     */
    private int mCurrIndex = 0;
    private int mBmpWidth;
    private List<View> mListViews;
    private ViewPageAdapter mViewAdapter;
    private View mView;

    private Context mContext;
    /**
     * 从百度推送生成的登陆,记录标志
     */
    private boolean mIsPushLogin;

    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = LoginActivity3.this;
        mView = View.inflate(getApplicationContext(), R.layout.login_activity3, null);
        // Defaults to false when the extra is absent; the flag is read again only in
        // onBackPressed.
        mIsPushLogin = getIntent().getBooleanExtra("KEY_BAIDU_PUSH_INTENT_LOGIN", false);
        // initView must run before setEvent, because setEvent attaches listeners to the tab labels
        // that initView looks up.
        initView();
        setEvent();
        return mView;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so the app-wide current activity follows whichever screen is in
        // front.
        JaltenorApp.get().setCurrentActivity(this);
        // The title bar's back button calls onBackPressed, so it behaves exactly like the hardware
        // back key.
        getNavigationBarWidget().setCustomStyle("登录账号", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度

        // A quarter of the screen width: half the width per tab, halved again; for example, 1080
        // px gives mOffset 270.
        mOffset = screenW / 2 / 2; // 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        // The matrix shifts the cursor image right by mOffset inside its own half-width view.
        mBarCursor.setImageMatrix(matrix);
    }

    private void initView() {
        mBarCursor = (ImageView) mView.findViewById(R.id.ivLogin3Cursor);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The cursor view spans one tab, half the screen, for example 540 of 1080 px.
        mBarCursor.getLayoutParams().width = screenW / 2;

        // Must run before the TabOnPageChangeListener is created below, because that listener's
        // field initialisers read mOffset once, when it is constructed.
        initImageView();
        mTabLogin3PwBar = ((TextView) mView.findViewById(R.id.TabLogin3PwBar));
        mTabLogin3PhoneBar = ((TextView) mView.findViewById(R.id.TabLogin3PhoneBar));
        mViewPageBody = ((ViewPager) mView.findViewById(R.id.vpLogin3));
        mPassWordLoginView = new PassWordLoginView(mContext);
        mPhoneLoginView = new PhoneLoginView(mContext);
        mListViews = new ArrayList<View>();
        // The order of adding fixes the page indices: 0 is the password page and 1 the phone page,
        // matching the tab indices given in setEvent.
        mListViews.add(mPassWordLoginView);
        mListViews.add(mPhoneLoginView);
        mViewAdapter = new ViewPageAdapter(mListViews);
        mViewPageBody.setAdapter(mViewAdapter);
        mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    private void setEvent() {
        // 留意时间交给了TextView
        //0 : 帐号登陆, 1: 手机快捷登陆
        mTabLogin3PwBar.setOnClickListener(new ScrollTabOnClickListener(0));
        mTabLogin3PhoneBar.setOnClickListener(new ScrollTabOnClickListener(1));
    }

    /**
     * Holds a fixed page index for one tab label. A click only changes the pager page; the
     * onPageSelected callback that follows does the animation and recolouring.
     */
    public class ScrollTabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public ScrollTabOnClickListener(int tabIndex) {
            this.index = tabIndex;
        }

        @Override
        public void onClick(View v) {
            mViewPageBody.setCurrentItem(index);
        }
    }

    /**
     * Slides the cursor and recolours the labels when the pager selects a page. Its step fields
     * are computed once at construction: one = 2 × mOffset + mBmpWidth, so a 1080 px screen with
     * mBmpWidth 0 gives 540, and two and three are 1080 and 1620.
     */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 动画图片偏移量
         */
        int one = mOffset * 2 + mBmpWidth;
        int two = one * 2;
        int three = one * 3;

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (mCurrIndex == 1) {
                        // Returning to page 0 slides the cursor from one step right back to x 0.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (mCurrIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (mCurrIndex == 0) {
                        // Coming from page 0, the slide starts at mOffset rather than 0 and ends
                        // one step right.
                        animation = new TranslateAnimation(mOffset, one, 0, 0);
                    } else if (mCurrIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            // Updated before tabAction so the next selection takes its start position from the
            // page just reached.
            mCurrIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // The slide lasts 300 ms.
            animation.setDuration(300);
            mBarCursor.startAnimation(animation);
            tabAction(mCurrIndex);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Both labels are first reset to the gray title colour and then only the selected one is
     * whitened, so exactly one label stands out.
     */
    private void tabAction(int index) {
        setVisibility();
        switch (index) {
            case 0:
                alipayAddwithDrawAction();
                break;
            case 1:
                bankAddwithAction();
                break;
            default:
                break;
        }
    }

    private void bankAddwithAction() {
        mTabLogin3PhoneBar.setTextColor(Color.WHITE);
    }

    private void alipayAddwithDrawAction() {
        mTabLogin3PwBar.setTextColor(Color.WHITE);
    }

    private void setVisibility() {
        int color;
        color = getResources().getColor(R.color.gray_titlebar);
        mTabLogin3PhoneBar.setTextColor(color);
        mTabLogin3PwBar.setTextColor(color);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(mContext, HomeActivity.class);
        // The push setup runs only when the screen was opened with the push-login extra set to
        // true.
        if (mIsPushLogin) {
            BaiduUtils.getInstance(mContext).initPushData();
        }
        startActivity(intent);
        // finish removes this screen, so back from HomeActivity does not return to the login form.
        finish();
    }
}
