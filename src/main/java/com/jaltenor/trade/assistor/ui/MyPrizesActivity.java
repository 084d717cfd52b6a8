/*
 * Lists the user's awards through a BaseListLoader feeding a MyPrizesAdapter. A no-data layout
 * takes the list's place when there are no items, and its two buttons open other screens. The
 * adapter talks back through a Handler: message 1 shows the first item's tip, and its click
 * listener opens a dialog with the first item's notice or a built-in fallback. The first resume
 * starts the load and later resumes refresh it. Back may reopen ChineseNewYearActivity first,
 * depending on the intent's "flag" extra.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.MyPrizesAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.to.AwardCardsItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.List;

/**
 * 我的奖品
 * 
 */
public class MyPrizesActivity extends BaseActivity {

    /**
     * Set both in onCreate and in the view builder, so it is ready when initData hands it to the
     * adapter and the button intents.
     */
    private Context mContext;
    private Handler mHandler;

    private ListView mListView;

    /**
     * Reads the my-award address from UriHelper over the app's shared request queue; the adapter,
     * the handler and the dialog click all read its data.
     */
    private BaseListLoader<AwardCardsItemTO> mBaseListLoader;

    private MyPrizesAdapter mAdapter;

    private LinearLayout mPormptLayout;

    private TextView mPormptTitle;

    private TextView mPrizesScratchBtn;
    private TextView mPrizesDuijiangBtn;

    private RelativeLayout mNoDataLayout;

    /**
     * 是否第一次进入界面
     */
    private boolean mFirstCreateFlag = true;

    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // bottomNavigationBar comes from BaseActivity and is hidden on this screen.
        bottomNavigationBar.setVisibility(View.GONE);
    }

    @Override
    protected View getMainViewInOnCreateMethod() {
        super.getMainViewInOnCreateMethod();
        mContext = this;
        mView = View.inflate(getApplicationContext(), R.layout.my_prizes_activity, null);
        mListView = (ListView) mView.findViewById(R.id.redeem_prizes_listview);
        mPormptLayout = (LinearLayout) mView.findViewById(R.id.redeem_prizes_pormpt_layout);
        mPormptTitle = (TextView) mView.findViewById(R.id.prizes_prompt_title);
        mPrizesScratchBtn = (TextView) mView.findViewById(R.id.tv_item_no_data_btn1);
        mPrizesDuijiangBtn = (TextView) mView.findViewById(R.id.tv_item_no_data_btn2);
        mNoDataLayout = (RelativeLayout) mView.findViewById(R.id.tv_item_no_data_layout);
        // initHandler must come before initData, which passes mHandler to the adapter, and
        // setEvent after it, because setEvent needs mAdapter.
        initHandler();
        initData();
        setEvent();
        return mView;
    }

    private void initData() {
        mBaseListLoader =
                        new BaseListLoader<AwardCardsItemTO>(JaltenorApp.get().getRequestQueue(),
                                        UriHelper.getListMyAwardUri(), true);
        mAdapter = new MyPrizesAdapter(mContext, mBaseListLoader);
        mAdapter.setHandler(mHandler);
        mListView.setAdapter(mAdapter);

        mPrizesScratchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ChineseNewYearActivity.class);
                mContext.startActivity(intent);

            }
        });

        mPrizesDuijiangBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, RedeemPrizesActivity.class);
                mContext.startActivity(intent);
            }
        });
        // With no items the list shows the no-data layout, whose buttons open
        // ChineseNewYearActivity and RedeemPrizesActivity.
        mListView.setEmptyView(mNoDataLayout);
    }

    private void setEvent() {
        mAdapter.setOnclickListenr(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fallback text, used only while the loader has no items; otherwise the first
                // item's notice replaces it, even when that notice is null.
                String notice =
                                "请于2月9日-2月13日每天9:00-17:00\n联系手游交易助手 “客服小安”兑奖\n(QQ:1000000001)";
                List<AwardCardsItemTO> datas = mBaseListLoader.getData();
                if (datas != null && datas.size() > 0) {
                    notice = datas.get(0).notice;
                }
                showDialog(notice);
            }
        });
    }

    private void initHandler() {
        // Created on the thread that builds the view, so the adapter's messages are handled there;
        // only what == 1 is acted on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (mBaseListLoader != null) {
                            List<AwardCardsItemTO> datas = mBaseListLoader.getData();
                            // An empty or null list leaves the prompt layout as it was, so the tip
                            // shows only once data exists.
                            if (datas != null && datas.size() > 0) {
                                mPormptTitle.setText(datas.get(0).tip);
                                mPormptLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            };
        };
    }

    private void showDialog(String notice) {
        RedeemPrizesDialogLayout info = new RedeemPrizesDialogLayout(mContext);
        info.setContentInfo(TextUtils.ToDBC(notice));
        info.setConfirmVisibility(View.GONE);
        info.setTitle("兑换方式");
        // Shown with the confirm button hidden and null for the other two arguments.
        DialogHelper.showRedeemPrizesDialog(info, null, null);
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JaltenorApp.get().setCurrentActivity(MyPrizesActivity.this);
        setNavigationBarStyle();
        // The first resume starts the load; each later resume, such as a return from another
        // screen, calls refresh to reload the list.
        if (mFirstCreateFlag) {
            mBaseListLoader.startLoadItems();
        } else {
            mBaseListLoader.refresh();
        }
        mFirstCreateFlag = false;
    }

    @Override
    public void onBackPressed() {
        // The boolean extra "flag" asks for ChineseNewYearActivity to be reopened on back; the
        // activity finishes in either case.
        if (getIntent().getBooleanExtra("flag", false)) {
            Intent intent = new Intent(mContext, ChineseNewYearActivity.class);
            startActivity(intent);
        }
        finish();
    }


    private void setNavigationBarStyle() {
        // Draws the title bar with this screen's title and sends its back action through
        // onBackPressed, so the "flag" check applies there as well.
        getNavigationBarWidget().setPrizesStyle("我的奖品", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
