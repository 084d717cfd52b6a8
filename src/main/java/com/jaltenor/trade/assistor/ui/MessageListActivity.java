/*
 * Shows the inbox as a pull-to-refresh list loaded 20 items at a time, with a checkbox on each row
 * for deleting several messages at once. A touch listener tracks whether the finger moved more
 * than 20 pixels vertically. A row tap opens MessageDetailActivity only when it did not, passing
 * all loaded messages and the tapped id. Checkbox clicks keep messageCheckedCnt and the adapter's
 * checked cache in step and switch the navigation bar into selection mode. Delete joins the
 * checked ids into a comma list and submits them. On success it refreshes the list, resets the
 * selection state, and clears the checkboxes through uiHandler.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.MessageAdapter;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.model.PullToRefreshListLoader;
import com.jaltenor.trade.assistor.data.to.MessageDeleteTO;
import com.jaltenor.trade.assistor.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.DetailModelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity {

	/**
	 * Page size passed to both the first-page URI and the pull-to-refresh URI.
	 */
	private static final int offset = 20;

	private MessageAdapter mAdapter;

	private Context mContext;

	private MessageItemTO mCurrentMessageItem;

	private RelativeLayout mListEmptyView;
	private PullToRefreshListLoader<MessageItemTO> mBaseListLoader;
	private PullToRefreshListView mListview;
	private View messageListNav;
	private CheckBox messageSelectAllCheckBox;
	private TextView messageTitleTextView;
	private ImageButton messageDeleteButton;
	/**
	 * Number of checked rows. Checkbox clicks move it up and down, select-all sets it to the
	 * loader count, and clearing or a successful delete resets it to 0; when a single uncheck
	 * brings it to 0 the selection bar is hidden.
	 */
	private int messageCheckedCnt = 0;
	private View mView;

	/**
	 * Written by the touch listener and read by the item click listener; mPressed stays true only
	 * while a gesture has not moved far vertically.
	 */
	private float mPreviousY;
	private boolean mPressed;

	/**
	 * Returns false so the list still scrolls and delivers item clicks; this listener only records
	 * the gesture.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressed = true;
				mPreviousY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float currentY = event.getY();
				float deltaY = currentY - mPreviousY;
				// For example, down at y=100 and a move to 125 gives 25, which clears mPressed so
				// the tap is ignored; a move to 115 keeps it set.
				if ((deltaY > 20) || (deltaY < -20)) {
					mPressed = false;
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Collects every id whose cache entry is true, so ids 3 and 8 build "3,8," and are sent as
	 * "3,8"; with nothing checked no request is made.
	 */
	View.OnClickListener messageDeleteListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			StringBuilder sb = new StringBuilder();
			Map<Long, Boolean> checkCacheMap = mAdapter.getCheckedCache();
			List<Long> tmpIds = new ArrayList<Long>();
			for (Long id : checkCacheMap.keySet()) {
				if (checkCacheMap.get(id)) {
					sb.append(id).append(",");
					tmpIds.add(id);
				}
			}
			if (sb.length() > 0) {
				String ids = sb.substring(0, sb.length() - 1);
				deleteMessageSumbit(ids);
			}
			
			// Cache entries are cleared right after the request is sent, whatever the server
			// answers; the counter and bar are reset only on success.
			for(Long id : tmpIds) {
				mAdapter.getCheckedCache().put(new Long(id), false);
			}
			
		}
	};

	View.OnClickListener messageCheckedAllListener = new View.OnClickListener() {

		public void onClick(View view) {
			CheckBox mCheckBox = (CheckBox) view;
			// Unchecking select-all clears every row and hides the selection bar; checking it
			// marks every row and sets the count to the loader's item count.
			if (!mCheckBox.isChecked()) {
				setCheckValue(false);
				messageCheckedCnt = 0;
				getNavigationBarWidget().setSwitchNavigateBar(false);
				messageListNav.setVisibility(View.GONE);
			} else {
				setCheckValue(true);
				messageCheckedCnt = mBaseListLoader.getCount();
				messageTitleTextView.setText("当前选中" + messageCheckedCnt + "项");
			}
		}
	};

	View.OnClickListener messageCheckedListener = new View.OnClickListener() {
		public void onClick(View view) {
			CheckBox mCheckBox = (CheckBox) view;
			if (mCheckBox.isChecked()) {
				getNavigationBarWidget().setSwitchNavigateBar(true);
				// The cache is keyed by the checkbox's view id, and setCheckValue looks up
				// checkboxes by message id, so the two must match for a row.
				mAdapter.getCheckedCache().put(new Long(view.getId()), true);
				messageListNav.setVisibility(View.VISIBLE);
				messageCheckedCnt++;
			} else {
				mAdapter.getCheckedCache().put(new Long(view.getId()), false);
				messageCheckedCnt--;
				if(messageCheckedCnt == 0) {
					getNavigationBarWidget().setSwitchNavigateBar(false);
					messageListNav.setVisibility(View.GONE);
				}
				// Unchecking any single row also clears the select-all box.
				messageSelectAllCheckBox.setChecked(false);
			}
			messageTitleTextView.setText("当前选中" + messageCheckedCnt + "项");
		}
	};

	AdapterView.OnItemClickListener messageDetailClickedListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View label, int pos,
				long id) {
			// Reads the adapter item at pos + 1, so the list position and the adapter index differ
			// by one here.
			mCurrentMessageItem = (MessageItemTO) adapterView.getAdapter()
					.getItem(pos + 1);
			// Opens details only for a tap without a vertical drag over 20 pixels.
			if (mPressed && mCurrentMessageItem != null) {
				dealRead();
			}
		}
	};
	
	String tag = MessageListActivity.class.getSimpleName();
	
	/**
	 * Message 1 clears all checkboxes. It is posted after a successful delete, so it runs after
	 * that callback has returned.
	 */
	Handler uiHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					Log.d(tag, "uiHandler setcheckvalue");
					setCheckValue(false);
					break;
			}
		}
		
	};

	@Override
	protected View getMainViewInOnCreateMethod() {
		// mContext must be set before init, which inflates views with it.
		mContext = this;
		init();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	private void init() {
		mView = View.inflate(mContext, R.layout.message_list_activity, null);
		mListview = (PullToRefreshListView) mView
				.findViewById(R.id.message_item_listview);
		mListEmptyView = (RelativeLayout) mView.findViewById(R.id.listview_empty);

		messageListNav = mView.findViewById(R.id.messageListNav);
		messageSelectAllCheckBox = (CheckBox) mView.findViewById(R.id.messageSelectAllCheckBox);
		messageTitleTextView = (TextView) mView.findViewById(R.id.tvNbarMiddle);
		messageDeleteButton = (ImageButton) mView.findViewById(R.id.ivNbarRightAreaIcon);

		mBaseListLoader = new PullToRefreshListLoader<MessageItemTO>(
				JaltenorApp.get().getRequestQueue(), JaltenorApp.get()
						.getApiContext(), UriHelper
						.getMessageInboxUriByPos(offset, 0), true,
				mListview) {

			@Override
			protected Uri getPullToRefreshUri() {
				// Pull-to-refresh asks for messages relative to the id of the first loaded item;
				// with an empty list it returns null.
				int cnt = mBaseListLoader.getCount();
				Uri uri = null;
				if (cnt > 0) {
					int lastId = (int)mBaseListLoader.getItem(0).id;
					uri = UriHelper.getMessageInboxUriByLastId(offset,
							lastId);
				}
				return uri;
			}
		};

		mAdapter = new MessageAdapter(mContext, mBaseListLoader);
		mListview.setAdapter(mAdapter);
		mAdapter.setCheckBoxOnClickListener(messageCheckedListener);

		mListview.setOnItemClickListener(messageDetailClickedListener);
		
		mListview.setOnTouchListener(onTouchListener);

		messageSelectAllCheckBox.setOnClickListener(messageCheckedAllListener);
		messageDeleteButton.setOnClickListener(messageDeleteListener);
		mListview.setEmptyView(mListEmptyView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("消息列表",
				new View.OnClickListener() {
					public void onClick(View arg0) {
						onBackPressed();
					}
				});

		// Runs on every resume, so coming back from the detail screen reloads the list.
		mBaseListLoader.startLoadItems();
		mBaseListLoader.refresh();
	}

	@Override
	public void onBackPressed() {
		// If the push flag is set for this activity, it is cleared and HomeActivity is started;
		// otherwise the activity finishes.
		if (BaiduUtils.getInstance(mContext).getPushStartActivityFlag(
				"MessageListActivity")) {
			BaiduUtils.getInstance(mContext).setPushStartActivityFlag(
					"MessageListActivity", false);
			Intent intent = new Intent();
			intent.setClass(mContext, HomeActivity.class);
			this.startActivity(intent);
		} else {
			this.finish();
		}
	}

	/**
	 * Walks every adapter item and writes its cache entry. Only rows that currently have a
	 * checkbox in the list view get their box set, while the cache covers all non-null items.
	 */
	private synchronized void setCheckValue(boolean checked) {
        StringBuilder sb = new StringBuilder();
        sb.append("setCheckValue ");
        try {
            int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
            	MessageItemTO itemTO = mAdapter.getItem(i);
            	sb.append("index:").append(i).append(" itemTO.id:").append(itemTO==null?null:itemTO.id);
                if(itemTO == null) continue;
                CheckBox deleteCheckBox = (CheckBox)mListview.findViewById((int)itemTO.id);
                sb.append(" checkbox:").append(deleteCheckBox==null?null:deleteCheckBox.getId());
                if (deleteCheckBox != null) {
                    deleteCheckBox.setChecked(checked);
                }
                if(deleteCheckBox != null && checked ){
                    sb.append(" checked true :").append(itemTO.id).append(" mAdapter.getCount():").append(mAdapter.getCount()).append(" i:").append(i);
                }
                mAdapter.getCheckedCache().put(new Long(itemTO.id), checked);
                sb.append("\n");
            }
        }
        catch (Throwable e) {
            throw e;
        } 

	}

	/**
	 * Passes every non-null adapter item in adapter order, so the detail pager's pages match the
	 * list order and it opens on the tapped id.
	 */
	private void dealRead() {
		Intent intent = new Intent(mContext, MessageDetailActivity.class);

		List<MessageItemTO> ls = new ArrayList<MessageItemTO>();
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			MessageItemTO itemTO = mAdapter.getItem(i);
			if (itemTO != null) {
				ls.add(itemTO);
			}
		}
		MessageItemTO[] itemTOs = new MessageItemTO[ls.size()];
		ls.toArray(itemTOs);
		intent.putExtra("messages", itemTOs);

		// The id is narrowed to int here; the detail screen compares it with each message's id.
		intent.putExtra("id", (int)mCurrentMessageItem.id);

		startActivity(intent);
	}

	private void deleteMessageSumbit(String ids) {

		DetailModel<MessageDeleteTO> model = new DetailModel<MessageDeleteTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getMessageDeleteUri(String.valueOf(ids)),
				JaltenorApp.get().getApiContext());
		// 异步加载数据
		DetailModelUtil.getData(model,
				new AbstractDataCallback<MessageDeleteTO>(null, mContext) {

					@Override
					public void onSuccess(MessageDeleteTO t) {
						if (t != null) {
							if (t.resultCode == 200) {
								// On a 200 result the list is reloaded, the selection count, bar
								// and select-all box are reset, and the message count is updated
								// on a separate thread.
								mBaseListLoader.refresh();
								Toast.makeText(mContext, "删除成功",
										Toast.LENGTH_SHORT).show();
								messageCheckedCnt = 0;
								getNavigationBarWidget().setSwitchNavigateBar(false);
								messageListNav.setVisibility(View.GONE);
								messageSelectAllCheckBox.setChecked(false);
								new Thread() {
									@Override
									public void run() {
										CheckNewTimer.updateMsgNewCnt();
									}
								}.start();

								uiHandler.sendMessage(uiHandler.obtainMessage(1));

							} else {
								Toast.makeText(mContext, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}
}
