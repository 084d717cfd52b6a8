/*
 * Runs a scratch-card screen for a time-limited event. On creation it sizes its views against the
 * screen, loads the event's index data and picks one of four states: ended, not yet started with a
 * countdown, out of scratches for today, or ready to scratch. Starting a scratch sends a draw
 * request whose reply fills in the card name, the remaining count, the eight sign-in markers and
 * the state of the 88 claim button. Each server reply arrives through a DetailModel listener that
 * overwrites shared fields such as mCurSurplusCnt and mChineseNowDate, which later clicks read
 * back.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.widget.EraseView;
import com.jaltenor.trade.assistor.ui.widget.RedeemPrizesDialogLayout;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UiUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChineseNewYearActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private Button mBtChineseNewYearAgain;
    private LinearLayout mLlNewYearExchange, mLlMyPrize;
    private EraseView mEraseView;
    /**
     * Remaining scratches for today; both the index and draw replies overwrite it, with -1 when
     * the reply lacks surplusCnt, and the again button compares it against 1.
     */
    protected int mCurSurplusCnt, mAwardId;
    /**
     * Card name, rule text and date label from the server; they start null and become empty
     * strings when a reply lacks the key, and mChineseNowDate heads every prompt built with
     * Html.fromHtml.
     */
    protected String mCurCardName, mLotteryRule, mChineseNowDate;
    /**
     * Server timestamps that choose the screen state and the countdown length; a missing key reads
     * as 0.
     */
    protected long mNowDate, mStartDate, mEndDate;
    /**
     * Sign-in flags in marker order: 1 colours a marker red, -1 grey, and -2 marks an entry that
     * could not be read as an int.
     */
    protected ArrayList<Integer> mSignDatesList;
    /**
     * The eight sign-in marker views, filled once in initView; entry i of mSignDatesList styles
     * entry i here.
     */
    private ArrayList<TextView> mSignDateViewList;
    private ImageView mIvNewYearRule;
    /**
     * Claim state of the 88 button: -1 not available, 0 available, 1 already claimed; -2, used
     * when the reply lacks the key, leaves the button as it was.
     */
    protected int mAwardStatus;
    private TextView mTvGet88P, mTvPromptText, mTvEraseView;
    /**
     * Only created in activityNoBegin, so it stays null unless the event had not yet started.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.chinese_new_year_activity);
        // Views must be found and listeners set before getIndexDate, because its reply writes into
        // mTvPromptText, mTvGet88P and the marker views.
        initView();
        getIndexDate();
        // The static flag on EraseView starts on for this screen; each draw reply then sets it on
        // or off.
        EraseView.isCallBack = true;
    }

    /**
     * Sizes views through the UiUtils scaling helpers, wires this class as the click handler and
     * registers the erase view's touch and progress listeners; it touches only views, so it can
     * run before any data arrives.
     */
    private void initView() {
        mLlNewYearExchange = (LinearLayout) findViewById(R.id.llNewYearExchange);
        mLlMyPrize = (LinearLayout) findViewById(R.id.llMyPrize);
        mLlNewYearExchange.setOnClickListener(this);
        mLlMyPrize.setOnClickListener(this);
        ImageView ivNewYearLogo = (ImageView) findViewById(R.id.ivNewYearLogo);
        ivNewYearLogo.getLayoutParams().height = UiUtils.getIntForScalY(this, 200);

        // rlEraseArea区域大小
        RelativeLayout rlEraseArea = (RelativeLayout) findViewById(R.id.rlEraseArea);
        rlEraseArea.getLayoutParams().height = UiUtils.getIntForScalY(this, 222);
        rlEraseArea.getLayoutParams().width = UiUtils.getIntForScalX(this, 422);
        ViewGroup.LayoutParams lrlEraseAreaLayoutParams = rlEraseArea.getLayoutParams();
        lrlEraseAreaLayoutParams.width = UiUtils.getIntForScalX(this, 422);
        lrlEraseAreaLayoutParams.height = UiUtils.getIntForScalY(this, 222);

        // 36 / 3 is integer division, so the scaled value is taken for 12; the same holds for the
        // other x / 3 arguments below, e.g. 151 / 3 gives 50 and 211 / 3 gives 70.
        int rlEraseAreaPadding = UiUtils.getIntForScalX(this, 36 / 3);
        rlEraseArea.setPadding(rlEraseAreaPadding, rlEraseAreaPadding, rlEraseAreaPadding, rlEraseAreaPadding);

        // 提示区域margin和距离顶边距离
        int px16 = UiUtils.getIntForScalX(this, 16);
        int px8 = UiUtils.getIntForScalX(this, 8);

        // 按钮区域llBtnArea
        LinearLayout llBtnArea = (LinearLayout) findViewById(R.id.llBtnArea);
        ViewGroup.LayoutParams llBtnAreaLayoutParams = llBtnArea.getLayoutParams();
        llBtnAreaLayoutParams.height = UiUtils.getIntForScalY(this, 151 / 3);

        // 兑换和我的奖品按钮margin值
        LinearLayout.LayoutParams llNewYearExchangeLayoutParams = (LinearLayout.LayoutParams) mLlNewYearExchange
                .getLayoutParams();
        // The exchange button gets 16 on its outer side and 8 inside, the prize button the mirror
        // image, so the pair keeps 16 at both edges and 16 between them.
        llNewYearExchangeLayoutParams.setMargins(px16, 0, px8, 0);
        LinearLayout.LayoutParams llMyPrizeLayoutParams = (LinearLayout.LayoutParams) mLlMyPrize.getLayoutParams();
        llMyPrizeLayoutParams.setMargins(px8, 0, px16, 0);

        // 活动提示区域大小
        LinearLayout llActiveArea = (LinearLayout) findViewById(R.id.llActiveArea);
        RelativeLayout.LayoutParams llActiveAreaLayoutParams = (RelativeLayout.LayoutParams) llActiveArea.getLayoutParams();
        llActiveAreaLayoutParams.height = UiUtils.getIntForScalY(this, 360 / 3);
        llActiveAreaLayoutParams.width = UiUtils.getIntForScalX(this, 1344 / 3);
        ImageView ivNewyearActiveText = (ImageView) findViewById(R.id.ivNewyearActiveText);
        ivNewyearActiveText.getLayoutParams().height = UiUtils.getIntForScalY(this, 150 / 3);
        int px18 = UiUtils.getIntForScalX(this, 18);
        llActiveAreaLayoutParams.setMargins(px16, px18, px16, px16);

        mIvNewYearRule = (ImageView) findViewById(R.id.ivNewYearRule);
        mIvNewYearRule.setOnClickListener(this);
        mTvPromptText = (TextView) findViewById(R.id.tvPromptText);
        mTvPromptText.setTextSize(UiUtils.getTextSize(this, 25));
        mTvEraseView = (TextView) findViewById(R.id.tvEraseView);
        // ivNewYearDarkRed
        ImageView ivNewYearDarkRed = (ImageView) findViewById(R.id.ivNewYearDarkRed);
        ivNewYearDarkRed.getLayoutParams().height = UiUtils.getIntForScalY(this, 75 / 3);

        ImageView ivNewYearExchange = (ImageView) findViewById(R.id.ivNewYearExchange);
        ivNewYearExchange.getLayoutParams().height = UiUtils.getIntForScalY(this, 84 / 3);
        ImageView ivMyPrize = (ImageView) findViewById(R.id.ivMyPrize);
        ivMyPrize.getLayoutParams().height = UiUtils.getIntForScalY(this, 84 / 3);

        mTvGet88P = (TextView) findViewById(R.id.tvGet88P);
        mTvGet88P.getLayoutParams().height = UiUtils.getIntForScalY(this, 114 / 3);
        mTvGet88P.getLayoutParams().width = UiUtils.getIntForScalY(this, 211 / 3);
        mTvGet88P.setTextSize(UiUtils.getTextSize(this, 15));
        mTvGet88P.setOnClickListener(this);
        mBtChineseNewYearAgain = (Button) this.findViewById(R.id.btChineseNewYearAgain);
        mBtChineseNewYearAgain.setOnClickListener(this);

        TextView tvMyPrize = (TextView) this.findViewById(R.id.tvMyPrize);
        tvMyPrize.setTextSize(UiUtils.getTextSize(this, 20));
        TextView tvNewYearExchange = (TextView) this.findViewById(R.id.tvNewYearExchange);
        tvNewYearExchange.setTextSize(UiUtils.getTextSize(this, 20));

        TextView tvSignDate1 = (TextView) this.findViewById(R.id.tvSignDate1);
        TextView tvSignDate2 = (TextView) this.findViewById(R.id.tvSignDate2);
        TextView tvSignDate3 = (TextView) this.findViewById(R.id.tvSignDate3);
        TextView tvSignDate4 = (TextView) this.findViewById(R.id.tvSignDate4);
        TextView tvSignDate5 = (TextView) this.findViewById(R.id.tvSignDate5);
        TextView tvSignDate6 = (TextView) this.findViewById(R.id.tvSignDate6);
        TextView tvSignDate7 = (TextView) this.findViewById(R.id.tvSignDate7);
        TextView tvSignDate8 = (TextView) this.findViewById(R.id.tvSignDate8);
        mSignDateViewList = new ArrayList<TextView>();
        mSignDateViewList.add(tvSignDate1);
        mSignDateViewList.add(tvSignDate2);
        mSignDateViewList.add(tvSignDate3);
        mSignDateViewList.add(tvSignDate4);
        mSignDateViewList.add(tvSignDate5);
        mSignDateViewList.add(tvSignDate6);
        mSignDateViewList.add(tvSignDate7);
        mSignDateViewList.add(tvSignDate8);
        // Each marker becomes a square with the scaled 38 (114 / 3) on both sides.
        for (TextView tv : mSignDateViewList) {
            tv.getLayoutParams().width = UiUtils.getIntForScalY(this, 114 / 3);
            tv.getLayoutParams().height = UiUtils.getIntForScalY(this, 114 / 3);
            tv.setTextSize(UiUtils.getTextSize(this, 15));
        }

        LinearLayout llPromptArea = (LinearLayout) findViewById(R.id.llPromptArea);
        llPromptArea.getLayoutParams().height = UiUtils.getIntForScalY(this, 360 / 3);

        mEraseView = (EraseView) findViewById(R.id.eraseView);
        // On press the parent is asked not to intercept, so a swipe over the card reaches the
        // erase view instead of an enclosing view; on release interception is allowed again.
        mEraseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 擡起
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Hands the event to the erase view's own handler and returns false, reporting the
                // event as not consumed by this listener.
                v.onTouchEvent(event);
                return false;
            }

        });
        // The erase callbacks drive the draw cycle: beginEraseCallBack asks the server for a card,
        // clearCallBack shows the result and the again button, and againCallBack does nothing
        // here.
        mEraseView.setEraseViewListener(new EraseView.EraseViewListener() {
            @Override
            public void clearCallBack() {
                mBtChineseNewYearAgain.setVisibility(View.VISIBLE);
                // Uses mCurCardName as last set by a reply, normally the draw started when this
                // scratch began.
                mTvPromptText.setText("恭喜您获得 “" + mCurCardName + "”字卡,请到“卡片兑换”查看");
            }

            @Override
            public void againCallBack() {
            }

            @Override
            public void beginEraseCallBack() {
                // The draw is requested when scratching begins, not when it is finished.
                getLotteryDraw();
            }
        });
    }

    /**
     * 抽奖（刮刮一次）
     */
    protected void getLotteryDraw() {
        // A new model is built for every draw with the app's shared request queue and API context,
        // so listeners from earlier draws are not reused.
        final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getLotteryDraw(), JaltenorApp.get().getApiContext(), null);
        model.addChangedListener(new ChangedListener() {
            @Override
            public void onChanged() {
                JSONObject jo = model.getData();
                // A reply without resultCode reads as -1 and takes the failure branch; only 200
                // counts as success.
                int resultCode = jo.optInt("resultCode", -1);
                String resultMsg = jo.optString("resultMsg", "");
                if (resultCode == 200) {
                    // The flag is set on again after every successful draw. A refused draw (a
                    // non-200 code) turns it off, so the scratch is not congratulated on an old
                    // card, and shows the server's reason.
                    EraseView.isCallBack = true;
                    mCurCardName = jo.optString("cardName", "");
                    mCurSurplusCnt = jo.optInt("surplusCnt", -1);
                    mAwardStatus = jo.optInt("awardStatus", -2);
                    // The card name goes into the text view at once, before clearCallBack repeats
                    // it in the prompt.
                    mTvEraseView.setText(mCurCardName);
                    JSONArray jsonArray = jo.optJSONArray("signDates");
                    // The list is rebuilt on every reply; a missing signDates array leaves it
                    // empty and the markers untouched.
                    mSignDatesList = new ArrayList<Integer>();// 置空签到列表
                    int sign;
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            sign = jsonArray.optInt(i, -2);
                            mSignDatesList.add(sign);
                        }
                    }
                    // Entry i styles marker i, and values other than 1 and -1 keep the marker's
                    // current background; e.g. [1, -2, -1] turns marker 1 red, leaves marker 2 and
                    // turns marker 3 grey.
                    int i = 0;
                    for (int sign1 : mSignDatesList) {
                        if (1 == sign1) {// 1:是 ， -1:否, -2:默认值
                            mSignDateViewList.get(i).setBackgroundResource(R.drawable.newyear_red_circle);
                        } else if (-1 == sign1) {
                            mSignDateViewList.get(i).setBackgroundResource(R.drawable.newyear_gray_circle);
                        }
                        i++;
                    }

                    // Statuses -1 and 1 disable the button and 0 enables it; any other status,
                    // including the default -2, changes nothing.
                    if (-1 == mAwardStatus) {
                        mTvGet88P.setEnabled(false);
                        mTvGet88P.setBackgroundResource(R.drawable.btn_newyear_88_unable);// 不可用
                    } else if (mAwardStatus == 0) {
                        mTvGet88P.setEnabled(true);
                        mTvGet88P.setTextColor(Color.BLACK);
                        mTvGet88P.setBackgroundResource(R.drawable.select_btn_newyear_get88);// 可用
                    } else if (1 == mAwardStatus) {
                        mTvGet88P.setEnabled(false);
                        mTvGet88P.setText("已领取");
                        mTvGet88P.setTextColor(Color.BLACK);
                        mTvGet88P.setBackgroundResource(R.drawable.btn_newyear_88_unable);// 不可用
                    }
                } else {
                    EraseView.isCallBack = false;
                    // Shows the server's message; card name, count and markers keep their earlier
                    // values.
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "网络不稳定，请稍候再来", Toast.LENGTH_SHORT).show();
            }
        });
        model.startLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity each time it comes to the front.
        JaltenorApp.get().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 获取活动首页的各项数据
     */
    private void getIndexDate() {
        // Loads the event's home data; it runs from onCreate and again when the countdown
        // finishes, and each successful reply overwrites all the shared fields.
        final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getActivityIndex(), JaltenorApp.get().getApiContext(), null);
        model.addChangedListener(new ChangedListener() {
            @Override
            public void onChanged() {
                JSONObject jo = model.getData();
                int resultCode = jo.optInt("resultCode", -1);
                jo.optString("resultMsg", "");
                if (resultCode == 200) {
                    mCurCardName = jo.optString("cardName", "");
                    mChineseNowDate = jo.optString("chineseNowDate", "");
                    mCurSurplusCnt = jo.optInt("surplusCnt", -1);
                    mAwardId = jo.optInt("awardId", -1);
                    mLotteryRule = jo.optString("lotteryRule", "");
                    // Missing timestamps default to 0; if all three are missing, neither
                    // comparison below holds and the screen is treated as running.
                    mStartDate = jo.optLong("startDate", 0);
                    mNowDate = jo.optLong("nowDate", 0);
                    mEndDate = jo.optLong("endDate", 0);
                    mAwardStatus = jo.optInt("awardStatus", -2);
                    JSONArray jsonArray = jo.optJSONArray("signDates");
                    mSignDatesList = new ArrayList<Integer>();// 置空签到列表
                    int sign;
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            sign = jsonArray.optInt(i, -2);
                            mSignDatesList.add(sign);
                        }
                    }
                    // The prompt shows the date in bold large text followed by the remaining
                    // count, e.g. a count of 3 reads 您今天还能刮3次.
                    Spanned fromHtml = Html.fromHtml("<font color='white'><b><big>" + mChineseNowDate
                            + "     </big></b></font><font color='white'>您今天还能刮" + mCurSurplusCnt + "次</font>");
                    mTvPromptText.setText(fromHtml);
                    int i = 0;
                    for (int sign1 : mSignDatesList) {
                        if (1 == sign1) {// 1:是 ， -1:否, -2:默认值
                            mSignDateViewList.get(i).setBackgroundResource(R.drawable.newyear_red_circle);
                        } else if (-1 == sign1) {
                            mSignDateViewList.get(i).setBackgroundResource(R.drawable.newyear_gray_circle);
                        }
                        i++;
                    }

                    // Here the text is white when the button is unavailable or claimed and black
                    // when it can be tapped.
                    if (-1 == mAwardStatus) {
                        mTvGet88P.setEnabled(false);
                        mTvGet88P.setTextColor(Color.WHITE);
                        mTvGet88P.setBackgroundResource(R.drawable.btn_newyear_88_unable);// 不可用
                    } else if (mAwardStatus == 0) {
                        mTvGet88P.setEnabled(true);
                        mTvGet88P.setTextColor(Color.BLACK);
                        mTvGet88P.setBackgroundResource(R.drawable.select_btn_newyear_get88);// 可用
                    } else if (1 == mAwardStatus) {
                        mTvGet88P.setEnabled(false);
                        mTvGet88P.setText("已领取");
                        mTvGet88P.setTextColor(Color.WHITE);
                        mTvGet88P.setBackgroundResource(R.drawable.btn_newyear_88_unable);// 不可用
                    }

                    // The end check comes first, then the start check, and both are strict, so
                    // nowDate equal to endDate or startDate still counts as running.
                    if (mNowDate > mEndDate) {// 活动结束
                        activityOver();
                    } else if (mNowDate < mStartDate) {// 活动未开始
                        activityNoBegin();
                    } else {
                        // With the event running, a count of 0 or less, including -1 for a missing
                        // surplusCnt, shows the out-of-scratches state; otherwise the countdown
                        // area is hidden and the card shown.
                        if (mCurSurplusCnt <= 0) {
                            todayOver();
                        } else {
                            findViewById(R.id.llActivityNoBeginArea).setVisibility(View.GONE);
                            mEraseView.setVisibility(View.VISIBLE);
                            mTvEraseView.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
        model.startLoad();
    }

    /**
     * 活动结束
     */
    public void activityOver() {
        mEraseView.setVisibility(View.GONE);
        mTvEraseView.setVisibility(View.GONE);
        ImageView ivEraseView = (ImageView) findViewById(R.id.ivEraseView);
        ivEraseView.setVisibility(View.VISIBLE);
        int u = UiUtils.getIntForScalY(this, 30);
        ivEraseView.setPadding(u, u, u, u);
        mTvPromptText.setText("春节刮刮乐活动已圆满结束\n兑换时间截至2月13日17:00");
    }

    /**
     * 今日次数用完
     */
    public void todayOver() {
        // Replaces the card with the times_over image and disables the erase view; the prompt
        // always reads a count of 0 instead of reading mCurSurplusCnt, and the again button is
        // hidden.
        mEraseView.setVisibility(View.GONE);
        ImageView ivEraseView = (ImageView) findViewById(R.id.ivEraseView);
        ivEraseView.setImageResource(R.drawable.times_over);
        ivEraseView.setVisibility(View.VISIBLE);
        mEraseView.setEnabled(false);
        Spanned fromHtml = Html.fromHtml("<font color='white'><b><big>" + mChineseNowDate
                + "     </big></b></font><font color='white'>您今天还能刮0次</font>");
        mTvPromptText.setText(fromHtml);
        mBtChineseNewYearAgain.setVisibility(View.GONE);
    }

    /**
     * 活动未开始
     */
    public void activityNoBegin() {
        // Shows the countdown area, hides the card and starts the timer that ticks once a second.
        mTvPromptText.setText("活动倒计时中，请耐心等待");
        findViewById(R.id.llActivityNoBeginArea).setVisibility(View.VISIBLE);
        mEraseView.setVisibility(View.GONE);
        mTvEraseView.setVisibility(View.GONE);
        final TextView tvNewYearDay = (TextView) findViewById(R.id.tvNewYearDay);
        final TextView tvNewYearHour = (TextView) findViewById(R.id.tvNewYearHour);
        final TextView tvNewYearMin = (TextView) findViewById(R.id.tvNewYearMin);
        final TextView tvNewYearSec = (TextView) findViewById(R.id.tvNewYearSec);
        // Counts down from the server's own start and now values, so the device clock plays no
        // part. If mStartDate minus mNowDate is zero or negative the timer finishes at once, and
        // onFinish reloads the index data. onDestroy cancels it, so a closed screen reloads nothing.
        mTimer = new CountDownTimer(mStartDate - mNowDate, 1000) {
            @Override
            public void onTick(long ms) {
                // Splits the remaining milliseconds into days, hours, minutes and seconds by
                // subtracting each larger unit; e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute
                // and 1 second, shown as 01 01 01 01.
                int ss = 1000;
                int mi = ss * 60;
                int hh = mi * 60;
                int dd = hh * 24;
                long day = ms / dd;
                long hour = (ms - day * dd) / hh;
                long minute = (ms - day * dd - hour * hh) / mi;
                long second = (ms - day * dd - hour * hh - minute * mi) / ss;
                long l = ms - day * dd - hour * hh - minute * mi - second * ss;

                String strDay;
                String strHour;
                String strMinute;
                String s;
                // Values below 10 get a leading zero; a day count of 100 or more simply prints
                // three digits.
                if (day < 10) {
                    strDay = "0" + day;
                } else {
                    strDay = day + "";
                }
                if (hour < 10) {
                    strHour = "0" + hour;
                } else {
                    strHour = hour + "";
                }
                if (minute < 10) {
                    strMinute = "0" + minute;
                } else {
                    strMinute = minute + "";
                }
                if (second < 10) {
                    s = "0" + second;
                } else {
                    s = second + "";
                }
                tvNewYearDay.setText(strDay);
                tvNewYearHour.setText(strHour);
                tvNewYearMin.setText(strMinute);
                tvNewYearSec.setText(s);
            }

            public void onFinish() {
                // The reload brings a new nowDate from the server, which can move the screen into
                // the running state.
                getIndexDate();
            }
        }.start();

    }

    /**
     * Handles every view given this listener in initView, picked by id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNewYearRule:// 活动规则
                showDialog(mLotteryRule);
                break;
            case R.id.btChineseNewYearAgain:// 再刮一次
                // Clears the previous card name and resets the erase view for a new scratch.
                mTvEraseView.setText("");
                mEraseView.again();
                // The count shown is the one from the last draw reply, i.e. what is left after
                // that draw.
                Spanned fromHtml = Html.fromHtml("<font color='white'><b><big>" + mChineseNowDate
                        + "     </big></b></font><font color='white'>您今天还能刮" + mCurSurplusCnt + "次</font>");
                mTvPromptText.setText(fromHtml);
                mBtChineseNewYearAgain.setVisibility(View.GONE);
                // A count of 0 after the last draw moves straight to the out-of-scratches state.
                if (mCurSurplusCnt < 1) {
                    todayOver();
                }
                break;
            case R.id.llNewYearExchange:
                // Both navigation buttons pass flag=true and finish this screen, so going back
                // does not return here.
                Intent intent = new Intent(mContext, RedeemPrizesActivity.class);
                intent.putExtra("flag", true);
                startActivity(intent);
                finish();
                break;
            case R.id.llMyPrize:
                Intent intent1 = new Intent(mContext, MyPrizesActivity.class);
                intent1.putExtra("flag", true);
                startActivity(intent1);
                finish();
                break;
            case R.id.tvGet88P:
                // The button is disabled before the request so a second tap cannot send another
                // claim. If the server refuses the claim the button stays disabled on this screen;
                // a network error enables it again.
                mTvGet88P.setEnabled(false);
                mTvGet88P.setTextColor(Color.WHITE);
                mTvGet88P.setBackgroundResource(R.drawable.btn_newyear_88_unable);
                get88(String.valueOf(mAwardId));
                break;

            default:
                break;
        }

    }

    /**
     * 活动说明对话框
     */
    private void showDialog(String notice) {
        // Shows the rule text in a dialog with the confirm button hidden; until the index reply
        // arrives, the text passed in is still null.
        RedeemPrizesDialogLayout info = new RedeemPrizesDialogLayout(this);
        info.setContentInfo(notice);
        info.setConfirmVisibility(View.GONE);
        info.setTitle("规则说明");
        DialogHelper.showRedeemPrizesDialog(info, null, null);
    }

    /**
     * 领取88元大礼包代金劵
     */
    private void get88(String awardId) {
        // Sends the claim for awardId as a string; mAwardId is -1 when the index reply lacked it.
        final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(),
                UriHelper.getExchange(awardId), JaltenorApp.get().getApiContext(), null);
        model.addChangedListener(new ChangedListener() {
            @Override
            public void onChanged() {
                JSONObject jo = model.getData();
                int resultCode = jo.optInt("resultCode", -1);
                String resultMsg = jo.optString("resultMsg", "");
                if (resultCode == 200) {
                    Toast.makeText(mContext, "恭喜您获得88元代金劵礼包，请前往我的代金劵看看吧", Toast.LENGTH_SHORT).show();
                    // Marks the button as claimed; the click handler had already disabled it.
                    mTvGet88P.setEnabled(false);
                    mTvGet88P.setText("已领取");
                } else {
                    // Falls back to a fixed message when the server gives none.
                    if (TextUtils.isEmpty(resultMsg)) {
                        resultMsg = "领取奖品失败";
                    }
                    Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, "网络不稳定，请稍候再来", Toast.LENGTH_SHORT).show();
                // A network error restores the available look and enables the button, so the claim
                // can be tried again.
                mTvGet88P.setEnabled(true);
                mTvGet88P.setTextColor(Color.BLACK);
                mTvGet88P.setBackgroundResource(R.drawable.select_btn_newyear_get88);
            }
        });
        model.startLoad();
    }
}
