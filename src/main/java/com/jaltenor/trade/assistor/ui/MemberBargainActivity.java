/*
 * Shows the member's bargain records as two pages, buy requests and sale offers, in a ViewPager
 * with two tab titles and a sliding cursor. initView inflates the layout, sizes the cursor to half
 * the screen and builds both pages. It then attaches the page-change listener and moves to the
 * page given by the intent's "flag" extra. setEvent makes each title switch pages. Taps and swipes
 * both end in the listener, which animates the cursor, colours the titles and keeps mCurrIndex.
 * Back opens HomeActivity without finishing this screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.MemberBargainBuyView;
import com.jaltenor.trade.assistor.ui.widget.MemberBargainSaleView;

import java.util.ArrayList;
import java.util.List;

public class MemberBargainActivity extends BaseActivity {
    private LinearLayout mMemberBargainBuyView;
    private LinearLayout mMemberBargainSaleView;
    private TextView mMemberBargainBuyTitle;
    private TextView mMemberBargainSaleTitle;
    private ImageView mBarCursor;
    private List<View> mListViews;
    private ViewPageAdapter mViewAdapter;
    private ViewPager mViewPageBody;
    private int mBmpWidth;
    /**
     * 动画图片偏移量
     */
    private int mOffset = 0;
    /**
     * 当前选项卡页编号
     */
    private int mCurrIndex = 0;
    private View mView;

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        initView();
        setEvent();
        return mView;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    /**
     * @Description: 滑动条动画图片缩放匹配
     */
    private void initImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // A quarter of the screen width; for example, a 720 px screen gives mOffset 180.
        mOffset = screenW / 2 / 2; // 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        // Shifts the cursor image right by mOffset inside its half-width view.
        mBarCursor.setImageMatrix(matrix);
    }

    private void initView() {
        mView = View.inflate(getApplicationContext(), R.layout.my_memberbargain_activity, null);
        mBarCursor = (ImageView) mView.findViewById(R.id.my_memberbargain_cursor);
        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The cursor is one tab wide, half the screen, for example 360 of 720 px.
        mBarCursor.getLayoutParams().width = screenW / 2;

        // 注意推荐使用使用 mView.findViewById(R.id).. 不要用 findViewById(R.id).. 虽然一些情况也能正确使用
        initImageView();
        mMemberBargainBuyTitle = (TextView) mView.findViewById(R.id.my_memberbargain_buy_commodity);
        mMemberBargainSaleTitle = (TextView) mView.findViewById(R.id.my_memberbargain_sale_commodity);
        mViewPageBody = (ViewPager) mView.findViewById(R.id.my_memberbargain_view_pager);
        mMemberBargainBuyView = new MemberBargainBuyView(this);
        mMemberBargainSaleView = new MemberBargainSaleView(this);
        mListViews = new ArrayList<View>();
        // The order of adding sets page index 0 to buy and 1 to sale, the same indices used by the
        // title clicks.
        mListViews.add(mMemberBargainBuyView);
        mListViews.add(mMemberBargainSaleView);
        mViewAdapter = new ViewPageAdapter(mListViews);
        mViewPageBody.setAdapter(mViewAdapter);
        mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
        //如果有默认参数,做默认界面..
        int flag = getIntent().getIntExtra("flag", 0);
        mViewPageBody.setCurrentItem(flag);
    }

    /**
     * @Description: 选项卡Click事件
     */
    private void setEvent() {
        // 留意时间交给了TextView
        //0: 求购, 1: 出售
        mMemberBargainBuyTitle.setOnClickListener(new ScrollTabOnClickListener(0));
        mMemberBargainSaleTitle.setOnClickListener(new ScrollTabOnClickListener(1));
    }

    /**
     * Moves the cursor between two fixed x positions kept in offset by page index, so a move in
     * either direction is two array lookups. offset is filled once at construction, for example
     * {0, 360} on a 720 px screen with mBmpWidth 0.
     */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 动画图片偏移量
         */
        int one = mOffset * 2 + mBmpWidth;
        int[] offset = {0, one};

        @Override
        public void onPageSelected(int position) {
            // The start x comes from the page being left and the end x from the new page, for
            // example 0 to 360 when moving from buy to sale.
            Animation animation = new TranslateAnimation(offset[mCurrIndex], offset[position], 0, 0);
            // Updated after its old value has been read as the start point, and before tabAction
            // uses it.
            mCurrIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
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
     * Both titles are first reset to gray, then only the selected one is whitened.
     */
    private void tabAction(int index) {
        setVisibility();
        switch (index) {
            case 0:
                memberBargainBuyAction();
                break;
            case 1:
                memberBargainSaleAction();
                break;
            default:
                break;
        }
    }

    private void memberBargainBuyAction() {
        mMemberBargainBuyTitle.setTextColor(Color.WHITE);
    }

    private void memberBargainSaleAction() {
        mMemberBargainSaleTitle.setTextColor(Color.WHITE);
    }

    private void setVisibility() {
        int color;
        color = getResources().getColor(R.color.gray_titlebar);
        mMemberBargainBuyTitle.setTextColor(color);
        mMemberBargainSaleTitle.setTextColor(color);
    }

    /**
     * @Description: 0: 求购, 1: 出售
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

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so the app-wide current activity follows the screen in front.
        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("我的议价", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(MemberBargainActivity.this, HomeActivity.class);
        // Unlike the login screen, this screen is not finished here, so it stays below
        // HomeActivity.
        startActivity(intent);
    }
}
