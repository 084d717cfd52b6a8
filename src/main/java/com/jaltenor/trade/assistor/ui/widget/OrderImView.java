/*
 * Builds a vertical side panel that lists customer-service agents for one order: a title, a dashed
 * divider image and a list backed by OrderImAdapter. Callers fill the list through setCSListTO.
 * Tapping a row stores that agent's id, closes the sliding menu's right panel and sends a request
 * that assigns the agent to the order. On a 200 reply it refreshes the unread IM count and
 * registers a one-shot NewMsgSettings listener, which opens IMActivity with the reply's sessionKey
 * on the next IM count change. That pending listener is kept in a field, so a second choice
 * replaces it and detaching the view unregisters it.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.OrderImAdapter;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.data.to.CSListItemTO;
import com.jaltenor.trade.assistor.data.to.CSListTO;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.ZoomUtil;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

/**
 * 交易中的im回话补充侧滑部分
 */
public class OrderImView extends LinearLayout {

	private ListView mImChatItemListView;
	private OrderImAdapter mIMAdapter;
	private Context mContext;
	private SlidingMenu mSlidingMenuContainer;
	/**
	 * Only the four-argument constructor sets this; it forms part of the agent-choice request URI.
	 */
	private String mOrderId;
	/**
	 * Id of the most recently tapped agent, parsed from the row's string id and read by choiceIM
	 * when it builds the URI.
	 */
	private int mIMId;

	private OrderTO mOrderTo;

	/**
	 * The one listener waiting to open the chat screen; it is null when nothing is pending.
	 */
	private NewMsgSettings.NewMsgListener mPendingImListener;

	public OrderImView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public OrderImView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public OrderImView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public OrderImView(Context context, SlidingMenu slidingMenuContainer, String orderId, OrderTO orderTO) {
		super(context);
		mContext = context;
		mOrderId = orderId;
		mOrderTo = orderTO;
		mSlidingMenuContainer = slidingMenuContainer;
		init();
	}

