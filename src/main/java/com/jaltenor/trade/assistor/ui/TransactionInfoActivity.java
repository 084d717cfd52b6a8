/*
 * An Android screen for a multi-step form that lists goods for sale, with the step chosen by the
 * "groupType" extra ("1", "2" or "3"). On creation it reads its intent extras and requests the
 * form definition from the server. ControlsViewManger then builds the form's controls. On steps 1
 * and 2 the confirm button validates the values with a check-info request, then starts a new
 * instance of this activity for the next step, carrying forward the values collected so far. Step
 * 3 sends every collected value to the goods-add endpoint and opens MyGoodsActivity. The form
 * response can replace the goods id and sgId that later requests send.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.data.to.ModelViewTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.ui.widget.controls.ControlsViewManger;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TransactionInfoActivity extends BaseActivity {
	private View mView;
	private Context mContext;
	private TextView mPathTitle;
	private LinearLayout mDynamicParamLayout;
	private LinearLayout mParentLayout;
	private String mGameName;
	private ControlsViewManger mViewManger;
	private Button mBtnAction;
	private String mGoodsId;
	private String mCId;
	private String mPath;
	private int mType;
	private ImageView mStepView;
	/**
	 * Values collected on earlier steps, read from the "value" extra on steps 2 and 3 and left
	 * null on step 1.
	 */
	private HashMap<String, String> mHashMapValue;
	private String mGroupType;
	private DGLoading mEmptyViewNotice;
	private LinearLayout mInfoPrompt;
	private TextView mInfoPromptAction;
	private TextView mPathAction;
	private LinearLayout mPathLayout;
	/**
	 * setStyle overwrites this with the "sgId" extra, which is null when the extra is absent.
	 */
	private String mSgId = "";
	/**
	 * Agreement text from the form response, shown by the prompt link if present.
	 */
	private String mAgreement;

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		// initView must run before setStyle, because setStyle writes into the views it looks up.
		// initModleViewDate runs last because its request uses the extras that setStyle reads.
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mViewManger = new ControlsViewManger(this);
		mView = View.inflate(getApplicationContext(),
				R.layout.transaction_info_activity, null);
		initView();
		setStyle();
		setEvent();
		initModleViewDate();
		return mView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the application object as the current activity each time it
		// comes to the front.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("填写交易信息",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}

	private void initView() {
		mDynamicParamLayout = (LinearLayout) mView
				.findViewById(R.id.transaction_info_dynamic_model_view_layout);
		mDynamicParamLayout = (LinearLayout) mView
				.findViewById(R.id.transaction_info_dynamic_model_view_layout);
		mPathLayout = (LinearLayout) mView
				.findViewById(R.id.transaction_info_path);
		mPathTitle = (TextView) mView
				.findViewById(R.id.transaction_info_path_title);
		mStepView = (ImageView) mView.findViewById(R.id.transaction_info_step);
		mInfoPrompt = (LinearLayout) mView
				.findViewById(R.id.transaction_info_prompt);
		mInfoPromptAction = (TextView) mView
				.findViewById(R.id.transaction_info_prompt_action);
		mPathAction = (TextView) mView
				.findViewById(R.id.transaction_path_action);
		mBtnAction = (Button) mView.findViewById(R.id.transaction_info_confirm);
		mParentLayout = (LinearLayout) mView
				.findViewById(R.id.transaction_info_parent);
		mEmptyViewNotice = (DGLoading) mView
				.findViewById(R.id.transaction_info_empty);

		// The error view starts in its error state. Retry reloads the form only when the network
		// is connected; otherwise it hides the form and keeps the error view shown.
		mEmptyViewNotice.showLoadedErrorItem();
		mEmptyViewNotice.setRetryOnClick(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.isNetworkConnected(mContext)) {
					initModleViewDate();
				} else {
					mParentLayout.setVisibility(View.GONE);
					mEmptyViewNotice.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void setStyle() {
		Intent intent = getIntent();
		// Type defaults to 1 when the extra is missing; type 2 hides the path row further down.
		mType = intent.getIntExtra("type", 1);
		mGameName = intent.getStringExtra("gameName");
		mGoodsId = intent.getStringExtra("goodsId");
		mGroupType = getIntent().getStringExtra("groupType");
		mCId = getIntent().getStringExtra("cId");
		mSgId = getIntent().getStringExtra("sgId");
		mPath = getIntent().getStringExtra("path");
		// Step 1 shows the agreement prompt. Steps 2 and 3 hide it and take the earlier steps'
		// values, and step 3 also relabels the button as submit.
		if ("1".equals(mGroupType)) {

			mStepView
					.setBackgroundResource(R.drawable.transaction_info_step1);
			mInfoPrompt.setVisibility(View.VISIBLE);

		} else if ("2".equals(mGroupType)) {

			mStepView
					.setBackgroundResource(R.drawable.transaction_info_step2);
			mInfoPrompt.setVisibility(View.GONE);
			mHashMapValue = (HashMap<String, String>) getIntent()
					.getSerializableExtra("value");
		} else if ("3".equals(mGroupType)) {

			mStepView
					.setBackgroundResource(R.drawable.transaction_info_step3);
			mInfoPrompt.setVisibility(View.GONE);
			mHashMapValue = (HashMap<String, String>) getIntent()
					.getSerializableExtra("value");
			mBtnAction.setText(mContext.getResources().getString(
					R.string.sumbit));
		}
		mViewManger.setGoodsId(mGoodsId);
		mPathTitle.setText(mPath);
		if (mType == 2) {
			mPathLayout.setVisibility(View.GONE);
		}
	}

	private void setEvent() {
		mBtnAction.setOnClickListener(onBtnClickListenr);
		mInfoPromptAction.setOnClickListener(onInfoPromptActionClickListenr);
		mPathAction.setOnClickListener(onPathActionClickListenr);
	}

	View.OnClickListener onBtnClickListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A null result from the view manager makes the click do nothing. checkInfo and
			// dealSell each read the values again themselves.
			Map<String, String> value = mViewManger.getValueOfViews();
			if (value != null) {
				if ("1".equals(mGroupType)) {
					checkInfo();

				} else if ("2".equals(mGroupType)) {

					checkInfo();
				} else if ("3".equals(mGroupType)) {

					dealSell();
				}

			}
		}
	};

	View.OnClickListener onInfoPromptActionClickListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, WebviewActivity.class);
			intent.putExtra("title", "交易助手商品出售协议");
			// Without an agreement from the server, the web view is opened with only a title.
			if (TextUtils.isNotEmpty(mAgreement)) {
				intent.putExtra("content", mAgreement);
			}
			startActivity(intent);
		}
	};

	View.OnClickListener onPathActionClickListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Returns result code 102 to the caller and closes this step.
			setResult(102);
			finish();
		}
	};

	/**
	 * 加载交易信息表单数据
	 */
	private void initModleViewDate() {

		// The form request is built from the type, goods id, cId, group type and sgId read in
		// setStyle.
		DetailModel<ModelViewTO> model = new DetailModel<ModelViewTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getGoodsGoAdd(
						mType, mGoodsId, mCId, mGroupType,mSgId),
				JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<ModelViewTO>(
				null, mContext) {

			@Override
			public void onSuccess(ModelViewTO t) {
				// A null response changes nothing on screen. The agreement, goodsId and sgId are
				// updated before the code check, so they change even when loading fails.
				if (t != null) {
					short code = t.resultCode;
					if (TextUtils.isNotEmpty(t.agreement)) {
						mAgreement = t.agreement;
					}
					if (TextUtils.isNotEmpty(t.goodsId)) {
						mGoodsId = t.goodsId;
					}
					if (TextUtils.isNotEmpty(t.sgId)) {
						mSgId = t.sgId;
					}
					// Only code 200 shows the form; any other code shows the error view and a
					// toast.
					if (code == 200) {
						mParentLayout.setVisibility(View.VISIBLE);
						mEmptyViewNotice.setVisibility(View.GONE);
						dynamicInitModleView(t.modelViewListTo);
					} else {
						mParentLayout.setVisibility(View.GONE);
						mEmptyViewNotice.setVisibility(View.VISIBLE);
						Toast.makeText(mContext, "获取取货信息失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 动态生成modleview
	 * 
	 * @param result
	 */
	private void dynamicInitModleView(List<ModelViewItemTo> result) {
		// 清空mViewManger
		mViewManger.recycle();
		// Builds a single view from the item list and appends it to the dynamic parameter
		// container.
		View view = mViewManger.getViewFromData(result);
		mDynamicParamLayout.addView(view);
	}

	/**
	 * 检查交易信息
	 * 
	 */
	private void checkInfo() {
		Map<String, String> value = mViewManger.getValueOfViews();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", UriHelper.getToken());
		map.put("groupType", mGroupType);
		map.put("goodsId", mGoodsId);
		// Form values are added last, so a form key named token, groupType or goodsId replaces the
		// value set above.
		map.putAll(value);

		DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper
						.getGoodscheckInfo(), JaltenorApp.get().getApiContext(),
				map);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			@Override
			public void onSuccess(JSONObject t) {

			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode,
					String resultMsg) {
				// On 200 this step passes: the same activity is started for the next group type,
				// and the ids, path and type are copied so the next step builds the same request.
				if (resultCode == 200) {

					// Step 1 forwards only its own values. Step 2 merges in the values it
					// received, so step 3 gets both sets. For example, step 1 {a=1} and step 2
					// {b=2} give step 3 {a=1, b=2}, and on a shared key the earlier step's value
					// wins.
					HashMap<String, String> value = (HashMap<String, String>) mViewManger
							.getValueOfViews();

					Intent intent = new Intent();
					intent.putExtra("goodsId", mGoodsId);
					intent.putExtra("cId", mCId);
					intent.putExtra("sgId", mSgId);
					intent.putExtra("gameName", mGameName);
					intent.putExtra("path", mPath);
					intent.putExtra("type", mType);
					intent.setClass(mContext,
							TransactionInfoActivity.class);
					if ("1".equals(mGroupType)) {
						intent.putExtra("groupType", "2");
						intent.putExtra("value", value);

					} else if ("2".equals(mGroupType)) {
						intent.putExtra("groupType", "3");
						value.putAll(mHashMapValue);
						intent.putExtra("value", value);
					}
					startActivity(intent);
				} else {
					// Falls back to a fixed message when the server gives none.
					String msg = resultMsg;
					if (TextUtils.isEmpty(resultMsg)) {
						msg = "商品信息无效";
					}

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 出售商品
	 */
	private void dealSell() {
		Map<String, String> value = mViewManger.getValueOfViews();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", UriHelper.getToken());
		map.put("groupType", mGroupType);
		map.put("goodsId", mGoodsId);
		// sgId is sent only when it is non-empty and is not the literal text "null".
		if(TextUtils.isNotEmpty(mSgId)&&!mSgId.equals("null")){
			map.put("sgId", mSgId);
		}
		// Earlier steps' values go in first and the current form's values last, so on a duplicate
		// key the current form wins.
		if (mHashMapValue != null) {
			map.putAll(mHashMapValue);

		}
		map.putAll(value);

		DetailModel<JSONObject> model = new DetailModel<JSONObject>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getGoodsAdd(),
				JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(
				null, mContext) {

			@Override
			public void onSuccess(JSONObject t) {

			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode,
					String resultMsg) {
				// On 200 it shows a success toast and opens MyGoodsActivity with flag 1; this
				// activity itself is not finished here.
				if (resultCode == 200) {
					Toast.makeText(mContext, "上架成功", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClass(mContext, MyGoodsActivity.class);
					intent.putExtra("flag", 1);
					startActivity(intent);

				} else {
					// Falls back to a fixed failure message when the server gives none.
					String msg = resultMsg;
					if (TextUtils.isEmpty(resultMsg)) {
						msg = "出售商品失败";
					}

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
