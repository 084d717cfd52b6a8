/*
 * Builds a Q-coin purchase panel: it inflates its layout, requests the card price list, and lays
 * each face value out as a tappable tile in rows of three. Tapping a tile shows its prices and
 * records the choice in the last* fields, which the buy button's runnable, toBuy and the submit
 * listener then read in turn. The buy button sends users who are not logged in to the login flow.
 * Otherwise it runs the runnable, behind a pay-password check when built with the home flag, which
 * opens a password dialog whose confirm posts the purchase and opens MyGoodsActivity on a 200
 * result.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.QQCardTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UserCheckPwUtil;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QQCardSellView extends LinearLayout {
	/**
	 * Password dialog layout of the current purchase; set by ConfirmBuyQQCardClickListener's
	 * constructor and read again in its result callback to dismiss the dialog.
	 */
	private InputPwConfirmLayout payPasswordInput;
	private String lastFacePrice;// 上一次选择面值的价格
	private String lastRealPrice;// 上一次选择实际卖价的价格
	private String lastRepositoryId; // 上一次选择面值的标识

	private Context mContext;
	private View mView;
	private LinearLayout qqCardPriceList;
	private TextView pricesNoticeTextView;
	private TextView mOldPriceView;
	private TextView mRealPriceView;
	/**
	 * Real face-value tiles in creation order; placeholders are not added, so a new selection
	 * resets only real tiles.
	 */
	private List<TextView> pricesTv;

	/**
	 * Shared by every tile and placeholder: a third of the screen width minus 5, with weight 1, so
	 * three items split each row evenly.
	 */
	private LinearLayout.LayoutParams mPriceLayoutParams;
	private int mTextPadding;
	
	/**
	 * When true the buy button asks for the pay password before running the purchase step; the
	 * one-argument constructor leaves it false.
	 */
	private boolean mFromHomeFlag = false;

	public QQCardSellView(Context context,boolean flag) {
		super(context);
		mFromHomeFlag =flag;
		init(context);
	}

	public QQCardSellView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		pricesTv = new ArrayList<TextView>();
		mContext = context;
		// The context is cast to Activity to get its inflater, so this view can only be built with
		// an Activity context.
		mView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.qq_card_sellview, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(layoutParams);
		addView(mView);

		// Starts the price request; dealTo reads the views looked up below, so the callback must
		// arrive after init finishes.
		initData();

		mOldPriceView = (TextView) findViewById(R.id.show_qq_card_old_price);
        // Strike-through shows the original price as crossed out next to the real price.
        mOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        
		mRealPriceView = (TextView) findViewById(R.id.show_qq_card_real_price);
		
		qqCardPriceList = (LinearLayout) findViewById(R.id.qqCardPriceList);
		pricesNoticeTextView = (TextView) findViewById(R.id.qq_card_notice);
		Button qqCardBuyButton = (Button) findViewById(R.id.qq_card_buy);
		qqCardBuyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Not logged in: hand off to the check flow with this screen's tag and stop, so no
				// purchase starts.
				if (!JaltenorApp.isLogin) {
					UserCheckPwUtil.getInstance().doAction(mContext, "CARD_SELL_ACTIVITY");
					return;
				}
				
				if (mFromHomeFlag) {
					UserCheckPwUtil.getInstance().checkPayPw(mContext, runnable, "购买Q币");
				} else {
					if (runnable != null) {
						runnable.run();
					}
				}

			}

		});
	}
	
	/**
	 * Purchase step run by the buy button; it refuses to continue until a tile has been tapped,
	 * because lastFacePrice is only set by ShowRealPriceClickListener.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			if (lastFacePrice == null || lastFacePrice.trim().length() == 0) {
				Toast.makeText(mContext, "请选择您需要充值的金额", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			toBuy();
		
		}
	};

	private void initData() {

		DetailModel<QQCardTO> qqCardModel = new DetailModel<QQCardTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getQQCardSellUri(),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(qqCardModel,
				new AbstractDataCallback<QQCardTO>(null, mContext) {

					@Override
					public void onSuccess(QQCardTO t) {
						dealTo(t);
					}
				});
	}

	/**
	 * Builds the tile grid from the response; a null response leaves the panel empty with no
	 * notice text.
	 */
	private void dealTo(QQCardTO qqCard) {
		if (qqCard == null) {
			return;
		}

		pricesNoticeTextView.setText(qqCard.notice);
		int padding = ZoomUtil.getIntForScalX(5);
		
		// Params for each row container: full width, wrap height, side margins from dimens and a
		// small scaled top gap.
		LinearLayout.LayoutParams mTmpLayoutParams = new LinearLayout.LayoutParams(-1,  -2);
	    mTmpLayoutParams.setMargins((int)mContext.getResources().getDimension(R.dimen.main_external_left_margins),
	    		ZoomUtil.getIntForScalX(2),
	    		(int)mContext.getResources().getDimension(R.dimen.main_external_right_margins), 
	    		0 );
		
		mPriceLayoutParams = new LinearLayout.LayoutParams(
				(JaltenorApp.SCREEN_WIDTH/3) - 5 ,(int)mContext.getResources().getDimension(R.dimen.main_middle_big_button_height));
        mPriceLayoutParams.setMargins(padding, padding, padding, padding);
        mPriceLayoutParams.gravity = Gravity.CENTER;
        mPriceLayoutParams.weight = 1.0f;
        mTextPadding = (int)mContext.getResources().getDimension(R.dimen.main_internal_padding_margins);
        LinearLayout tmpLinearLayout = null;
        
		// Each price entry becomes one tile whose click listener captures that entry's face price,
		// real price, original price and repository id.
		for (int i = 0 , length = qqCard.facePrices.size(); i < length; i++) {
			final TextView priceTv = new TextView(mContext);
			priceTv.setBackgroundResource(R.drawable.card_sell_selected_bg);
			priceTv.setBackgroundResource(R.drawable.textview_border);
			priceTv.setTextSize(ZoomUtil.getTextSize(22));
			priceTv.setTextColor(Color.DKGRAY);
			dynamicSetBg(priceTv);
			
			final String facePrice = qqCard.facePrices.get(i).facePrice;
			final String oldPrice =  qqCard.facePrices.get(i).oriPrice;
			final String realPrice = qqCard.facePrices.get(i).realPrice;
			final String repositoryId = qqCard.facePrices.get(i).repositoryId;
			if (TextUtils.isEmpty(oldPrice)) {
				mOldPriceView.setVisibility(View.GONE);
			} else {
				if (oldPrice.equals(realPrice)) {
					mOldPriceView.setVisibility(View.GONE);
				} else {
					 mOldPriceView.setVisibility(View.VISIBLE);
				}
			}
			

			
			priceTv.setOnClickListener(new ShowRealPriceClickListener(facePrice,realPrice, oldPrice, repositoryId));
			priceTv.setText(qqCard.facePrices.get(i).facePrice+"元");
            priceTv.setGravity(Gravity.CENTER);
			// A new horizontal row starts at every third index, e.g. 7 prices give rows at i = 0,
			// 3 and 6 holding 3, 3 and 1 tiles.
			if (i % 3 == 0) {
				tmpLinearLayout = new LinearLayout(mContext);
				tmpLinearLayout.setLayoutParams(mTmpLayoutParams);
				tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				qqCardPriceList.addView(tmpLinearLayout);
			}
			tmpLinearLayout.addView(priceTv);
			pricesTv.add(priceTv);
		}
		
		// 用不可见的占位项补满最后一行
		for (int j = qqCard.facePrices.size(); j % 3 != 0; j++) {
            // Continuing the example, j runs 7 and 8, adding two placeholders; 6 prices add none,
            // and with no prices the loop never runs, so the null row is never touched. INVISIBLE
            // keeps each placeholder's space so real tiles stay one third wide.
            TextView textView = new TextView(mContext);
            textView.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
        	textView.setTextSize(ZoomUtil.getTextSize(22));
        	textView.setSingleLine();
        	textView.setText("XXX");
        	textView.setLayoutParams(mPriceLayoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setVisibility(View.INVISIBLE);
            tmpLinearLayout.addView(textView);
        }
		
	}

	/**
	 * Builds the confirmation text from the recorded face and real price and shows it in a new
	 * password dialog whose confirm is a ConfirmBuyQQCardClickListener bound to that dialog
	 * layout.
	 */
	private void toBuy() {

		StringBuilder notice = new StringBuilder();
		notice.append("您购买的商品为：")
				.append(lastFacePrice).append("元Q币\n");
		notice.append("实际售价：").append(lastRealPrice).append("元");

		InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
		TextView noticeTextView = payPasswordInput.getNoticeTextView();
		noticeTextView.setText(notice.toString());

		DialogHelper.showInputPwConfirmDialog(payPasswordInput,
				new ConfirmBuyQQCardClickListener(payPasswordInput));
	}

	private class ConfirmBuyQQCardClickListener implements OnClickListener {

		public ConfirmBuyQQCardClickListener(InputPwConfirmLayout payPassword) {
			payPasswordInput = payPassword;
		}

		@Override
		public void onClick(View arg0) {
			
			// An empty password only shows a toast and leaves the dialog open; otherwise the
			// request carries the login token, the recorded face price and repository id, and the
			// password.
			String payPassword = payPasswordInput.getInput();
			
			if (TextUtils.isEmpty(payPassword)) {
				Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("token", JaltenorApp.token);
				reqParams.put("facePrice", lastFacePrice);
				reqParams.put("repositoryId", lastRepositoryId);
				reqParams.put("pwd", payPassword);
				
				DetailModel<JSONObject> configModel = new DetailModel<JSONObject>(
						JaltenorApp.get().getRequestQueue(),
						UriHelper.getQQCardSellSumbitUri(),
						JaltenorApp.get().getApiContext(), reqParams);
				DetailModelUtil.getData(configModel,
						new AbstractDataCallback<JSONObject>(null, mContext) {
							@Override
							public void onSuccess(JSONObject t) {
							}

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int errorNO, String errorMsg) {
								if (t == null) {
								} else {
									// Any status other than 200 shows the server message, or a
									// default wrong-password text when it is empty, and dismisses
									// the dialog through its edit field; 200 opens MyGoodsActivity
									// and toasts success.
									if (errorNO != 200) {
										String toastRes = TextUtils.isEmpty(errorMsg) ? "支付密码错误"
												: errorMsg;
										Toast.makeText(mContext, toastRes,
												Toast.LENGTH_LONG).show();
										DialogHelper
												.dissmisslogoutConfirmDialog(
														mContext,
														payPasswordInput
																.getConatentEdit());
										return;
									} else {
										Intent intent = new Intent();
										intent.setClass(mContext,
												MyGoodsActivity.class);
										mContext.startActivity(intent);
										Toast.makeText(mContext,"购买成功",Toast.LENGTH_LONG).show();
									}
								}
							}
						});
			

			}
		}
	}

	/**
	 * Click handler for one tile, holding the four values of its price entry.
	 */
	private class ShowRealPriceClickListener implements OnClickListener {
        private String facePrice;
        private String realPrice;
		private String oldPrice;
		private String repositoryId;

		public ShowRealPriceClickListener(String facePrice,String realPrice, String oldPrice, String repositoryId) {
			this.facePrice = facePrice;
			this.realPrice = realPrice;
			this.oldPrice = oldPrice;
			this.repositoryId = repositoryId;
		}

		@Override
		public void onClick(View v) {
			
			// Shows the entry's prices, then records them as the current selection read by the buy
			// step and the submit request.
			mOldPriceView.setText("原价:"+oldPrice+"元");
			mRealPriceView.setText(realPrice+"元");
			
			lastFacePrice = facePrice;
			lastRealPrice = realPrice;
			lastRepositoryId = repositoryId;

			// Resets every tile to the plain border before marking the tapped one, so only one
			// tile looks selected.
			Iterator<TextView> iterator = pricesTv.iterator();
			while (iterator.hasNext()){
				TextView tv = iterator.next();
				tv.setBackgroundResource(R.drawable.textview_border);
				dynamicSetBg(tv);
			}
			View view = v;
			view.setBackgroundResource(R.drawable.card_sell_selected_bg);
			dynamicSetBg((TextView)view);
		}

	}
	
	

	/**
	 * Reapplied after each background change so every tile keeps centered text and the same shared
	 * size and padding.
	 */
	private void dynamicSetBg(TextView tv) {
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(mPriceLayoutParams);
		tv.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
	}
}
