/*
 * Shows one order's details and lets the user reach customer service about it. The order is
 * fetched by the id passed in the launching intent. On success, initView stacks a top view and one
 * status-dependent view into mOrderStateLayout, and for buyers adds a featured-product view.
 * Contact actions in those views call chatIM, which loads the service list and routes the outcome
 * through mHandler: an error toast, direct entry into IMActivity for a single agent, or the
 * right-hand sliding menu for several. chatIM shows the loading dialog, and each of these outcomes
 * hides it.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.data.to.CSListTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.DGLoading;
import com.jaltenor.trade.assistor.ui.widget.FeaturedProdView;
import com.jaltenor.trade.assistor.ui.widget.InspectionView;
import com.jaltenor.trade.assistor.ui.widget.OrderExamineView;
import com.jaltenor.trade.assistor.ui.widget.OrderImView;
import com.jaltenor.trade.assistor.ui.widget.OrderStockingView;
import com.jaltenor.trade.assistor.ui.widget.OrderTopView;
import com.jaltenor.trade.assistor.ui.widget.OrderTrusteeshipView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	
	private Context mContext;
	private OrderTO mOrderTO;
	private String mOrderId;
	private String mTitle;
	
	private LinearLayout mOrderTopLayout;
	private LinearLayout mOrderStateLayout;
	private LinearLayout mFeatureProdLayout;
	private Handler mHandler;
	/**
	 * Last service list returned to chatIM. actionIM and toggleRightMenu read it after the handler
	 * message, so it is assigned before that message is sent.
	 */
	private CSListTO mCSListTO;
	/**
	 * Toast text for failures. It starts as the default set in onCreate and is replaced by any
	 * non-empty server csStatusInfo other than the literal "null". The replacement stays for later
	 * requests.
	 */
	private String mCsStatusInfo;
	
	/**
	 * Message codes for mHandler, sent only from chatIM's callbacks.
	 */
	private static final int FLAG_FAILURE = 0;
	private static final int FLAG_SUCCESS_AUTOMATI = 1;
	private static final int FLAG_SUCCESS_MANUAL = 2;
	
	private SlidingMenu mSlidingMenuContainer;
	private OrderImView mOrderIMView;
	/**
	 * Used raw as the right-menu width, and converted through UiUtils.getInt as the IM side view's
	 * left padding.
	 */
	private final static int offertRightWidth = 260;
	private ScrollView mScrollView;
	private DGLoading mEmptyViewNotice;
	
	@Override
    protected View getMainViewInOnCreateMethod() {
	    super.getMainViewInOnCreateMethod();
	    mContext = this;
		mScrollView = (ScrollView) View.inflate(getApplicationContext(), R.layout.order_activity, null);
		mOrderTopLayout=(LinearLayout)mScrollView .findViewById(R.id.order_info_top_layout);
		mOrderTopLayout.setVisibility(View.GONE);
		mOrderStateLayout =(LinearLayout)mScrollView .findViewById(R.id.order_info_state_layout);
		mFeatureProdLayout =(LinearLayout)mScrollView .findViewById(R.id.featured_prodView_layout);
		
		// The order id comes only from the launching intent, and every request here (detail,
		// service list, agent choice) is built from it.
		mOrderId = this.getIntent().getStringExtra("KEY_ITEM_TO_ORDER_ID");
		//view init
		initDGLoading();
	    // The detail request starts before mHandler exists. Only chatIM's callbacks use the
	    // handler, and chatIM runs from views that exist only after the order has loaded.
	    initOrder();
		//event
	    initHandler();
		return mScrollView;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//界面初始化(会调用getMainViewInOnCreateMethod方法)
		mContext = this;
		mCsStatusInfo = "当前客服全忙，请稍候再试";
		mSlidingMenuContainer = new SlidingMenu(this);
		// mOrderTO is whatever initOrder has stored so far, possibly null. initOrder's success
		// callback passes the loaded order again through setDate once this view exists.
		mOrderIMView=new OrderImView(mContext,mSlidingMenuContainer,mOrderId,mOrderTO);
		int pading=UiUtils.getInt(this, offertRightWidth);
		mOrderIMView.setPadding(pading, 0, 0, 0);
		mSlidingMenuContainer.setRightMenu(mOrderIMView);
		// The base content view must leave the activity layout before it can become the sliding
		// menu's content; the menu is then added in its place.
		getActivityLayout().removeView(getParentView());
		mSlidingMenuContainer.setContentView(getParentView());
		getActivityLayout().addView(mSlidingMenuContainer);
		mSlidingMenuContainer.setRightMenuWidth(offertRightWidth);
		// Swiping is off on both sides, so the right menu opens only through toggleRightMenu.
		mSlidingMenuContainer.getContentView().setMoveListener(null);
		mSlidingMenuContainer.setLeftMenuEnable(false);
		mSlidingMenuContainer.setRightMenuEnable(false);
	}
	
	private void initDGLoading() {
		mEmptyViewNotice = (DGLoading)mScrollView.findViewById(R.id.order_info_empty);
        // The error item with its retry button is shown first; initView hides it once an order
        // loads. Retry calls initOrder again; initView clears the earlier views before adding
        // new ones.
        mEmptyViewNotice.showLoadedErrorItem();
        mEmptyViewNotice.setRetryOnClick(new View.OnClickListener() {
        	public void onClick(View v) {
        		initOrder();
    		}
		});
    }
	
	private void initHandler() {
		// Created on the thread running onCreate, so messages sent from network callbacks are
		// handled there, where toasts, the dialog and the menu are changed.
		mHandler=new Handler(){
		    public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			    switch(msg.what){
			        case FLAG_FAILURE:
			            hideLoading();
			            Toast.makeText(mContext, mCsStatusInfo, Toast.LENGTH_SHORT).show();
			        break;
			        case FLAG_SUCCESS_AUTOMATI:
			            automaticAction();
			        break;
			        case FLAG_SUCCESS_MANUAL:
			            toggleRightMenu();
			        break;
			    }
		    }
		};
    }
	
	private void initOrder() {
		 //请求订单详情
        DetailModel<OrderTO> dm = new DetailModel<OrderTO>(JaltenorApp.get().getRequestQueue(), UriHelper.getOrderUri(mOrderId),JaltenorApp.get().getApiContext(),null );
        DetailModelUtil.getData(dm, new AbstractDataCallback<OrderTO>(null,mContext) {
        	
            @Override
            public void onSuccess(OrderTO t) {
            	// A null response is ignored, and a non-200 code only shows a toast. In both cases
            	// mOrderTO and the views keep their previous state.
            	if(t!=null){
            		if(t.resultCode==200){
            			mOrderTO=t;
            			initView();
            			if(mOrderIMView!=null){
            			    mOrderIMView.setDate(mOrderTO);
            			}
            		}else{
            			Toast.makeText(mContext, "获取订单详情失败", Toast.LENGTH_SHORT).show();
            		}
            	}
            }
        });
    }
	
	private void initView() {
		mTitle = "订单详情";
		if(mOrderTO == null){
            mEmptyViewNotice.setVisibility(View.VISIBLE);
        }else{
        	mEmptyViewNotice.setVisibility(View.GONE);
        	// The navigation title becomes the order status description; mTitle keeps it for
        	// setNavigationBarStyle on later resumes.
        	mTitle=mOrderTO.orderStatus.description;
        	getNavigationBarWidget().setDynamicSettingTitle(mTitle);
        	// Both containers are cleared first, so a retry replaces the views instead of stacking
        	// duplicates.
        	mOrderStateLayout.removeAllViews();
        	mFeatureProdLayout.removeAllViews();
        	//先动态加载最上面那一层
			dynamicInitTopView();
			// The status id arrives as a string and must parse as an integer.
			int status=Integer.parseInt(mOrderTO.orderStatus.id);
			String orderType=mOrderTO.orderType;
			boolean isSeller=mOrderTO.isSeller;
			if(!isSeller){
				dynamicInitFeatureProdView();
			}
			//由订单类型 加载第二层是什么View
			if(!isSeller&&orderType.endsWith("2")||orderType.endsWith("3")){
				dynamicInitOrderStockingView();
			}else{
				//由状态 加载第二层是什么View  
				switch(status) {
			      case 1:
			    	  dynamicInitOrderStockingView();
			          break;
			      case 2:
			    	  if(isSeller){
			    		  dynamincInitInspectionView();
			    	  }else{
			    	  	  dynamicInitOrderingView();
			    	  }
			          break;
			      case 3:
			    	  if(isSeller){
			    		  dynamincInitInspectionView();
			    	  }else{
			    	  	  dynamicInitOrderingView();
			    	  }
			          break;
			      case 4:
			    	  dynamicInitOrderingView();
			          break;
			      case 5:
			    	  dynamicInitOrderingView();
			          break;
			      case 6:
			    	  dynamicInitOrderStockingView();
			          break;
			      case 7:
			    	  dynamicInitOrderStockingView();
			          break;
			      case 8:
			    	  dynamicInitOrderingView();
			          break;
			      case 9:
			    	  dynamincInitOrderTrusteeshipView();
			          break;
			      default:
			    	  break;
				}
			}
		}
    }
	
	private void dynamicInitTopView() {
		OrderTopView view = new OrderTopView(mContext, mOrderTO);
		mOrderStateLayout.addView(view);
    }
	
	private void dynamicInitOrderStockingView() {
		  Runnable ongoRunnable =new Runnable(){
				@Override
				public void run() {
                    //联系卖家
					chatIM();	
				}
			};
		 
		 // The runnable is handed to the view as its contact action and calls chatIM.
		 OrderStockingView view=new OrderStockingView(mContext,mOrderTO,ongoRunnable);
		 mOrderStateLayout.addView(view);
    }
	
	private void dynamicInitOrderingView() {
		Runnable ongRunnable =new Runnable(){
			@Override
			public void run() {
				// Status and type are read when the action runs, from the current mOrderTO. Status
				// 8 with type exactly "1" opens IMActivity with the fixed session key "1" and
				// skips the service-list request; every other case goes through chatIM.
				int status=Integer.parseInt(mOrderTO.orderStatus.id);
				String orderType=mOrderTO.orderType;
				if(status==8&&orderType.equals("1")){
					//打开主导对话框
					Intent intent =new Intent(mContext,IMActivity.class);
					intent.putExtra("sessionKey", "1");
					mContext.startActivity(intent);
				}else{
					chatIM();	
				}
			}
		};
        OrderExamineView view=new OrderExamineView(mContext,mOrderTO,ongRunnable);
        mOrderStateLayout.addView(view);
    }	
	
	private void dynamincInitOrderTrusteeshipView() {
		Runnable OngoingRunnable =new Runnable(){
			@Override
			public void run() {
				chatIM();	
			}
		};
	    OrderTrusteeshipView view=new OrderTrusteeshipView(mContext,mOrderTO,OngoingRunnable);
	    mOrderStateLayout.addView(view);
	}
	
	private void dynamincInitInspectionView() {
		InspectionView view =new InspectionView(mContext, mOrderTO);
		mOrderStateLayout.addView(view);
	}
	
	private void dynamicInitFeatureProdView() {
		ItemTO item = new ItemTO();
		// itemId must parse as a long. Per initView, only buyers reach this method.
		item.id = Long.parseLong(this.mOrderTO.itemId);
		item.title = this.mOrderTO.itemTitle;
		FeaturedProdView viw = new FeaturedProdView(mContext, item);
		mFeatureProdLayout.addView(viw);
	}
	
	
	// 请求客服列表：单个客服直接进入IM，多个客服则打开右边的侧边栏
	private void chatIM() {
		// Shown here and hidden by whichever handler branch the response leads to.
		showLoading();
		DetailModel<CSListTO> dm = new DetailModel<CSListTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getOrdeIMmUri(mOrderId), JaltenorApp.get()
						.getApiContext(), null);
		DetailModelUtil.getData(dm, new AbstractDataCallback<CSListTO>(null, mContext) {
					// Both loading hooks are left empty because this class shows and hides the
					// dialog itself.
					@Override
					public void onStartLoading() {
					}
					
					@Override
					public void onLoaded() {
					}
					@Override
					public void onError(Throwable t) {
					    // Failures go through mHandler so the toast and the dialog change run on
					    // the handler's thread.
					    mHandler.sendEmptyMessage(FLAG_FAILURE);
						t.printStackTrace();
					}
					
					@Override
					public void onSuccess(CSListTO t) {
					    mCSListTO=t;
						if(mCSListTO == null){
							mHandler.sendEmptyMessage(FLAG_FAILURE);
						}else{
							if(TextUtils.isNotEmpty(t.csStatusInfo)&&!t.csStatusInfo.equals("null")) {
								mCsStatusInfo = t.csStatusInfo;
							}
							ArrayList<CSListItemTO> currentcsItemList =t.csItemList;
							// A missing or empty list counts as failure. Exactly one agent takes
							// the automatic path; two or more open the sidebar for the user to
							// pick.
							if(currentcsItemList==null|| (currentcsItemList!=null&&currentcsItemList.size()==0)){
								mHandler.sendEmptyMessage(FLAG_FAILURE);
							}else if(currentcsItemList.size() == 1){
								mHandler.sendEmptyMessage(FLAG_SUCCESS_AUTOMATI);
							}else{
								mHandler.sendEmptyMessage(FLAG_SUCCESS_MANUAL);
							}
						}
					}
				});
	}
	
	private void automaticAction(){
		 // Requests a fresh IM count, then waits. The listener or the runnable delayed by 10 ms,
		 // whichever runs first, calls actionIM, which unhooks both so the other does nothing.
		 CheckNewTimer.updateImNewCnt(); //主动请求数据
		 NewMsgSettings.getInstance(mContext).addNewMsgListener(listener);
		 mHandler.postDelayed(runnable, 10);
	}

	// 延时后无论IM数据是否更新都执行actionIM
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			actionIM();
		}
	};

	private void actionIM() {
		// Removing both triggers first keeps actionIM from running twice for one request.
		NewMsgSettings.getInstance(mContext).removeListener(listener);
		mHandler.removeCallbacks(runnable);
		hideLoading();
		
		// Reached only through FLAG_SUCCESS_AUTOMATI, so csItemList has exactly one entry here.
		CSListItemTO item=mCSListTO.csItemList.get(0);
		String sessionKey=item.sessionKey;
		String id =item.id;
		
		if(TextUtils.isNotEmpty(sessionKey)){
			// 已经有了分配好的客服,直接跳转到IM
			Intent intent = new Intent(mContext, IMActivity.class);
			intent.putExtra("sessionKey", sessionKey);
			mContext.startActivity(intent);
		}else if(TextUtils.isNotEmpty(id)){
			//未分配之前默认选择第一个在线客服 
			choiceIM(Integer.parseInt(id));
		}else{
			Toast.makeText(mContext, mCsStatusInfo, Toast.LENGTH_SHORT).show();	
		}
	}
    // 请求为本订单分配指定的客服
	private void choiceIM(int id) {
				// Assigns the chosen agent id to this order. actionIM has already hidden the
				// loading dialog, so this request runs without it.
				DetailModel<JSONObject> dm = new DetailModel<JSONObject>(
						JaltenorApp.get().getRequestQueue(), UriHelper
								.getChoiceOrdeIMmUri(mOrderId,
										id), JaltenorApp.get().getApiContext(), null);
				DetailModelUtil.getData(dm,new AbstractDataCallback<JSONObject>(
								null, mContext) {
							@Override
							public void onSuccess(JSONObject t) {
							}

							@Override
							public void onSucess4JSONObject(
									final JSONObject t, int resultCode,String resultMsg) {
								if(resultCode!=200){
									// Uses the server message, or a fallback text when that
									// message is empty.
									resultMsg=TextUtils.isEmpty(resultMsg)?"信息获取失败":resultMsg;
									Toast.makeText(mContext,resultMsg, Toast.LENGTH_SHORT).show();
								}else{
									//分配成功之后，等待IM数据更新再进入会话
									CheckNewTimer.updateImNewCnt(); //主动请求数据
								    // One-shot listener that removes itself after opening the
								    // chat, with sessionKey read from the assignment response.
								    // Unlike automaticAction, no delayed fallback is posted, so
								    // the chat opens only when an IM count change is reported.
								    NewMsgSettings.getInstance(mContext).addNewMsgListener(new NewMsgSettings.NewMsgListener() {
								    	@Override
										public void onImCntChange(int cnt) {
								    		String sessionKey = t.optString("sessionKey");
								    		// 已经有了分配好的客服,直接跳转到IM
								    		Intent intent = new Intent(mContext, IMActivity.class);
								    		intent.putExtra("sessionKey", sessionKey);
								    		mContext.startActivity(intent);
								    		NewMsgSettings.getInstance(mContext).removeListener(this);
										}
								    	
										@Override
										public void onMsgCntChange(int cnt) {}
									});
								}
							}
						});
	}

	/**
	 * A single shared instance, so the removeListener call in actionIM matches the one added in
	 * automaticAction.
	 */
	NewMsgSettings.NewMsgListener listener = new NewMsgSettings.NewMsgListener() {
		@Override
		public void onImCntChange(int cnt) {
			actionIM();
		}

		@Override
		public void onMsgCntChange(int cnt) {
		}
	};

	@Override
	protected View getMainView() {
		return null;
	}

	// 设置标题栏
	private void setNavigationBarStyle() {
		// Called on every resume with mTitle, which stays null until initView has run.
		getNavigationBarWidget().setCustomStyle(mTitle,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}

	private void toggleRightMenu() {
		hideLoading();
		// The sidebar gets the current list just before opening, and the keyboard is closed before
		// the menu slides in.
		mOrderIMView.setCSListTO(mCSListTO);
		//开启右抽屉模式
		closeSoftKeyBoard();
		mSlidingMenuContainer.toggleRightMenu();
	}
	
	private void  closeSoftKeyBoard(){
		InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard needs the window token of a focused view; with no focus nothing is
		// done.
		if(this.getCurrentFocus()!=null){
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		setNavigationBarStyle();
	}

	private void showLoading() {
		getmLoadingDialog().show();
	}

	private void hideLoading() {
		// Checked first, so every handler branch can call this even when the dialog is not
		// showing.
		if (getmLoadingDialog().isShowing()) {
			getmLoadingDialog().hide();
		}
	}
	
}