	/**
	 * Children are appended top to bottom in call order, so the title comes first, then the
	 * divider, then the list.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.bg_base);
		addTitle();
		addLine();
		addListView();
	}

	/**
	 * 添加标题
	 */
	private void addTitle() {
		TextView title = new TextView(mContext);
		title.setText("选择客服");
		title.setTextColor(mContext.getResources().getColor(R.color.im_light_gray_text));
		title.setTextSize(ZoomUtil.getTextSize(24));
		// The height is fixed by the list_view_height dimension, and the side margins match the
		// divider and list so all three line up.
		RelativeLayout.LayoutParams titleViewLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) mContext.getResources().getDimension(R.dimen.list_view_height));
		titleViewLP.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
		titleViewLP.rightMargin = titleViewLP.leftMargin; // 保持两侧的空隙是一样的
		title.setGravity(Gravity.CENTER_VERTICAL);
		// 标题文字左右的内边距
		int titlePadding = (int) mContext.getResources().getDimension(
				R.dimen.main_external_padding_margins);
		title.setPadding(titlePadding, 0, titlePadding, 0);
		title.setLayoutParams(titleViewLP);
		addView(title);
	}

	/**
	 * 线图片，属于标题的分割划线部分
	 */
	private void addLine() {
		// 定义线View的参数
		RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lineLP.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
		lineLP.rightMargin = lineLP.leftMargin;
		ImageView line = new ImageView(mContext);
		line.setImageResource(R.drawable.xuxian);
		line.setLayoutParams(lineLP);
		addView(line);
	}

	/**
	 * 添加聊天item列表
	 */
	private void addListView() {
		//添加listview布局
		mImChatItemListView = new ListView(mContext);
		RelativeLayout.LayoutParams listViewLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		listViewLP.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_external_padding_margins);
		listViewLP.rightMargin = listViewLP.leftMargin; // 保持两侧的空隙是一样的
		mImChatItemListView.setLayoutParams(listViewLP);
		// Rows are separated by the same dashed drawable used under the title.
		mImChatItemListView.setDivider(getContext().getResources().getDrawable(R.drawable.xuxian));

		addView(mImChatItemListView);
		
		//适配器
		mIMAdapter = new OrderImAdapter(mContext);
		
		//绑定
		mImChatItemListView.setAdapter(mIMAdapter);
		
		//item点击处理
		mImChatItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter can return null for a position, so the tap is ignored in that case.
				CSListItemTO csListItemTO = mIMAdapter.getItem(position);
				if (csListItemTO != null) {
					// The row id must be a decimal integer string, because parseInt throws
					// NumberFormatException otherwise.
					mIMId = Integer.parseInt(csListItemTO.id);
					choiceIM();
				}
			}
		});
	}

	public ListView getListView() {
		return mImChatItemListView;
	}

	/**
	 * Removes any listener still waiting, so it cannot start IMActivity after this view has left
	 * the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mPendingImListener != null) {
			NewMsgSettings.getInstance(mContext).removeListener(mPendingImListener);
			mPendingImListener = null;
		}
	}
	
	/**
	 * 关闭侧边栏
	 */
	private void colseRightMenu(){
		mSlidingMenuContainer.dimissRightMenu();
	}
	
	/**
	 * 更新客服列表到view
	 * 
	 * @param csListTO
	 */
	public void setCSListTO(CSListTO csListTO) {
		// Replaces the adapter's rows and redraws the list; csListTO must not be null.
		mIMAdapter.setDate(csListTO.csItemList);
		mIMAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the first order it receives, whether from the constructor or an earlier call, and
	 * ignores later calls while a value is held.
	 */
	public void setDate(OrderTO orderTo) {
		if (mOrderTo == null) {
			mOrderTo = orderTo;
		}
	}


	/**
	 * 选择客服
	 */
	private void choiceIM() {
		//关闭侧边
		colseRightMenu();
		
		
		// The URI carries the order id and the tapped agent id; no extra request parameters are
		// sent.
		DetailModel<JSONObject> assistantChatRecordModel = new DetailModel<JSONObject>(
				(((JaltenorApp) JaltenorApp.get()).getRequestQueue()), UriHelper.getChoiceOrdeIMmUri(mOrderId, mIMId),
				JaltenorApp.get().getApiContext(), null);
		// Results arrive through onSucess4JSONObject with the server's result code; onSuccess is
		// left empty.
		DetailModelUtil.getData(assistantChatRecordModel, new AbstractDataCallback<JSONObject>(null, mContext) {

			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				// Any code other than 200 shows the server's message, or a fixed fallback text
				// when that message is empty.
				if (resultCode != 200) {
					String errorMsg ;
					if(TextUtils.isEmpty(resultMsg)){
						errorMsg = "信息获取失败";
					}else{
						errorMsg =resultMsg;
					}
					
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					//更新im未读数目
					CheckNewTimer.updateImNewCnt();
					
					// Drops the previous pending listener before creating a new one, so only one
					// chat opens. For example, if two agents are chosen quickly, only the second
					// reply's sessionKey is used.
					if (mPendingImListener != null) {
						NewMsgSettings.getInstance(mContext).removeListener(mPendingImListener);
					}
					mPendingImListener = new NewMsgSettings.NewMsgListener() {

						@Override
						public void onMsgCntChange(int msgCnt) {
						}

						@Override
						public void onImCntChange(int imCnt) {
							
							// Reads from the reply captured from the outer callback; optString
							// yields an empty string when the key is missing.
							String sessionKey = t.optString("sessionKey");
							Intent intent = new Intent(mContext, IMActivity.class);
							intent.putExtra("sessionKey", sessionKey);
							mContext.startActivity(intent);
							
							//去除监听
							NewMsgSettings.getInstance(mContext).removeListener(this);
							// Clears the field only when it still points at this listener, so a
							// newer pending listener is not lost.
							if (mPendingImListener == this) {
								mPendingImListener = null;
							}
						}
					};
					NewMsgSettings.getInstance(mContext).addNewMsgListener(mPendingImListener);

				}
			}
		});
	}
}
