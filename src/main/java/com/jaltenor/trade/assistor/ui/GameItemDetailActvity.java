/*
 * Shows one trade item as a title, middle and bottom view stacked in a body layout, with a
 * favourite toggle on the navigation bar. The item comes from a parcelable ItemTO extra, or is
 * fetched by the "gameId" extra when none was passed. action rebuilds the body from mItemTo and
 * dynamicInitStyle sets the title and favourite icon. The middle view receives
 * updatePriceCallBack, which re-fetches the item and rebuilds the body. The right button toggles
 * the favourite when logged in, otherwise it opens the login screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.GameDetailBottomView;
import com.jaltenor.trade.assistor.ui.widget.GameDetailMiddleView;
import com.jaltenor.trade.assistor.ui.widget.GameDetailTitleView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameItemDetailActvity extends BaseActivity {
	private View mView;
	private GameDetailTitleView mTitleView;

	private Context mContext;
	private String mGameId;

	private LinearLayout mBodyLayout;

	private String mGameTitle;
	protected String mAvailBalance;
	private String mMsg;
	private String mErrorMsg;
	private String mSkipActivityName;
	private ItemTO mItemTo;

	/**
	 * Handed to GameDetailMiddleView; running it re-fetches the item through initItemTo, whose
	 * success handler rebuilds all three views.
	 */
	private Runnable updatePriceCallBack = new Runnable() {

		@Override
		public void run() {
			initItemTo();
		}
	};

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mGameId = getIntent().getStringExtra("gameId");
		mGameTitle = getIntent().getStringExtra("gameName");
		mItemTo = getIntent().getParcelableExtra("ItemTO");
		mSkipActivityName = getIntent().getStringExtra(
				"KEY_INTENT_WHICH_ACTIVITY");
		initView();
		if (mItemTo != null) {
			action(mItemTo.isOnlineTrade);
		} else  if(TextUtils.isNotEmpty(mGameId)){
			// Until the item arrives, the bar shows the passed title and the collect_select image;
			// dynamicInitStyle replaces both once data is in.
			getNavigationBarWidget().setRightImageStyle(
					mGameTitle,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBackPressed();
						}
					}, rightListener, R.drawable.collect_select);
			getBottomNavigationBar().setVisibility(View.VISIBLE);
			initItemTo();
		}

		return mView;
	}

	private void initItemTo() {
		// On a refresh the id comes from the loaded item, overriding the id taken from the intent.
		if(mItemTo != null){
			mGameId = String.valueOf(mItemTo.id);
		}
		Uri gameItemUri = UriHelper.getShopGameItemInfoUri(mGameId);
		DetailModel<ItemTO> detailModel = new DetailModel<ItemTO>(
				JaltenorApp.get().getRequestQueue(), gameItemUri, JaltenorApp
						.get().getApiContext(), null);
		DetailModelUtil.getData(detailModel,
				new AbstractDataCallback<ItemTO>(null, mContext) {
					@Override
					public void onSuccess(ItemTO t) {
						// Results other than 200 are ignored, leaving the current views as they
						// are.
						if (t.resultCode == 200) {
							mItemTo = t;
							if(mItemTo != null){
								action(mItemTo.isOnlineTrade);
							}
						}
					}
				});

	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		// Restyling needs the item's title and favourite flag, so it waits until mItemTo is set.
		if (mItemTo != null) {
			dynamicInitStyle();
		}
	}

	private void dynamicInitStyle() {
		String title = mItemTo.title;
		int imageRes = mItemTo.isFavor ? R.drawable.collect_select
				: R.drawable.collect_normal;
		getNavigationBarWidget().setRightImageStyle(title, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		}, rightListener, imageRes);

		getBottomNavigationBar().setVisibility(View.VISIBLE);
	}

	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Not logged in: the login screen opens and no request is sent.
			if (JaltenorApp.isLogin) {
				dealSumbit();
				
			} else {
				Intent intent = new Intent(mContext,
						LoginActivity3.class);
				startActivity(intent);
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initView() {
		mView = View.inflate(getApplicationContext(),
				R.layout.gameitemdetail_activity, null);
		mBodyLayout = (LinearLayout) mView
				.findViewById(R.id.linearLayoutContent);
	}

	private void action(boolean isOnlineTrade) {
		// Clearing first makes a refresh replace the three views rather than append another set.
		mBodyLayout.removeAllViews();
		// The seller flag comes from isMyGoods and is passed to every part view.
		boolean isSeller = mItemTo.isMyGoods;
		mTitleView = new GameDetailTitleView(mContext, mItemTo, isSeller);
		GameDetailMiddleView middleView = new GameDetailMiddleView(mContext, mItemTo,isSeller,
				updatePriceCallBack);
		GameDetailBottomView bottomView = new GameDetailBottomView(mContext, mItemTo,isSeller);

		mBodyLayout.addView(mTitleView);
		mBodyLayout.addView(middleView);
		mBodyLayout.addView(bottomView);
		dynamicInitStyle();
	}

	private void dealSumbit() {
		if (mItemTo == null) {
			return;
		}
		Uri uri;
		// The endpoint and both toast texts follow the current flag; the texts go into fields so
		// the callback can read them.
		if (!mItemTo.isFavor) {
			uri = UriHelper.getFavorAddUri();
			mMsg = "收藏成功";
			mErrorMsg = "收藏失败";
		} else {
			uri = UriHelper.getMemberFavordeleteUri();
			mMsg = "取消收藏成功";
			mErrorMsg = "取消收藏失败";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UriHelper.getToken());
		params.put("itemId", mItemTo.id + "");
		DetailModel<JSONObject> detailModel = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), uri, JaltenorApp.get()
						.getApiContext(), params);
		DetailModelUtil.getData(detailModel,
				new AbstractDataCallback<JSONObject>(null, mContext) {

					// Left empty; the outcome is handled in onSucess4JSONObject, which receives
					// the result code.
					@Override
					public void onSuccess(JSONObject t) {
					}

					@Override
					public void onSucess4JSONObject(JSONObject json,
							int resultCode, String errorMsg) {
						if (resultCode == 200) {
							// The icon is chosen from the old flag before it flips: with isFavor
							// false the add call succeeds, the icon becomes collect_select and
							// isFavor becomes true.
							getNavigationBarWidget().setRightImage(
									mItemTo.isFavor ? R.drawable.collect_normal
											: R.drawable.collect_select);
							mItemTo.isFavor = !mItemTo.isFavor;
							Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, mErrorMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Both branches set JaltenorApp.isVisible to true and finish, whatever mSkipActivityName
		// holds.
		if (mSkipActivityName != null
				&& mSkipActivityName.equals("MEMBER_FAVOR_ACTVITY")) {
			JaltenorApp.isVisible = true;
			finish();
		} else {
			JaltenorApp.isVisible = true;
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only sets JaltenorApp.isVisible to true; the request code, result code and data are not
		// read.
		JaltenorApp.isVisible = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
