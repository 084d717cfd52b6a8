/*
 * Builds a recharge-card purchase panel: construction fetches the card list, and a successful
 * reply lays out the card icons three per row, with face-value cells for the chosen card shown
 * below them. Clicks update the shared selection state, which is the card index, the face-value
 * index and the last clicked view. Choosing a card clears the face-value choice and rebuilds the
 * face-value rows. The buy button first requires a login, then, depending on the constructor flag,
 * either passes a pay-password check or runs directly. It then shows a confirmation dialog that
 * takes the pay password and posts the order.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.CardListDetailTO;
import com.jaltenor.trade.assistor.data.to.CardListTO;
import com.jaltenor.trade.assistor.data.to.FacePriceDetialTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UserCheckPwUtil;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值卡选择界面
 */
public class CardSellView extends LinearLayout implements View.OnClickListener {

	private View mRootView;
	private LinearLayout mRootLinearLayout;
	/**
	 * Filled only by dealTO after a 200 reply, so initView and every click handler rely on the
	 * fetch having finished.
	 */
	private List<CardListDetailTO> mCards;
	private Context mContext;
	private List<ImageView> mCardsTypes;
	/**
	 * Face-value cells of the current card, rebuilt on each card change; onClick maps a clicked
	 * cell back to its index with indexOf.
	 */
	private ArrayList<TextView> mCardsFacePricesTypes;
	private List<FacePriceDetialTO> mFacePrices;
	/**
	 * Row containers added for face values, kept so the next card selection can remove exactly
	 * these rows from the root layout.
	 */
	private List<LinearLayout> mFacePriceLayouts;
	private LinearLayout.LayoutParams mLayoutParams;
	/**
	 * A single params instance shared by every card icon and face-value cell, so changing it
	 * changes all of them.
	 */
	private LinearLayout.LayoutParams mTextViewLayoutParams;
	private TextView mCardSellCashTextView;
	private TextView mCardSellOldPricwTextView;
	private TextView mCardSellNoticeTextView;
	private TextView mCardSellMoneryCutTextView;
	private Button mCardSellBuyButton;
	private int mTextPadding;
	/**
	 * Index into mCards of the chosen card; -1 means none, which the purchase runnable rejects.
	 */
	private int mSelectCardsIndex = -1;
	/**
	 * Index into mFacePrices of the chosen face value; -1 means none, and it is reset to -1
	 * whenever a card is chosen.
	 */
	private int mCardsFacePricesIndex = -1;
	/**
	 * Last clicked selectable view, used to ignore a repeated click on the same cell. The default
	 * selection does not set it, so the first tap on card 0 still rebuilds its face values.
	 */
	private View mLastView;
	private boolean isFirstOnclick = true;

	public CardSellView(Context context) {
		super(context);
		init(context);
	}

	public CardSellView(Context context, boolean fromHomeFlag) {
		super(context);
		mFromHomeFlag = fromHomeFlag;
		init(context);
	}

	/**
	 * When true, the buy button asks UserCheckPwUtil to check the pay password before running the
	 * purchase runnable; otherwise the runnable runs at once.
	 */
	private boolean mFromHomeFlag;

	private void init(Context context) {
		mContext = context;
		mRootView = View.inflate(context, R.layout.card_sellview, null);
		mRootLinearLayout = (LinearLayout) mRootView
				.findViewById(R.id.llCardSellCutRoot);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRootView.setLayoutParams(params);
		this.addView(mRootView);
		initData();
	}

