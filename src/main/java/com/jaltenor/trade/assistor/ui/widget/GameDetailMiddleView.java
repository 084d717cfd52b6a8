/*
 * Builds the middle panel of an item detail screen for either the seller or a buyer, choosing a
 * layout and button actions from the item's online-trade flag, status and sellStatus. Seller
 * actions open dialogs that call the server to take the item down or change its price, or start
 * other activities. Buyer actions check login and quantity, then hand off to BuyUtil or a
 * quick-buy or login screen. A Timer ticks once a second and posts to a Handler, which advances a
 * local clock and redraws the time left before the item is taken down. The timer is cancelled on
 * detach and restarted on reattach.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.CustomGalleryActivity;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.ui.QuickBuyActivity;
import com.jaltenor.trade.assistor.ui.TransactionInfoActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BuyUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 游戏详情主页面的Middle区域
 */
public class GameDetailMiddleView extends LinearLayout {
	private ItemTO mItemTo;
	private Context mContext;
	/**
	 * Static, so every instance shares one value; the constructor sets it to 10 minus the item's
	 * snapshot count, e.g. 3 snapshots leave 7 uploads.
	 */
	public static int imageNum = 0;
	private boolean mIsSeller;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private Runnable mUpdatePriceCallBack;
	/**
	 * Local clock for the countdown: each Handler tick adds 1000 ms to it instead of rereading the
	 * system time, and reattaching resets it to now.
	 */
	private Long mCurrenDate = System.currentTimeMillis();
	/**
	 * Quantity handed to the quick-buy screen; it keeps 1 unless a valid stock quantity was
	 * entered.
	 */
	private int buyNum = 1;

	public GameDetailMiddleView(Context context, ItemTO itemTo,
			boolean isSeller, Runnable updatePriceCallBack) {
		super(context);
		mContext = context;
		mItemTo = itemTo;
		mIsSeller = isSeller;
		mUpdatePriceCallBack = updatePriceCallBack;
		initView();
		// Runs after initView, which is fine because the upload listener reads imageNum only when
		// clicked.
		imageNum = 10 - mItemTo.snapshotCnt;
	}

