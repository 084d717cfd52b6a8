/*
 * Builds an item detail panel from an ItemTO. It fills in the text fields, the credit and game
 * icons and up to five item pictures, shows a countdown to expiry that updates every second, and
 * offers a quantity picker with buy and bargain buttons. init inflates the layout and then runs
 * initView, setEvent, dealTO and dealShoppingData in that order, because each step reads views,
 * listeners or counts set by the ones before it. The picker state is shared by the text watcher,
 * the plus and minus clicks and setStockCntEnabled. A Timer posts one message per second to a
 * Handler that redraws the countdown; the timer is cancelled on detach and rebuilt on reattach.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.util.BuyUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * [商品详情View，含购买、议价和推荐商品]<br/>
 * 
 */
public class GameItemDetailLineDownView extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private View mView;
	private TextView mInfoTitle;// 标题内容
	private TextView mInfoServer;// 服务器内容
	private TextView mInfoType;// 类型内容
	private TextView mInfoConfiguration;// 配置信息内容
	private TextView mInfoPrice;// 价格
	private ImageView mInfoIcon1;// 图片信息1
	private ImageView mInfoIcon2;// 图片信息2
	private ImageView mInfoIcon3;// 图片信息3
	private ImageView mInfoIcon4;// 图片信息4
	private ImageView mInfoIcon5;// 图片信息5
	private ImageView mInfoPoint;// 信用等级信息logo
	private ImageButton mConfirmAdd;// 加数量
	private ImageButton mConfirmSub;// 减少数量
	private EditText mConfirmInput;// 输入数量显示
	private Button mConfirmBuy;// 购买
	private Button mConfirmBrgain;// 议价
	private ImageView mIvDownDetailIcon;
	private LinearLayout mFeatureProdLayout;
	private LinearLayout mFeatureProdView;
	/**
	 * Holds the five picture slots in layout order, icon1 to icon5, so dealTO can fill them by
	 * index.
	 */
	private List<ImageView> mIconLsit;
	private TextView mPrompt;// 下架倒计时提示
	private TextView mTax;// 商品说明
	private TextView mStock;// 库存描述
	private TextView mConfirmCnt;// 个数显示
	private TextView mNotBuyPromp;
	private ItemTO mItemTo;
	private String mSkipActivityName;
	/**
	 * Clock reading taken once at construction. Each timer tick adds 1000 ms to it, and
	 * getExpireDate measures the remaining time against it.
	 */
	private Long mCurrenDate;

	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	/**
	 * Set on the first call to showmFeatureProdView, so a second call adds nothing.
	 */
	private boolean mFeatureProdAdded;

	/**
	 * mOldStockCnt is the stock parsed from the item and stays fixed. mChoiceStockCnt is the
	 * chosen quantity, and mCurrentStockCnt is what remains, e.g. a stock of 5 with 2 chosen
	 * leaves 3.
	 */
	private int mOldStockCnt = 0;
	private int mCurrentStockCnt = 0;
	private int mChoiceStockCnt = 0;

	public GameItemDetailLineDownView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The item, clock and icon list must be set before init, since initView and dealTO read all
	 * three.
	 */
	public GameItemDetailLineDownView(Context context, ItemTO itemTo,
			String skipActivityName) {
		super(context);
		this.mItemTo = itemTo;
		this.mSkipActivityName = skipActivityName;
		mCurrenDate = System.currentTimeMillis();
		mIconLsit = new ArrayList<ImageView>();
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;

		// 使用xml文件对UI进行初始化
		mView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.game_item_detail_line_down_view, null);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		this.addView(mView);

		// Order matters: dealTO and dealShoppingData write to views found in initView, and their
		// setText calls on the quantity input pass through the watcher attached in setEvent.
		initView();
		setEvent();
		dealTO();
		dealShoppingData();
	}

	/**
	 * 根据商品状态设置购买区域的显示
	 */
	private void dealShoppingData() {
		// b1 turns false when the item is sold and b2 when it is off the shelf. The countdown
		// timer starts only when both stay true; otherwise the prompt, the note and the green line
		// are hidden.
		boolean b1 = true;
		boolean b2 = true;
		// 已出售
		if ((mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2)
				&& mItemTo.status != -1) {
			mNotBuyPromp.setText("该商品已出售或已下架");
			showmFeatureProdView();
			b1 = false;
			mNotBuyPromp.setVisibility(View.VISIBLE);
		}
		// 已下架
		if (mItemTo.status != 1 && mItemTo.status != 0) {
			showmFeatureProdView();
			mNotBuyPromp.setText("该商品已出售或已下架");
			mNotBuyPromp.setVisibility(View.VISIBLE);
			b2 = false;
		}

		if (b1 && b2) {
			setTimer();
		} else {
			mPrompt.setVisibility(View.GONE);
			mTax.setVisibility(View.GONE);
			mView.findViewById(R.id.game_item_green_line).setVisibility(
					View.GONE);
		}
		// A stock of exactly "1" hides the picker and preselects 1. Traced through the watcher:
		// old 1, new choice 1, so current becomes 0 and the shown count is "0", which disables
		// plus and leaves minus enabled.
		if ("1".equals(mItemTo.stockCnt)) {
			mStock.setVisibility(View.INVISIBLE);
			mConfirmCnt.setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.ll_game_item_line_down_area).setVisibility(
					View.GONE);
			mView.findViewById(R.id.game_item_green_line).setVisibility(
					View.GONE);
			mView.findViewById(R.id.game_item_line_down_confirm)
					.setBackgroundDrawable(null);

			mConfirmInput.setText("1");
		}

		// Hides bargaining for items that don't allow it, even where initView showed the button.
		if (!mItemTo.canBargain) {
			mConfirmBrgain.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// 推荐商品
		mFeatureProdLayout = (LinearLayout) mView
				.findViewById(R.id.Featured_ProdView_Layout);
		mFeatureProdView = (LinearLayout) mView
				.findViewById(R.id.Featured_ProdView_View_Layout);

		mInfoTitle = (TextView) mView
				.findViewById(R.id.game_item_line_down_info_title);
		mInfoServer = (TextView) mView
				.findViewById(R.id.game_item_line_down_info_server);
		mInfoType = (TextView) mView
				.findViewById(R.id.game_item_line_down_info_type);
		mInfoConfiguration = (TextView) mView
				.findViewById(R.id.game_item_line_down_info_configuration);
		mInfoPrice = (TextView) mView
				.findViewById(R.id.game_item_line_down_info_price);
		mInfoIcon1 = (ImageView) mView
				.findViewById(R.id.game_item_line_down_info_icon1);
		mInfoIcon2 = (ImageView) mView
				.findViewById(R.id.game_item_line_down_info_icon2);
		mInfoIcon3 = (ImageView) mView
				.findViewById(R.id.game_item_line_down_info_icon3);
		mInfoIcon4 = (ImageView) mView
				.findViewById(R.id.game_item_line_down_info_icon4);
		mInfoIcon5 = (ImageView) mView
				.findViewById(R.id.game_item_line_down_info_icon5);
		mInfoPoint = (ImageView) mView
				.findViewById(R.id.game_item_line_down_info_point);

		mIconLsit.add(mInfoIcon1);
		mIconLsit.add(mInfoIcon2);
		mIconLsit.add(mInfoIcon3);
		mIconLsit.add(mInfoIcon4);
		mIconLsit.add(mInfoIcon5);

		mConfirmAdd = (ImageButton) mView
				.findViewById(R.id.game_item_line_down_confirm_add);
		mConfirmSub = (ImageButton) mView
				.findViewById(R.id.game_item_line_down_confirm_sub);
		mConfirmInput = (EditText) mView
				.findViewById(R.id.game_item_line_down_confirm_input);
		mConfirmCnt = (TextView) mView
				.findViewById(R.id.game_item_line_down_confirm_cnt);
		mConfirmBuy = (Button) mView
				.findViewById(R.id.game_item_line_down_confirm_buy);
		mConfirmBrgain = (Button) mView
				.findViewById(R.id.game_item_line_down_confirm_brgain);
		mPrompt = (TextView) mView
				.findViewById(R.id.game_item_line_down_prompt_info);
		mTax = (TextView) mView
				.findViewById(R.id.game_item_line_down_tax_info);
		mStock = (TextView) mView
				.findViewById(R.id.game_item_line_down_confirm_cnt_title);
		mNotBuyPromp = (TextView) mView.findViewById(R.id.tvNotBuyPromptDown);
		mIvDownDetailIcon = (ImageView) mView
				.findViewById(R.id.ivDownDetailIcon);
		// i counts the hidden buttons; when both buy and bargain are hidden (i == 2) the whole
		// confirm block goes too.
		int i = 0;
		// Buy is offered only for an unsold, active item that isn't the viewer's own.
		if (mItemTo.sellStatus == 0 && !mItemTo.isMyGoods
				&& mItemTo.status == 1) {
			mConfirmBuy.setVisibility(View.VISIBLE);
		} else {
			i++;
			mConfirmBuy.setVisibility(View.GONE);
		}
		// Bargain also needs isStock false. Such an item loses the quantity picker, matching
		// onClick, which buys exactly 1 under the same condition.
		if (!mItemTo.isStock && mItemTo.sellStatus == 0 && !mItemTo.isMyGoods
				&& mItemTo.status == 1) {
			mConfirmBrgain.setVisibility(View.VISIBLE);

			mStock.setVisibility(View.INVISIBLE);
			mConfirmCnt.setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.ll_game_item_line_down_area).setVisibility(
					View.GONE);
			mView.findViewById(R.id.game_item_green_line).setVisibility(
					View.GONE);
			mView.findViewById(R.id.game_item_line_down_confirm)
					.setBackgroundDrawable(null);
		} else {
			i++;
			mConfirmBrgain.setVisibility(View.GONE);
		}

		if (i == 2) {
			mView.findViewById(R.id.game_item_line_down_confirm).setVisibility(
					View.GONE);
		}

	}

	private void setEvent() {
		// Attached before dealTO runs, so the initial "0" written to the input already goes
		// through the watcher.
		mConfirmInput.addTextChangedListener(mTextWatcher);
		mConfirmAdd.setOnClickListener(this);
		mConfirmSub.setOnClickListener(this);
		mConfirmBuy.setOnClickListener(this);
		mConfirmBrgain.setOnClickListener(this);
	}

	private void dealTO() {
		if (mItemTo == null) {
			return;
		}

		// Each field falls back to the "unknown" placeholder when it is empty.
		String infoIsNull = "未知";
		infoIsNull = TextUtils.isNotEmpty(mItemTo.title) ? mItemTo.server : "未知";
		mInfoTitle.setText("标题:" + mItemTo.title);
		infoIsNull = TextUtils.isNotEmpty(mItemTo.server) ? mItemTo.server
				: "未知";
		mInfoServer.setText("服务器:" + infoIsNull);

		infoIsNull = "未知";
		infoIsNull = TextUtils.isNotEmpty(mItemTo.type) ? mItemTo.type : "未知";
		mInfoType.setText("类型:" + infoIsNull);

		infoIsNull = "未知";
		infoIsNull = TextUtils.isNotEmpty(mItemTo.price) ? mItemTo.price : "未知";
		mInfoPrice.setText("" + infoIsNull);

		// The credit logo stays visible either way: the remote image when a point value exists,
		// otherwise a local drawable.
		if (TextUtils.isNotEmpty(mItemTo.salerCreditPoint)) {
			mInfoPoint.setVisibility(View.VISIBLE);
			DetailBinderFactory.bindIconNoRoundCorner(mInfoPoint,
					mItemTo.salerCreditPoint, null);

		} else {
			mInfoPoint.setVisibility(View.VISIBLE);
			mInfoPoint.setImageResource(R.drawable.bg_home_topadv_selected);
		}
		if (TextUtils.isNotEmpty(mItemTo.gameLogo)) {

			DetailBinderFactory.bindIconNoRoundCorner(mIvDownDetailIcon,
					mItemTo.gameLogo, null);
		} else {
			mIvDownDetailIcon.setVisibility(View.VISIBLE);
			mIvDownDetailIcon.setImageResource(R.drawable.app_icon);

		}

		// 图标从最后一个位置往前填充
		int k = 4;
		// Pictures fill from the last slot backward, so three icons land in slots 5, 4 and 3. k
		// drops once per icon, so the list must hold at most five entries.
		if (mItemTo.icons != null) {
			int size = mItemTo.icons.size();
			for (int i = 0; i < size; i++) {
				mIconLsit.get(k).setVisibility(View.VISIBLE);
				DetailBinderFactory.bindIconNoRoundCorner(mIconLsit.get(k),
						mItemTo.icons.get(i), null);
				k--;
			}
		}
		if (TextUtils.isNotEmpty(mItemTo.rewardPoint)) {
			String tem = mItemTo.rewardPoint;
		}

		infoIsNull = "未知";
		infoIsNull = TextUtils.isNotEmpty(mItemTo.expireDate) ? mItemTo.expireDate
				: "未知";
		// When the expiry has passed or can't be parsed, getExpireDate returns the sold/off-shelf
		// sentence, and that exact string is what hides the prompt here.
		String date = getExpireDate(infoIsNull);
		if ("该商品已出售或已下架".equals(date)) {
			mPrompt.setVisibility(View.GONE);
		} else {
			mPrompt.setText(date);
		}

		infoIsNull = "暂无详细信息";
		if (TextUtils.isNotEmpty(mItemTo.jaltenorDesc)) {
			infoIsNull = mItemTo.jaltenorDesc;
		} else {
			mTax.setVisibility(View.GONE);
		}
		mTax.setText(infoIsNull);
		mInfoConfiguration.setText(mItemTo.sallerDesc);
		mInfoConfiguration.setMovementMethod(LinkMovementMethod.getInstance());

		// An empty stockCnt leaves both counts at 0, which disables the picker through
		// setStockCntEnabled. A non-numeric value throws NumberFormatException.
		if (TextUtils.isNotEmpty(mItemTo.stockCnt)) {
			mCurrentStockCnt = Integer.parseInt(mItemTo.stockCnt);
			mOldStockCnt = mCurrentStockCnt;
		}
		mConfirmCnt.setText(mCurrentStockCnt + "");

		// Resets the choice to 0; the watcher then sets the remaining count to the full stock.
		mConfirmInput.setText("0");
		setStockCntEnabled();

	}

	/**
	 * Parses the expiry as "yyyy-MM-dd HH:mm:ss". If parsing fails, for example on the
	 * placeholder, lCreateDate stays 0, the range goes negative and the sold sentence is returned.
	 * Otherwise the range is split into two-digit fields: 90,061,000 ms gives 01 day, 01 hour, 01
	 * minute, 01 second.
	 */
	private String getExpireDate(String expireDate) {

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		long lCreateDate = 0;
		try {
			lCreateDate = sdf.parse(expireDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long rangeTime = lCreateDate - mCurrenDate;
		if (rangeTime <= 0) {
			return "该商品已出售或已下架";
		} else {

			// Milliseconds in one day. Each later field subtracts the larger units before
			// dividing.
			long dRange = 60 * 60 * 24 * 1000;
			long lDay = rangeTime / dRange;
			String dDays = lDay + "";
			if (lDay < 10) {
				dDays = "0" + lDay;
			}
			long lHour = (rangeTime - (lDay * dRange)) / 3600000;
			String dHours = lHour + "";
			if (lHour < 10) {
				dHours = "0" + lHour;
			}
			long lMinutes = (rangeTime - (lDay * dRange) - (lHour * 3600000))
					/ 60000;
			String dMinutes = lMinutes + "";
			if (lMinutes < 10) {
				dMinutes = "0" + lMinutes;
			}
			long lSeconds = (rangeTime - lDay * dRange - lHour * 3600000 - lMinutes * 60000) / 1000;
			String dSeconds = lSeconds + "";
			if (lSeconds < 10) {
				dSeconds = "0" + lSeconds;
			}
			if (lDay >= 30) {
				dDays = "6";
			}
			String surplusDate = null;
			surplusDate = "该商品还有" + dDays
					+ "天" + dHours
					+ "小时" + dMinutes
					+ "分" + dSeconds
					+ "秒" + "下架";
			return surplusDate;
		}

	}

	/**
	 * 设置库存个数加减是否可用
	 */
	private void setStockCntEnabled() {
		// Reads the choice from the input. No stock and no choice disables everything, a zero
		// choice disables minus, and zero remaining stock disables plus.
		if (TextUtils.isNotEmpty(mConfirmInput.getText().toString())) {
			mChoiceStockCnt = Integer
					.parseInt(mConfirmInput.getText().toString());
		}
		if (mCurrentStockCnt == 0 && mChoiceStockCnt == 0) {
			mConfirmAdd.setEnabled(false);
			mConfirmInput.setEnabled(false);
			mConfirmSub.setEnabled(false);
		} else if (mChoiceStockCnt == 0) {
			mConfirmAdd.setEnabled(true);
			mConfirmInput.setEnabled(true);
			mConfirmSub.setEnabled(false);
		} else if (mCurrentStockCnt == 0) {
			mConfirmAdd.setEnabled(false);
			mConfirmInput.setEnabled(true);
			mConfirmSub.setEnabled(true);
		} else {
			mConfirmAdd.setEnabled(true);
			mConfirmInput.setEnabled(true);
			mConfirmSub.setEnabled(true);
		}

	}

	private void setTimer() {

		// The TimerTask runs on the timer's own thread, so it only posts message 0, and the
		// Handler does the view work. The first tick comes after 10 ms, then one every 1000 ms.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		mTimer.schedule(mTimerTask, 10, 1000);
		// Created without a Looper argument, the Handler binds to the thread calling setTimer,
		// which is the UI thread, so handleMessage may touch mPrompt.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Advances the stored clock by exactly one tick instead of reading the system time
				// again.
				mCurrenDate += 1000;
				mPrompt.setText(getExpireDate(TextUtils
						.isNotEmpty(mItemTo.expireDate) ? mItemTo.expireDate
						: "未知"));

			}
		};

	}

	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Moves the cursor to the end after every change, including programmatic setText
			// calls.
			Selection.setSelection((Spannable) s, s.length());
		}

		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			// Records the count before the edit, so a rejected edit can restore it.
			if (TextUtils.isNotEmpty(mConfirmInput.getText().toString())) {
				mChoiceStockCnt = Integer.parseInt(mConfirmInput.getText()
						.toString());
			} else {
				mChoiceStockCnt = 0;
			}
		}

		public void afterTextChanged(Editable s) {
			int newChoiceStockCnt = 0;
			if (TextUtils.isNotEmpty(mConfirmInput.getText().toString())) {
				newChoiceStockCnt = Integer.parseInt(mConfirmInput.getText()
						.toString());
			}
			int tmpStockCnt = mCurrentStockCnt;
			// Tentative remaining stock, e.g. stock 5 with 2 typed leaves 3.
			mCurrentStockCnt = mOldStockCnt - newChoiceStockCnt;
			// Rejects a choice above the original stock, or a jump larger than the remaining stock
			// plus one. With stock 5 and choice 2, typing 6 fails on 6 > 5: the old count comes
			// back and "2" is restored. That restore re-enters this watcher and recomputes the
			// counts. A duration of 0 is Toast.LENGTH_SHORT.
			if (newChoiceStockCnt > mOldStockCnt
					|| (newChoiceStockCnt - mChoiceStockCnt) > tmpStockCnt + 1) {
				mCurrentStockCnt = tmpStockCnt;
				mConfirmInput.setText(mChoiceStockCnt + "");
				Toast.makeText(mContext,
						"现有库存不足，请重新输入", 0)
						.show();
			}
			mConfirmCnt.setText(mCurrentStockCnt + "");
			setStockCntEnabled();
		}

	};

	@Override
	public void onClick(View v) {
		// Plus and minus move the two counters in step, then setText runs the watcher, which
		// recomputes the remaining count from mOldStockCnt. setStockCntEnabled disables a button
		// at 0, which keeps the counters from going negative.
		switch (v.getId()) {
		// 减
		case R.id.game_item_line_down_confirm_sub:

			mCurrentStockCnt++;
			mChoiceStockCnt--;
			mConfirmInput.setText(mChoiceStockCnt + "");
			setStockCntEnabled();
			break;

		// 加
		case R.id.game_item_line_down_confirm_add:
			mCurrentStockCnt--;
			mChoiceStockCnt++;
			mConfirmInput.setText(mChoiceStockCnt + "");
			setStockCntEnabled();
			break;

		// 购买
		case R.id.game_item_line_down_confirm_buy:
			// Login is read from the static JaltenorApp.isLogin flag. A non-stock active item is
			// bought as exactly 1, because its picker is hidden; any other item needs a positive
			// typed quantity.
			if (JaltenorApp.isLogin) {
				int number = 0;
				if (TextUtils.isNotEmpty(mConfirmInput.getText().toString())) {
					number = Integer.parseInt(mConfirmInput.getText()
							.toString());
				}
				if (!mItemTo.isStock && mItemTo.sellStatus == 0
						&& !mItemTo.isMyGoods && mItemTo.status == 1) {
					BuyUtil.getInstance().toBuy(mContext, mItemTo, 1);
				} else {
					if (number > 0) {
						BuyUtil.getInstance().toBuy(mContext, mItemTo, number);
					} else {
						Toast.makeText(mContext,
								"请填写购买数量", 0)
								.show();
					}
				}

			} else {
				// Opens the login screen for a result with request code 0. It passes the item id
				// as "gameId" and a marker naming the detail activity, and it assumes mContext is
				// an Activity, as init does.
				Intent intent = new Intent(mContext, LoginActivity3.class);
				intent.putExtra("gameId", mItemTo.id + "");
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
						"GAME_ITEM_DETAIL_ACTVITY");
				((Activity) mContext).startActivityForResult(intent, 0);
			}
			break;

		// 议价
		case R.id.game_item_line_down_confirm_brgain:
			// Bargaining goes through the same login check and login intent as buying.
			if (JaltenorApp.isLogin) {
				BuyUtil.getInstance().toBargain(mContext, mItemTo);
			} else {
				Intent intent = new Intent(mContext, LoginActivity3.class);
				intent.putExtra("gameId", mItemTo.id + "");
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
						"GAME_ITEM_DETAIL_ACTVITY");
				((Activity) mContext).startActivityForResult(intent, 0);
			}
			break;
		}

	}

	private void showmFeatureProdView() {
		// Both sold and off-shelf checks may call this. The mFeatureProdAdded flag keeps the
		// featured view from being added twice.
		if (!mFeatureProdAdded) {
			mFeatureProdAdded = true;
			mFeatureProdLayout.setVisibility(View.VISIBLE);
			FeaturedProdView viw = new FeaturedProdView(mContext, mItemTo);
			mFeatureProdView.addView(viw);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mHandler != null && mTimer == null) {
			setTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling and removing queued message 0 stops countdown updates once the view is off
		// screen. Setting mTimer to null lets the next attach build a new timer and handler.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mHandler.removeMessages(0);
		}
	}

}
