/*
 * Shows two pages, a buy list and a sale list, in a ViewPager under two title tabs and a sliding
 * cursor bar. initView sizes the cursor from the screen width and builds the pages before it
 * attaches the page listener. Tapping a title changes the page; each page change animates the
 * cursor and recolors the titles. The start page comes from the int extra "flag". Back opens
 * HomeActivity, and an OK result reloads the buy page.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Intent;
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
import com.jaltenor.trade.assistor.ui.widget.CommodityBuyView;
import com.jaltenor.trade.assistor.ui.widget.CommoditySaleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商品。
 */
public class MyGoodsActivity extends BaseActivity {

    private ViewPageAdapter mViewAdapter;
    private ViewPager mViewPageBody;

    private TextView mCommodityBuyTitle;
    private TextView mCommoditySaleTitle;

    private ImageView mBarCursor;
    /**
     * Left inset of the cursor image, a quarter of the screen width; initImageView sets it and
     * TabOnPageChangeListener reads it when it is created.
     */
    private int mOffset = 0;
    /**
     * Page the cursor sits under; onPageSelected animates from this index and then overwrites it.
     */
    private int mCurrIndex = 0;
    /**
     * Added to twice mOffset to give the cursor position for page 1.
     */
    private int mBmpWidth;

    private LinearLayout mCommodityBuyView;
    private LinearLayout mCommoditySaleView;

    private List<View> mListViews;

    private View mView;

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        // initView must run before setEvent, which attaches click listeners to the title views
        // that initView looks up.
        initView();
        setEvent();
        return mView;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    /**
     * Shifts the cursor image's content right by a quarter of the screen width through its image
     * matrix, e.g. 270 px on a 1080 px wide screen.
     */
    private void initImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        mOffset = (screenW / 2) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mBarCursor.setImageMatrix(matrix);
    }

    private void initView() {
        mView = View.inflate(getApplicationContext(), R.layout.my_goods_activity, null);
        mBarCursor = (ImageView) mView.findViewById(R.id.my_goods_cursor);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        // The cursor is half the screen wide, one slot per page; initImageView follows so that
        // mOffset is set before the page listener is built below.
        mBarCursor.getLayoutParams().width = screenW / 2;

        initImageView();

        mCommodityBuyTitle = (TextView) mView.findViewById(R.id.my_goods_buy_commodity);
        mCommoditySaleTitle = (TextView) mView.findViewById(R.id.my_goods_sale_commodity);

        mViewPageBody = (ViewPager) mView.findViewById(R.id.my_goods_view_pager);

        mCommodityBuyView = new CommodityBuyView(this);
        mCommoditySaleView = new CommoditySaleView(this);

        mListViews = new ArrayList<View>();
        mListViews.add(mCommodityBuyView);
        mListViews.add(mCommoditySaleView);

        mViewAdapter = new ViewPageAdapter(mListViews);
        mViewPageBody.setAdapter(mViewAdapter);
        // The listener is created only now, after initImageView, because its field initializers
        // read mOffset when the instance is built.
        mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());

        // Opens on the page index passed as the int extra "flag", or page 0 if it is absent; the
        // listener is already attached, so a move to page 1 also moves the cursor.
        mViewPageBody.setCurrentItem(getIntent().getIntExtra("flag", 0));
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * X position for page 1: on a 1080 px screen mOffset is 270, so one is 540 plus mBmpWidth,
         * and the cursor slides between 0 and that value.
         */
        int one = mOffset * 2 + mBmpWidth;
        int[] offset = {
                        0, one
        };

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
            // Built from the old index before mCurrIndex is updated; setFillAfter keeps the cursor
            // drawn at its end point, since the animation does not move the view itself.
            Animation animation = new TranslateAnimation(offset[mCurrIndex], offset[arg0], 0, 0);
            mCurrIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            mBarCursor.startAnimation(animation);
            tabAction(mCurrIndex);
        }
    }


    public class ScrollTabOnClickListener implements View.OnClickListener {

        private int index = 0;

        /**
         * Bound to one fixed page index; changing the pager's page then fires onPageSelected,
         * which updates the cursor and the titles.
         */
        public ScrollTabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPageBody.setCurrentItem(index);
        }

    }

    private void setEvent() {
        mCommodityBuyTitle.setOnClickListener(new ScrollTabOnClickListener(0));
        mCommoditySaleTitle.setOnClickListener(new ScrollTabOnClickListener(1));
    }

    /**
     * Resets both titles to the gray title-bar color, then paints only the selected one with -1,
     * the int value of opaque white.
     */
    private void tabAction(int index) {
        setVisibility();
        switch (index) {
            case 0:
                commodityBuyAction();
                break;

            case 1:
                commoditySaleAction();
                break;
        }
    }

    private void commodityBuyAction() {
        mCommodityBuyTitle.setTextColor(-1);
    }

    private void commoditySaleAction() {
        mCommoditySaleTitle.setTextColor(-1);

    }

    private void setVisibility() {
        int color = getResources().getColor(R.color.gray_titlebar);
        mCommodityBuyTitle.setTextColor(color);
        mCommoditySaleTitle.setTextColor(color);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this as the app's current activity on each resume and points the title bar's
        // back action at onBackPressed.
        JaltenorApp.get().setCurrentActivity(MyGoodsActivity.this);
        getNavigationBarWidget().setCustomStyle("我的商品", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Opens HomeActivity in place of the default back behavior; super is not called, so this
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(MyGoodsActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any OK result, whatever the request code, reloads the buy list; the cast holds because
        // mCommodityBuyView is created as a CommodityBuyView.
        if (resultCode == RESULT_OK) {

            if (mCommodityBuyView != null) {
                ((CommodityBuyView) mCommodityBuyView).refresh();
            }
        }

    }

}