	/**
	 * Inflates one of three layouts, binds its views and listeners, then adds it as this view's
	 * only child; every branch assigns v before it is used.
	 */
	private void initView() {
		View v = null;
		if (mIsSeller) {
			// An online-trade item that is on sale gets the full seller toolbar: upload
			// screenshots, change price, take down.
			if (mItemTo.isOnlineTrade == true && mItemTo.status == 1 && mItemTo.sellStatus == 0) {
				v = View.inflate(mContext, R.layout.game_detail_seller_online_middle_view, null);
				Button btnUploadImage = (Button) v.findViewById(R.id.btnUploadImage);
				Button btnUpdatePrice = (Button) v.findViewById(R.id.btnUpdatePrice);
				Button btnStopBuy = (Button) v.findViewById(R.id.btnStopBuy);
				TextView sellerMiddleTime = (TextView)v.findViewById(R.id.tvSellerMiddleTime);
				setTimer(sellerMiddleTime);
				btnUploadImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Zero or fewer remaining slots blocks the picker; otherwise the gallery
						// gets the item id and the remaining slot count.
						if (imageNum <= 0) {
							Toast.makeText(mContext, "该商品上传图片数量达到最大值",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									"您最多还可以上传" + imageNum + "张截图",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(mContext,
									CustomGalleryActivity.class);
							i.putExtra("action", "Jaltenor.ACTION_MULTIPLE_PICK");
							i.putExtra("id", String.valueOf(mItemTo.id));
							i.putExtra("imageNum", imageNum);
							mContext.startActivity(i);
						}
					}
				});
				btnUpdatePrice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updatePrice();
					}
				});
				btnStopBuy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteGoods();
					}
				});
			} else {
				v = View.inflate(mContext, R.layout.game_detail_seller_middle_view, null);
    			TextView sellerMiddleTime = (TextView)v.findViewById(R.id.tvSellerMiddleTime);
    			Button sellerMiddleSumbit = (Button)v.findViewById(R.id.btSellerMiddleSumbit);
				// The status values decide the message and button: -1 online offers relisting via
				// reLoad, below -1 hides the button, and on-sale starts the countdown with a
				// take-down button.
				if (mItemTo.isOnlineTrade == true && mItemTo.status == -1) {
					sellerMiddleTime.setText("该商品已下架");
					sellerMiddleSumbit.setText("重新上架该商品");
					sellerMiddleSumbit.setBackgroundResource(R.drawable.select_btn_login);
					sellerMiddleSumbit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							reLoad();
						}
					});				
				}else if (mItemTo.isOnlineTrade == true && mItemTo.status < -1) {
					sellerMiddleTime.setText("该商品已售出或已下架");
					sellerMiddleSumbit.setVisibility(View.GONE);
				}else {
					if (mItemTo.status == 1 && mItemTo.sellStatus == 0) {
		    			setTimer(sellerMiddleTime);
		    			sellerMiddleSumbit.setText("立即下架该商品");
		    			sellerMiddleSumbit.setBackgroundResource(R.drawable.select_btn_login);
		    			sellerMiddleSumbit.setOnClickListener(new OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					deleteGoods();
		    				}
		    			});
		            } else if (mItemTo.status == -1) {
		            	if (mItemTo.isOnlineTrade == true) {
		            		sellerMiddleTime.setText("该商品已下架");
		            		sellerMiddleSumbit.setText("立即下架该商品");
		        			sellerMiddleSumbit.setBackgroundResource(R.drawable.select_btn_findpwd);
		        			sellerMiddleSumbit.setOnClickListener(new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					reLoad();
		        				}
		        			});	
		            	}else {
		            		sellerMiddleTime.setText("该商品已售出或已下架");
		    				sellerMiddleSumbit.setVisibility(View.GONE);
		            	}
		            }else if (mItemTo.status < -1) {
						sellerMiddleTime.setText("该商品已售出或已下架");
						sellerMiddleSumbit.setVisibility(View.GONE);
					}
				}
			}
		} else {
			v = View.inflate(mContext, R.layout.game_detail_buyer_middle_view, null);
			LinearLayout llBuyerMiddleArea1 = (LinearLayout) v.findViewById(R.id.llBuyerMiddleArea1);
			LinearLayout lldownBuyerArea = (LinearLayout) v.findViewById(R.id.lldownBuyerArea);
			LinearLayout buyerMiddleArea2 = (LinearLayout) v.findViewById(R.id.llBuyerMiddleArea2);
			TextView tvArea3 = (TextView) v.findViewById(R.id.tvArea3);
			Button btnSubmit = (Button) v.findViewById(R.id.btnBuyerSubmit);
			Button btnBrgain = (Button) v.findViewById(R.id.btnBuyerBrgain);
			ImageView ivBuyerRank = (ImageView) v.findViewById(R.id.ivBuyerMiddleRank);
			TextView tvBuyerMiddleStockCnt = (TextView) v.findViewById(R.id.tvBuyerMiddleStockCnt);
			TextView tvBuyerMiddleTime = (TextView)v.findViewById(R.id.tvbuyerMiddleTime);
			final EditText etBuyerStockInput = (EditText) v.findViewById(R.id.etBuyerMiddleStockInput);
			// Online items buy one unit; offline non-stock items that are on sale and not the
			// user's own also buy one; anything else reads a quantity from the input field.
			btnSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemTo.isOnlineTrade == true) {
						if (JaltenorApp.isLogin) {
							BuyUtil.getInstance().toBuy(mContext, mItemTo, 1);
						} else {
							quickBuy();
						}
					} else {
						if (!mItemTo.isStock && mItemTo.sellStatus == 0 && !mItemTo.isMyGoods && mItemTo.status == 1) {
							if (JaltenorApp.isLogin) {
								BuyUtil.getInstance().toBuy(mContext, mItemTo, 1);
							} else {
								quickBuy();
							}
						} else {
							// The input must parse and fall within 0 to stockCnt; a parse failure
							// in either the input or stockCnt shows the same invalid-quantity
							// toast, and 0 asks the user to enter a quantity.
							String sNum = etBuyerStockInput.getText().toString();
							if (TextUtils.isEmpty(sNum)) {
								Toast.makeText(mContext, "数量不能为空", Toast.LENGTH_SHORT).show();
							} else {
								int iNum;
								try {
									iNum = Integer.parseInt(sNum);
									int num = Integer.parseInt(mItemTo.stockCnt);
									if (iNum < 0 || iNum > num) {
										Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
										return;
									}
								} catch (Exception e) {
									Toast.makeText(mContext, "数量不合法", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
									return;
								}
								if (iNum > 0) {
									// Stored before quickBuy so the quick-buy intent carries the
									// chosen quantity.
									buyNum = iNum;
									if (JaltenorApp.isLogin) {
										BuyUtil.getInstance().toBuy(mContext, mItemTo, iNum);
									} else {
										quickBuy();
									}
								} else {
									Toast.makeText(mContext, "请填写购买数量", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			});
			btnBrgain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (JaltenorApp.isLogin) {
						BuyUtil.getInstance().toBargain(mContext, mItemTo);
					} else {
						actionLogin();
					}
				}
			});
			// The buyer countdown runs whatever the item's status; getExpireDate yields the sold
			// message or an empty string once time runs out.
			setTimer(tvBuyerMiddleTime);
			// Both branches make the rank icon visible; an empty credit point falls back to a
			// fixed drawable.
			if (TextUtils.isNotEmpty(mItemTo.salerCreditPoint)) {
				ivBuyerRank.setVisibility(View.VISIBLE);
				DetailBinderFactory.bindIconNoRoundCorner(ivBuyerRank,
						mItemTo.salerCreditPoint, null);
			} else {
				ivBuyerRank.setVisibility(View.VISIBLE);
				ivBuyerRank.setImageResource(R.drawable.bg_home_topadv_selected);
			}
			// Only an on-sale item keeps the purchase areas; otherwise both are hidden and tvArea3
			// is shown instead.
			if (mItemTo.status == 1 && mItemTo.sellStatus == 0) {
				if (mItemTo.isOnlineTrade) {
					lldownBuyerArea.setVisibility(View.GONE);
					if (!mItemTo.canBargain) {
						btnBrgain.setVisibility(View.GONE);
					}
				} else {
					if (!mItemTo.canBargain) {
						btnBrgain.setVisibility(View.GONE);
					}
					if (!mItemTo.isStock) {
						lldownBuyerArea.setVisibility(View.GONE);
					}
					tvBuyerMiddleStockCnt.setText("(库存:" + mItemTo.stockCnt + ")");
				}
			} else {
				llBuyerMiddleArea1.setVisibility(View.GONE);
				buyerMiddleArea2.setVisibility(View.GONE);
				tvArea3.setVisibility(View.VISIBLE);
			}
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		addView(v);
	}

	/**
	 * Opens the transaction info screen for this item as type 2, group "1", then finishes the
	 * current activity, so mContext must be an Activity.
	 */
	protected void reLoad() {
		Intent intent = new Intent(mContext, TransactionInfoActivity.class);
		intent.putExtra("gameName", mItemTo.title);
		intent.putExtra("sgId", (mItemTo.id) + "");
		intent.putExtra("type", 2);
		intent.putExtra("groupType", "1");
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
	
	/**
	 * Returns the countdown text from the parsed expire time minus mCurrenDate, split into
	 * zero-padded days, hours, minutes and seconds. A parse failure leaves the expire time at 0,
	 * so the interval is negative and the expired branch runs.
	 */
	private String getExpireDate(String expireDate) {
		String surplusDate = "";
		long interval = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lCreateDate = 0;
		try {
			lCreateDate = sdf.parse(expireDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		interval = lCreateDate - mCurrenDate;
		// Once expired, the text stays empty unless sellStatus is 1 or 2 with status not -1, or
		// status is neither 1 nor 0; those cases give the sold-or-delisted message.
		if (interval <= 0) {
			if (mItemTo.sellStatus == 1 || mItemTo.sellStatus == 2) {
				if (mItemTo.status != -1) {
					surplusDate = "该商品已出售或已下架";
				}
			}

			if (mItemTo.status != 1 && mItemTo.status != 0) {
				surplusDate = "该商品已出售或已下架";
			}
		} else {
			// Each unit takes what the larger units leave: 90,061,000 ms gives 1 day, 1 hour, 1
			// minute and 1 second, shown as "01天01小时01分01秒下架".
			long days = interval / (1000 * 60 * 60 * 24);
			String dDays = days + "";
			if (days < 10) {
				dDays = "0" + days;
			}
			long hours = (interval - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			String dHours = hours + "";
			if (hours < 10) {
				dHours = "0" + hours;
			}
			long minutes = (interval - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60)) / (1000 * 60);
			String dMinutes = minutes + "";
			if (minutes < 10) {
				dMinutes = "0" + minutes;
			}
			long seconds = (interval - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
			String dSeconds = seconds + "";
			if (seconds < 10) {
				dSeconds = "0" + seconds;
			}
			boolean isExpired = false;
			// A positive interval under 1000 ms rounds every unit to 0 and counts as expired, so
			// an empty string is returned.
			if (days <= 0 && hours <= 0 && minutes <= 0 && seconds <= 0) {
				isExpired = true;
			}
			if (days >= 30) {
				dDays = "6";
			}
			surplusDate = dDays + "天" + dHours + "小时" + dMinutes + "分" + dSeconds + "秒下架";
			if (isExpired)
				surplusDate = "";
		}
		return surplusDate;
	}

	/**
	 * Creates the Handler on the calling thread, which is where the TextView is updated; each
	 * message adds one second to the local clock and redraws the text.
	 */
	private void setTimer(final TextView textView) {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCurrenDate = mCurrenDate + 1000;
				textView.setText(getExpireDate(mItemTo.expireDate));
			};
		};
		startTimer();
	}

	/**
	 * The TimerTask runs on the Timer's own thread, so it only posts an empty message and leaves
	 * the view update to the Handler; the first tick comes after 10 ms, then once every 1000 ms.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		mTimer.schedule(mTimerTask, 10, 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only when setTimer has built a Handler and a detach has cancelled the timer;
		// the first attach after construction finds the timer still running.
		if (mHandler != null && mTimer == null) {
			mCurrenDate = System.currentTimeMillis();
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling the timer and removing queued messages stops updates after detach; setting
		// mTimer to null lets onAttachedToWindow restart it.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Sends the take-down request for this item id; on status 200 it opens the goods list with
	 * flag 1 and finishes the current activity, otherwise it shows the server message.
	 */
	private void dealDelete() {
		DetailModelUtil.getData(
				UriHelper.getGoodsDeleteUri(String.valueOf(mItemTo.id)), null,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject t, int status,
							String msg) {
						if (status == 200) {
							Toast.makeText(mContext, "下架成功", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent(mContext,
									MyGoodsActivity.class);
							intent.putExtra("flag", 1);
							mContext.startActivity(intent);
							((Activity) mContext).finish();
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Shows a confirm dialog; confirming dismisses it before sending the take-down request.
	 */
	private void deleteGoods() {
		ConfirmGameDeleteLayout layout = new ConfirmGameDeleteLayout(mContext);
		layout.getTitleTextView().setText("立即下架");
		TextView txtView = layout.getNoticeTextView();
		txtView.setText("确认将当前商品立即下架？");
		txtView.setMovementMethod(LinkMovementMethod.getInstance());// 设置可点击
		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dissmissConfirmCancelDialog();
				dealDelete();
			}
		});
	}

	/**
	 * Rejects empty, non-integer or below-10 prices with a toast and keeps the dialog open; a
	 * valid price sends the request and dismisses the dialog at once, and on status 200 the
	 * success path dismisses again and runs the update callback.
	 */
	private void dealUpdatePrice(String price) {
		if (TextUtils.isEmpty(price)) {
			Toast.makeText(mContext, "修改价格不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			int finalPrice = Integer.parseInt(price);
			if (finalPrice < 10) {
				Toast.makeText(mContext, "价格不能低于10元", Toast.LENGTH_SHORT).show();
			} else {
				DetailModelUtil.getData(UriHelper.getSetPriceUri(
						String.valueOf(mItemTo.id), finalPrice), null,
						new AbstractDataCallback<JSONObject>(null, mContext) {

							@Override
							public void onSuccess(JSONObject t) {
							}

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int status, String msg) {
								if (status == 200) {
									DialogHelper.dissmissConfirmCancelDialog();
									Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
									mUpdatePriceCallBack.run();

								} else {
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							}
						});
				DialogHelper.dissmissConfirmCancelDialog();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "输入价格不合法", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the soft keyboard before showing the price dialog; confirming passes the dialog's
	 * input text to dealUpdatePrice.
	 */
	private void updatePrice() {
		final ConfirmGameUpdatePriceLayout layout = new ConfirmGameUpdatePriceLayout(mContext);
		layout.getTitleTextView().setText("修改价格");
		closeSoftKeyBoard();
		DialogHelper.showConfirmCancaelDialog(layout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dealUpdatePrice(layout.getInputText());
			}
		});
	}

	/**
	 * Starts login with request code 0, passing the item id, title and a tag naming the detail
	 * screen, then finishes the current activity.
	 */
	private void actionLogin() {
		Intent intentBuy = new Intent(mContext, LoginActivity3.class);
		intentBuy.putExtra("gameId", mItemTo.id + "");
		intentBuy.putExtra("gameName", mItemTo.title + "");
		intentBuy.putExtra("KEY_INTENT_WHICH_ACTIVITY",
				"GAME_ITEM_DETAIL_ACTVITY");
		((Activity) mContext).startActivityForResult(intentBuy, 0);
		((Activity) mContext).finish();
	}

	/**
	 * Unlike actionLogin, this keeps the current activity open; it passes the item itself and
	 * buyNum to the quick-buy screen.
	 */
	private void quickBuy() {
		Intent intent = new Intent(mContext, QuickBuyActivity.class);
		intent.putExtra("gameId", mItemTo.id + "");
		intent.putExtra("gameName", mItemTo.title + "");
		intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", "GAME_ITEM_DETAIL_ACTVITY");
		intent.putExtra("ItemTO", mItemTo);
		intent.putExtra("buyNum", buyNum);
		((Activity) mContext).startActivityForResult(intent, 0);
	}
	
	private void closeSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hides the keyboard only when some view has focus, since its window token is needed.
		if (((Activity) mContext).getCurrentFocus() != null)  
			   imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
