/*
 * Builds an order panel from the order_examine_view layout for an OrderTO passed as the object,
 * showing or hiding its sections from the order's status id and whether the user is the seller.
 * Each constructor runs init, which inflates the layout, looks up the child views, sets visibility
 * from the order and then attaches click listeners. Those listeners gate the item-detail section
 * behind a pay-password check, then send the password or an arbitration reason to server endpoints
 * through DetailModel and DetailModelUtil. Responses update the panel, open IMActivity, or finish
 * the host Activity with RESULT_OK. Every handler that reads the order casts mObject to OrderTO.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UserCheckPwUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderExamineView extends LinearLayout {
	private Context mContext;
	
	/**
	 * Holds the order. It is cast to OrderTO wherever it is read, and it stays null when the
	 * one-argument constructor is used, in which case initDate leaves every section at its layout
	 * default.
	 */
	private Object mObject;

	private View mView;

	private TextView mTitleView;

	private ImageView mImageView;

	private LinearLayout mExtractViewLayout;

	private LinearLayout mChildViewLayout;
	
	private RelativeLayout mTitleViewLayout;
	
	private LinearLayout mChildEditViewLayout;
	
	private EditText mEditView;
	
	private Button mEditBtnConfirm;
	
	private TextView mDescriptionView;
	
	private LinearLayout mDescriptionLayout;
	
	private TextView mExtractTitleView;
	
	private LinearLayout mArbitrationViewLayout;
	
	private Button mArbitrationBtnConfirm;
	
	private LinearLayout mArbitrationingViewLayout;
	
	private Button mArbitrationingBtnConfirm;
	
	private LinearLayout mArbitrationFinishViewLayout;
	
	private Button mArbitrationFinishConfirm;
	
	private TextView mArbitrationingTitleView;
	
	/** Run when the arbitration consult button is clicked */
	private Runnable mRunnable;
	
	private TextView mArbitrationFinishPrompt;
	

	/**
	 * True while the purchased-item detail section (mChildViewLayout) is expanded. init starts it
	 * at false, so the first successful toggle expands the section.
	 */
	private boolean mDefalutFlag;
	
	public OrderExamineView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * object must be an OrderTO. runnable is what the arbitration-in-progress button runs, and
	 * this is the only constructor that sets it.
	 */
	public OrderExamineView(Context context, Object object, Runnable runnable)
	{
		super(context);
		mObject = object;
		mRunnable = runnable;
		init(context);
	}

	/**
	 * initView must run before initDate and setEvent, because both use the view fields it fills.
	 */
	private void init(Context context) {
		mContext = context;
		mDefalutFlag = false;
		mView = View.inflate(context, R.layout.order_examine_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(layoutParams);
		addView(mView);
		initView();
		initDate();
		setEvent();
	}

	private void initView() {
		mTitleViewLayout = (RelativeLayout) mView
				.findViewById(R.id.order_confirm_title_linearlayout);
		mExtractViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_look_linearlayout);
		mTitleView = (TextView) mView
				.findViewById(R.id.order_confirm_view_text_title);
		mImageView = (ImageView) mView
				.findViewById(R.id.view_text_title_icon);
		mChildViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_linearlayout);
		mChildEditViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_confirm_linearlayout);
		mEditView = (EditText) mView
				.findViewById(R.id.order_confirm_editText);
		// Caps the pay-password field at 10 characters, and shows what is typed as text, using the
		// visible-password variation on the text input class.
		mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		mEditView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		mEditBtnConfirm = (Button) mView
				.findViewById(R.id.order_confirm_submit);
		mDescriptionView = (TextView) mView
				.findViewById(R.id.order_confirm_infomation);
		mDescriptionLayout = (LinearLayout) mView
				.findViewById(R.id.order_confirm_infomation_layout);
		mExtractTitleView = (TextView) mView
				.findViewById(R.id.order_title);
		mArbitrationViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_for_arbitration_layout);
		mArbitrationBtnConfirm = (Button) mView
				.findViewById(R.id.order_for_arbitration_confirm_submit);
		mArbitrationingViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_for_arbitrationing_layout);
		mArbitrationingTitleView = (TextView) mView
				.findViewById(R.id.order_for_arbitrationing_Prompt);
		mArbitrationingBtnConfirm = (Button) mView
				.findViewById(R.id.order_for_arbitrationing_confirm_submit);
		mArbitrationFinishViewLayout = (LinearLayout) mView
				.findViewById(R.id.order_finish_submit_layout);
		mArbitrationFinishPrompt = (TextView) mView
				.findViewById(R.id.order_finish_submit_prompt);
		mArbitrationFinishConfirm = (Button) mView
				.findViewById(R.id.order_finish_submit);
	}

	/**
	 * Chooses sections from the parsed status id, which throws NumberFormatException if the id is
	 * not numeric. A seller with status 4 or 5 gets no changes. A seller with status 8 gets the
	 * in-progress block with seller wording. In every other case, including a seller with any
	 * other status, the buyer checks apply independently; for example, status 3 shows the finish
	 * prompt, the extract title and the extract layout, and shows the arbitration block only when
	 * canArbitrate is true.
	 */
	private void initDate() {
		if(mObject != null)
		{
			OrderTO order = (OrderTO)mObject;
			int orderStatus = Integer.parseInt(order.orderStatus.id);
			boolean flag = order.isSeller;
			if(flag && (4 == orderStatus || 5 == orderStatus))
			{
		        //只有买家才能点击查看采购详情中的商品详情
			}
			else if(flag && (8 == orderStatus))
			{
				mArbitrationingTitleView.setText(mContext.getResources().getString(R.string.For_Seller_Arbitration_Deal_For_IM));
				mArbitrationingBtnConfirm.setText(mContext.getResources().getString(R.string.For_Seller_Arbitration_Deal_For_ZiXun_IM));
				mArbitrationingViewLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				if(2 == orderStatus)
				{
					mExtractTitleView.setVisibility(View.VISIBLE);
					mExtractViewLayout.setVisibility(View.VISIBLE);
				}
				if(3 == orderStatus)
				{
					String buyStatusTwo = "如果收到的商品";
					String buyStatusThree = "确认无误";
					String buyStatusFour = ",请点击:";
					// Wraps the middle phrase in a font tag so that Html.fromHtml renders it in
					// #fb7d67 between the plain parts.
					String buyStatusThreeStyle= "<font color=\"#fb7d67\">" + buyStatusThree + "</font>";
					mArbitrationFinishPrompt.setText(Html.fromHtml(buyStatusTwo + buyStatusThreeStyle + buyStatusFour));
					mArbitrationFinishViewLayout.setVisibility(View.VISIBLE);

					mExtractTitleView.setVisibility(View.VISIBLE);
					mExtractViewLayout.setVisibility(View.VISIBLE);
					if(order.canArbitrate)
					{
						mArbitrationViewLayout.setVisibility(View.VISIBLE);
					}
				}
				if((4 == orderStatus))
				{
					mExtractViewLayout.setVisibility(View.VISIBLE);
				}
				if(8 == orderStatus)
				{
					// Same three-part pattern: the second string resource is coloured, and the
					// first and third are left plain around it.
					String arbitration1 = mContext.getResources().getString(R.string.For_Arbitration_Deal_For_IM1);
					String arbitration2 = mContext.getResources().getString(R.string.For_Arbitration_Deal_For_IM2);
					String arbitration3 = mContext.getResources().getString(R.string.For_Arbitration_Deal_For_IM3);
					String arbitration4= "<font color=\"#fb7d67\">" + arbitration2 + "</font>";
					mArbitrationingTitleView.setText(Html.fromHtml(arbitration1 + arbitration4 + arbitration3));
					mArbitrationingViewLayout.setVisibility(View.VISIBLE);
				}
				if(5 == orderStatus)
				{
					// Hides the in-progress block explicitly for status 5, whatever its visibility
					// is in the layout.
					mArbitrationingViewLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setEvent() {
		// The first click goes through UserCheckPwUtil's pay-password check, which is given the
		// toggle runnable. Once that runnable has run, checkPw is true and later clicks toggle the
		// section directly, with no new check.
		mTitleViewLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(checkPw)
				{
					runnable.run();
				}
				else
				{
					UserCheckPwUtil.getInstance().checkPayPw(mContext, runnable, "查看详情");
				}
			}
			
		});
		// An empty password shows a toast and sends no request. Otherwise the password is sent by
		// dealSumbit.
		mEditBtnConfirm.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				String inputString = mEditView.getText().toString();
				if(TextUtils.isEmpty(inputString))
				{
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT)
					.show();
				}
				else
				{
					dealSumbit(inputString);
				}
			}
		});
		mArbitrationFinishConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealFinishAtion();
			}
		});
		// Opens the arbitration dialog around a new OrderArbitrationConfirmLayout. Its confirm
		// listener rejects an empty reason with a toast. The dialog is closed only inside
		// orderArbitrate's response callback, so a rejected reason leaves it open.
		mArbitrationBtnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final OrderArbitrationConfirmLayout info = new OrderArbitrationConfirmLayout(mContext);
				DialogHelper.showOrderArbitrationDialog(info, new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						String inputString = info.getInput();
						if(TextUtils.isEmpty(inputString))
						{
							Toast.makeText(mContext, "请输入仲裁原因", Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							orderArbitrate(inputString);
						}
					}
					
				});
			}
		});
		mArbitrationingBtnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// mRunnable is set only by the three-argument constructor, so this button needs
				// that constructor to have been given a non-null runnable.
				mRunnable.run(); 
			}
		});
	}
	
	/**
	 * Posts the token and the pay password to the show-item URI for this order. Only when the
	 * response data is non-null and the code is 200 is the input row swapped for the description
	 * block, filled from the "description" field. A non-200 code shows the server message, or a
	 * default message if that is empty. Null data changes nothing.
	 */
	private void dealSumbit(String pw){
        OrderTO order = (OrderTO)mObject;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", JaltenorApp.token);
        params.put("payPwd", pw);
        DetailModel<JSONObject> orderShowItemModel = new DetailModel<JSONObject>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getOrderShowItemUri(order.orderId+""),
                JaltenorApp.get().getApiContext(), params);
        // onSuccess is left empty; every outcome is handled in onSucess4JSONObject.
        DetailModelUtil.getData(orderShowItemModel, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
            
            @Override
            public void onSucess4JSONObject(JSONObject data, int resultCode, String errorMessage) {
               if (data != null) {
            	   if(resultCode == 200)
            	   {
            		   mChildEditViewLayout.setVisibility(View.GONE);
            		   mDescriptionLayout.setVisibility(View.VISIBLE);
            		   String description = data.optString("description");
            		   mDescriptionView.setText(description);
            	   }
            	   else
            	   {
            		   String message = TextUtils.isEmpty(errorMessage)?"获取商品详细信息失败":errorMessage;
            		   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            	   }
               }
            }
        });
	}
	
	/**
	 * pw carries the arbitration reason, which is sent as "description". The dialog is dismissed
	 * on any response. A 200 code opens IMActivity with sessionKey "1" and the order id as a
	 * string. Any other code shows the server message, or a default message if that is empty.
	 */
	private void orderArbitrate(String pw){
        final OrderTO order = (OrderTO)mObject;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", JaltenorApp.token);
		params.put("description", pw);
        DetailModel<JSONObject> orderShowItemModel = new DetailModel<JSONObject>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getOrderArbitrateUri(order.orderId+""),
                JaltenorApp.get().getApiContext(), params);
        DetailModelUtil.getData(orderShowItemModel, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
            
            @Override
            public void onSucess4JSONObject(JSONObject data, int resultCode, String errorMessage) {
               DialogHelper.dissmissOrderArbitrationDialog();
               if(resultCode == 200)
               {
            	   Intent im = new Intent(mContext, IMActivity.class);
	    	       im.putExtra("sessionKey", "1");
	               im.putExtra("KEY_ITEM_TO_ORDER_ID", order.orderId+"");
	               mContext.startActivity(im);
                   Toast.makeText(mContext, "仲裁申请成功，请立即联系咨询客服进行处理", Toast.LENGTH_SHORT).show();
               }
               else
               {
            	   String message = TextUtils.isEmpty(errorMessage)?"验证失败":errorMessage;
            	   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
               }
            }
        });
	}
	
	/**
	 * Builds a confirm/cancel dialog whose notice has a coloured middle phrase, and makes its
	 * content field visible for the pay password. An empty entry shows a toast and keeps the
	 * dialog open; otherwise the entry goes to dealFinish.
	 */
	private void dealFinishAtion()
	{
		ConfirmCancaelLayout confirmCancaelLayout = new ConfirmCancaelLayout(mContext);
		confirmCancaelLayout.getTitleTextView().setText("确认交易");
		TextView noticeTextView = confirmCancaelLayout.getNoticeTextView();
		String buyStatusWaitTradeTwo = "若";
	    String buyStatusTWoTwo = "确认购买到的商品无误";
	    String buyStatusWaitTradeThree = ",请输入支付密码,完成交易。";
	    String buyStatusTwo = "<font color=\"#fb7d67\">" + buyStatusTWoTwo + "</font>";
		noticeTextView.setText(Html.fromHtml(buyStatusWaitTradeTwo + buyStatusTwo + buyStatusWaitTradeThree));
		final EditText contentInput = confirmCancaelLayout.getContentEditText();
		contentInput.setVisibility(View.VISIBLE);
		DialogHelper.showConfirmCancaelDialog(confirmCancaelLayout, new OnClickListener(){

			@Override
			public void onClick(View v) {
				String inputString = contentInput.getText().toString();
				if(TextUtils.isEmpty(inputString))
				{
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT)
					.show();
				}
				else
				{
					dealFinish(inputString);
				}
			}
			
		});
	}
	
	/**
	 * Posts the token, the pay password and the order id to the approve URI. On a non-null 200
	 * response it closes the dialog and finishes the host with RESULT_OK, which requires mContext
	 * to be an Activity, because it is cast. On failure it shows the server message or a default,
	 * and the dialog stays open.
	 */
	private void dealFinish(String pw){
        OrderTO order = (OrderTO)mObject;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", JaltenorApp.token);
		params.put("payPwd", pw);
		params.put("orderId", order.orderId+"");
        DetailModel<JSONObject> orderShowItemModel = new DetailModel<JSONObject>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getOrderApproveUri(),
                JaltenorApp.get().getApiContext(), params);
        DetailModelUtil.getData(orderShowItemModel, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
            
            @Override
            public void onSucess4JSONObject(JSONObject data, int resultCode, String errorMessage) {
               if (data != null) {
            	   if(resultCode == 200)
            	   {
            		   DialogHelper.dissmissConfirmCancelDialog();
                       ((Activity)mContext).setResult(Activity.RESULT_OK);
                       ((Activity)mContext).finish();
            	   }
            	   else
            	   {
            		   String message = TextUtils.isEmpty(errorMessage)?"操作失败":errorMessage;
            		   Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                       .show();
            	   }
               }
            }
        });
	}
	
	/**
	 * Set to true by the toggle runnable after the first successful check. Nothing in this class
	 * sets it back to false, so the password is asked for only once per view.
	 */
	boolean checkPw = false;
	/** Toggles the purchased item details once the pay password has been checked */
	private Runnable runnable = new Runnable()
	{

		@Override
		public void run() {
			checkPw = true;
			// Alternates between two states: it collapses the section with the
			// Check_Purchased_Title text and the down icon, or expands it with the Check_Purchased
			// text and the up icon.
			if(mDefalutFlag)
			{
				mDefalutFlag = false;
		    	String title = mContext.getResources().getString(
		    			R.string.Check_Purchased_Title);
		    	mTitleView.setText(title);
		        mImageView.setBackgroundResource(R.drawable.gift_sellview_down);
				mChildViewLayout.setVisibility(View.GONE);
			}
			else
			{
				mDefalutFlag = true;
		    	String title = mContext.getResources().getString(
		    			R.string.Check_Purchased);
		    	mTitleView.setText(title);
		        mImageView.setBackgroundResource(R.drawable.gift_sellview_up);
				mChildViewLayout.setVisibility(View.VISIBLE);
			}
		}
		
	};
}