	/**
	 * The list is requested asynchronously; the view is built only when the reply's resultCode is
	 * 200, and any other code leaves the panel without card rows.
	 */
	private void initData() {
		mFacePriceLayouts = new ArrayList<LinearLayout>();
		DetailModel<CardListTO> model = new DetailModel<CardListTO>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getBuyToCardUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model,
				new AbstractDataCallback<CardListTO>(null, mContext) {

					@Override
					public void onSuccess(CardListTO t) {
						if (t.resultCode == 200) {
							dealTO(t);
							initView();// 初始化View
							setEvent();// 设置事件
							mRootLinearLayout.invalidate();
						}
					}
				});
	}

	protected void dealTO(CardListTO t) {
		mCards = t.cards;

	}

	private void setEvent() {
	}

	private void initView() {
		mCardsTypes = new ArrayList<ImageView>();
		mLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(
				(int) mContext.getResources().getDimension(
						R.dimen.main_external_left_margins),
				ZoomUtil.getIntForScalX(5),
				(int) mContext.getResources().getDimension(
						R.dimen.main_external_right_margins), 0);

		int mMargins = ZoomUtil.getIntForScalX(5);

		// Each cell takes roughly a third of the screen width, minus 5, with weight 1 so the three
		// cells in a row share the space evenly.
		mTextViewLayoutParams = new LinearLayout.LayoutParams(
				JaltenorApp.SCREEN_WIDTH / 3 - 5,
				(int) mContext
						.getResources()
						.getDimension(R.dimen.main_middle_big_button_height));

		mTextViewLayoutParams.setMargins(mMargins, mMargins, mMargins,
				mMargins);
		mTextViewLayoutParams.gravity = Gravity.CENTER;
		mTextViewLayoutParams.weight = 1;
		mTextPadding = (int) mContext.getResources().getDimension(
				R.dimen.main_internal_padding_margins);
		LinearLayout llEvery = null;
		// 每行三个，新行插入到根布局的下一个位置
		for (int i = 0, j = 1; i < mCards.size(); i++) {
			if (i % 3 == 0) {
				llEvery = new LinearLayout(mContext);
				llEvery.setLayoutParams(mLayoutParams);
				mRootLinearLayout.addView(llEvery, j);
				j++;
			}
			ImageView mImageView = new ImageView(mContext);
			mImageView.setBackgroundResource(R.drawable.card_sell_selected_bg);
			DetailBinderFactory.bindIcon(mImageView, mCards.get(i).icon);
			mImageView.setPadding(mTextPadding, mTextPadding, mTextPadding,
					mTextPadding);
			mImageView.setLayoutParams(mTextViewLayoutParams);
			mImageView.setOnClickListener(this);

			llEvery.addView(mImageView);
			mCardsTypes.add(mImageView);
		}
		// 用不可见的占位View补齐最后一行
		for (int i = mCards.size(); i % 3 != 0; i++) {
			TextView tv = new TextView(mContext);
			dynamicSetBg(tv);
			tv.setTextSize(ZoomUtil.getTextSize(22));
			tv.setSingleLine();
			tv.setText("XXXXXX");
			tv.setVisibility(View.INVISIBLE);
			llEvery.addView(tv);
		}
		mCardSellCashTextView = (TextView) mRootLinearLayout
				.findViewById(R.id.tvCardSellCash);
		mCardSellCashTextView.setText(mContext
				.getString(R.string.Card_Sell_Actual_Amount)
				+ mContext.getString(R.string.Card_Sell_Actual_Amount_Choice));

		mCardSellOldPricwTextView = (TextView) mRootLinearLayout
				.findViewById(R.id.tvCardSellCash_old_price);
		mCardSellOldPricwTextView.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

		mCardSellNoticeTextView = (TextView) mRootLinearLayout
				.findViewById(R.id.tvCardSellnotice);

		mCardSellMoneryCutTextView = (TextView) mRootLinearLayout
				.findViewById(R.id.tvCardSellMoneryCut);

		mCardSellBuyButton = (Button) mRootLinearLayout
				.findViewById(R.id.btnCardSellBuy);
		mCardSellBuyButton.setOnClickListener(this);

		// 默认选择一个数据

		setDefaultSelectedStatus();
	}

	@Override
	public void onClick(View v) {

		// Card icons and face-value cells have no id set, so every click other than the buy button
		// falls into the default branch.
		switch (v.getId()) {
		// 处理购买事件
		case R.id.btnCardSellBuy:
			// A logged-out user is routed through UserCheckPwUtil.doAction and the purchase does
			// not run on this click.
			if (!JaltenorApp.isLogin) {
				UserCheckPwUtil.getInstance().doAction(mContext, "CARD_SELL_ACTIVITY");
				return;
			}
			if (mFromHomeFlag) {
				UserCheckPwUtil.getInstance().checkPayPw(mContext, runnable,
						"购买充值卡");
			} else {
				if (runnable != null) {
					runnable.run();
				}
			}
			break;
		default:
			// Repeated clicks on the same cell are ignored, so a face value is not re-applied and
			// a card's face-value rows are not rebuilt.
			if (mLastView == v) {
				return;
			}
			mLastView = v;
			if (isFirstOnclick) {
				mCardSellNoticeTextView.setVisibility(View.VISIBLE);
				isFirstOnclick = false;
			}
			// 充值金额面值选择处理
			if (v.getTag() instanceof String) {
				mCardsFacePricesIndex = mCardsFacePricesTypes.indexOf(v);
				mCardSellCashTextView.setText(mContext.getResources().getString(
						R.string.Card_Sell_Actual_Amount)
						+ v.getTag());
				String oldPrice = mFacePrices.get(mCardsFacePricesIndex).oriPrice;
				String realPrice = mFacePrices.get(mCardsFacePricesIndex).realPrice;
				// The struck-through original price is hidden when it is empty or equals the real
				// price. For example, original 50 and real 48 shows it, while 50 and 50 hides it.
				if (TextUtils.isEmpty(oldPrice)) {
					oldPrice = "0";
					mCardSellOldPricwTextView.setVisibility(View.GONE);
				} else {
					if (oldPrice.equals(realPrice)) {
						mCardSellOldPricwTextView.setVisibility(View.GONE);
					} else {
						mCardSellOldPricwTextView.setVisibility(View.VISIBLE);
					}
				}
				mCardSellOldPricwTextView.setText("原价:" + oldPrice + "元");
				// All face-value cells are reset to the plain border before the clicked one is
				// marked, keeping only one highlighted.
				for (TextView tv : mCardsFacePricesTypes) {
					tv.setBackgroundResource(R.drawable.textview_border);
					dynamicSetBg(tv);
				}
				v.setBackgroundResource(R.drawable.card_sell_selected_bg);
				dynamicSetBg((TextView) v);
				return;// 面额处理完即可退出本次onClick操作
			} else {
				mCardSellOldPricwTextView.setVisibility(View.GONE);
				mCardSellCashTextView.setText(mContext
						.getString(R.string.Card_Sell_Actual_Amount)
						+ mContext
								.getString(R.string.Card_Sell_Actual_Amount_Choice));
			}
			mCardsFacePricesIndex = -1;// 表示清空之前选择的面额状态

			// This lookup runs for card icons; the card's notice and face-value list replace the
			// previous card's.
			int _Select = mCardsTypes.indexOf(v);
			mSelectCardsIndex = _Select;
			mCardSellNoticeTextView.setText(mCards.get(_Select).notice);

			mFacePrices = mCards.get(_Select).facePrices;
			initFacePricesView(_Select);// 重新初始化面额View

			// Re-applies padding and the shared layout params after changing the background,
			// because setting a background drawable can replace the view's padding.
			if (v instanceof ImageView) {
				for (ImageView tv : mCardsTypes) {
					tv.setBackgroundResource(R.drawable.textview_border);
					tv.setPadding(mTextPadding, mTextPadding, mTextPadding,
							mTextPadding);
					tv.setLayoutParams(mTextViewLayoutParams);
				}
				v.setBackgroundResource(R.drawable.card_sell_selected_bg);
				v.setPadding(mTextPadding, mTextPadding, mTextPadding,
						mTextPadding);
				v.setLayoutParams(mTextViewLayoutParams);
			}
			break;
		}
	}

	/**
	 * 初始化默认状态下的处理：选择第一种充值卡
	 */
	private void setDefaultSelectedStatus() {
		if (mCards == null || mCards.size() == 0) {
			return;
		}
		int _Select = 0;// 0表示默认选择
		mSelectCardsIndex = _Select;
		mCardSellNoticeTextView.setText(mCards.get(_Select).notice);
		mFacePrices = mCards.get(_Select).facePrices;
		initFacePricesView(_Select);// 初始化面额View
		for (ImageView tv : mCardsTypes) {
			tv.setBackgroundResource(R.drawable.textview_border);
			tv.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
			tv.setLayoutParams(mTextViewLayoutParams);
		}
		mCardsTypes.get(_Select).setBackgroundResource(R.drawable.card_sell_selected_bg);
		mCardsTypes.get(_Select).setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
		mCardsTypes.get(_Select).setLayoutParams(mTextViewLayoutParams);

		mCardSellNoticeTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only after the login check and, from the home screen, after the pay-password check. It
	 * requires both a card and a face value before dealBuy.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 检查选择后，执行购买所选的充值卡
			if (mSelectCardsIndex == -1) {
				Toast.makeText(mContext, "请选择需要购买充值卡的种类",
						Toast.LENGTH_SHORT).show();
			} else if (mCardsFacePricesIndex == -1) {
				Toast.makeText(mContext, "请选择需要充值的面额", Toast.LENGTH_SHORT)
						.show();
			} else {
				dealBuy();
			}
		}
	};

	/**
	 * 处理当前购买充值卡的购买事件
	 */
	private void dealBuy() {

		// The summary reads, for example, the purchased goods as title plus "50元充值卡", followed on
		// a new line by an actual price of 48 yuan, both taken from the selected face value.
		StringBuilder stbNotice = new StringBuilder();
		stbNotice.append("您购买的商品为：").append(mCards.get(mSelectCardsIndex).title)
				.append(mFacePrices.get(mCardsFacePricesIndex).facePrice)
				.append("元充值卡").append("\n");
		stbNotice.append("实际售价：")
				.append(mFacePrices.get(mCardsFacePricesIndex).realPrice)
				.append("元");
		final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
		TextView tvNotice = payPasswordInput.getNoticeTextView();
		tvNotice.setText(stbNotice.toString());
		DialogHelper.showInputPwConfirmDialog(payPasswordInput,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String payPassword = payPasswordInput.getInput();
						// An empty password only shows a toast and keeps the dialog open; a
						// non-empty one is sent to buycard.
						if (TextUtils.isEmpty(payPassword)) {
							Toast.makeText(mContext, "请输入支付密码",
									Toast.LENGTH_SHORT).show();
						} else {
							buycard(payPassword, payPasswordInput);
						}
					}
				});
	}

	protected void buycard(final String payPassword,
			final InputPwConfirmLayout payPasswordInput) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", JaltenorApp.token);
		params.put("id", String.valueOf(mCards.get(mSelectCardsIndex).id));
		params.put("facePrice",
				mFacePrices.get(mCardsFacePricesIndex).facePrice);
		params.put("repositoryId",
				mFacePrices.get(mCardsFacePricesIndex).repositoryId);
		params.put("pwd", payPassword);
		// The logged copy drops token and pwd, so the password and session token are left out of
		// the log.
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		logParams.remove("pwd");
		Logger.w("参数", logParams.toString());
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getBuyCardUri(), JaltenorApp
				.get().getApiContext(), params);
		// The result is handled in onSucess4JSONObject; onSuccess is left empty. The dialog is
		// dismissed only when a JSON body arrives, and only code 200 opens MyGoodsActivity, while
		// other codes just show the server message.
		DetailModelUtil.getData(model,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t,
							int resultCode, String resultMsg) {
						if (t != null) {
							DialogHelper.dissmisslogoutConfirmDialog(mContext,
									payPasswordInput.getConatentEdit());
							if (resultCode == 200) {
								// 购买成功，跳转到我的商品页面
								Toast.makeText(mContext, resultMsg,
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(mContext,
										MyGoodsActivity.class);
								mContext.startActivity(intent);
							} else {
								Toast.makeText(mContext, resultMsg,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * 面额选择 初始化
	 * 
	 * @param index
	 */
	private void initFacePricesView(int index) {
		mCardsFacePricesTypes = new ArrayList<TextView>();
		// Rows are inserted right after the face-value title. Because old rows sit after it,
		// removing them does not shift the title, so the index taken before removal stays valid.
		int startIndex = mRootLinearLayout
				.indexOfChild(mCardSellMoneryCutTextView) + 1;// 插在面额标题之后
		for (LinearLayout ll : mFacePriceLayouts) {
			mRootLinearLayout.removeView(ll);
		}
		mFacePriceLayouts.clear();
		LinearLayout llEvery = null;
		for (int i = 0, j = startIndex; i < mFacePrices.size(); i++) {
			if (i % 3 == 0) {
				llEvery = new LinearLayout(mContext);
				llEvery.setLayoutParams(mLayoutParams);
				mRootLinearLayout.addView(llEvery, j);
				mFacePriceLayouts.add(llEvery);
				j++;
			}

			TextView tv = new TextView(mContext);
			tv.setBackgroundResource(R.drawable.card_sell_selected_bg);
			// The second call replaces the first, so new cells start with the unselected border
			// background.
			tv.setBackgroundResource(R.drawable.textview_border);
			dynamicSetBg(tv);
			tv.setTextSize(ZoomUtil.getTextSize(22));
			tv.setTextColor(Color.DKGRAY);
			tv.setSingleLine();
			tv.setText(mFacePrices.get(i).facePrice + "元");
			tv.setOnClickListener(this);
			// The tag carries the real price shown in the cash line when this cell is clicked; the
			// text shows the face value.
			tv.setTag(mFacePrices.get(i).realPrice + "元");
			llEvery.addView(tv);
			mCardsFacePricesTypes.add(tv);
		}
		// Pads the last face-value row with invisible cells in the same way as the card rows,
		// keeping cell widths equal.
		for (int i = mFacePrices.size(); i % 3 != 0; i++) {
			TextView tv = new TextView(mContext);
			tv.setTextSize(ZoomUtil.getTextSize(22));
			tv.setSingleLine();
			tv.setText("XXX");
			tv.setVisibility(View.INVISIBLE);
			dynamicSetBg(tv);
			llEvery.addView(tv);
		}
	}

	/**
	 * Applies centered gravity, the shared cell params and the padding. Callers call it after
	 * setting a background because the drawable can replace the padding.
	 */
	private void dynamicSetBg(TextView v) {
		v.setGravity(Gravity.CENTER);
		v.setLayoutParams(mTextViewLayoutParams);
		v.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);

	}
}
