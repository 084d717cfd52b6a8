/*
 * Shows a swipeable pager with one page per message from the launching intent, opening on the
 * message whose id matches the intent's "id" extra. Each page renders the message HTML in a
 * WebView and shows its created date. When a page with an unread message becomes current, dealRead
 * reports it to the server and the local copy is marked read so it is not reported again. On a 200
 * result the new-message count is updated on a background thread. Back starts the message list
 * activity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.MessageItemTO;
import com.jaltenor.trade.assistor.data.to.MessageReadTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.ApkUtils;
import com.jaltenor.trade.assistor.util.DetailModelUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailActivity extends BaseActivity {

	private static final String DESKTOP_USERAGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
	
	private Context mContext;
	private View mView;
	/**
	 * Messages from the "messages" extra in page order, so page k shows itemTOs[k]; both the page
	 * listener and init set isRead on these objects.
	 */
	private Parcelable[] itemTOs;

	private ViewPager.OnPageChangeListener onPageChanageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Runs only for pages reached after the listener is set, so the first page shown is
		// checked separately at the end of init.
		public void onPageSelected(int arg0) {
			if (((MessageItemTO) itemTOs[arg0]).isRead == 0) {
				dealRead((int)((MessageItemTO) itemTOs[arg0]).id);
				((MessageItemTO) itemTOs[arg0]).isRead = 1;
			}
		}
	};

	/**
	 * Called by the base class during creation; the whole view is built here, which is why
	 * getMainView returns null.
	 */
	@Override
	protected View getMainViewInOnCreateMethod() {
		init();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mContext = this;
		mView = View.inflate(mContext, R.layout.message_detail_activity, null);
		ViewPager viewPager = (ViewPager) mView
				.findViewById(R.id.linearLayoutContent);

		Intent intent = this.getIntent();
		itemTOs = intent.getParcelableArrayExtra("messages");
		// Defaults to -1 when absent; if no message matches, pos stays 0 and the pager opens on
		// the first page.
		int id = intent.getIntExtra("id", -1);

		List<View> views = new ArrayList<View>();
		int size = itemTOs == null ? 10 : itemTOs.length;
		int pos = 0;
		// Builds at most 1000 pages; for messages with ids 7, 9, 12 and an id extra of 9, pos ends
		// at 1, and with duplicate ids the last match wins.
		for (int k = 0; k < size && k < 1000; k++) {
			View view = View.inflate(mContext,
					R.layout.message_detail_adapter, null);
			MessageItemTO messageItem = (MessageItemTO) itemTOs[k];
			inflateContent(messageItem, view);
			if (messageItem.id == id) {
				pos = k;
			}
			views.add(view);
		}
      
		ViewPageAdapter adapter = new ViewPageAdapter(views);
		viewPager.setAdapter(adapter);
		// The current item is set before the listener is attached, so this selection does not
		// reach onPageSelected.
		viewPager.setCurrentItem(pos);
		viewPager.setOnPageChangeListener(onPageChanageListener);
		// Repeats the unread check for the opening page, which the listener never sees.
		if (((MessageItemTO) itemTOs[pos]).isRead == 0) {
			dealRead((int)((MessageItemTO) itemTOs[pos]).id);
			((MessageItemTO) itemTOs[pos]).isRead = 1;
		}
	}

	@SuppressWarnings("deprecation")
	private void inflateContent(MessageItemTO itemTO, View view) {
		// A null message leaves its page as inflated, with no content or date.
		if (itemTO != null) {
			WebView web = (WebView) view.findViewById(R.id.message_content);
			WebSettings ws = web.getSettings();
			ws.setUserAgentString(DESKTOP_USERAGENT);
			ws.setJavaScriptEnabled(true); // #enable JS support
			ws.setJavaScriptCanOpenWindowsAutomatically(true); // Allow popups
			// Color 0 is fully transparent, so the layout behind the WebView shows through.
			web.setBackgroundColor(0);
			int curApiVersion = ApkUtils.getAndroidSDKVersion();
			// Software rendering is applied only for SDK versions 11 through 15.
			if(curApiVersion >= 11 && curApiVersion <= 15){
				web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			// A null base URL gives relative links in the HTML nothing to resolve against.
			web.loadDataWithBaseURL(null, itemTO.content.toString(),
					"text/html", "utf-8", null);
			// inflateCreatedDate
			TextView createdDateTextView = (TextView) view
					.findViewById(R.id.message_createdDate);
			createdDateTextView.setText(itemTO.createdDate);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("消息详情",
				new View.OnClickListener() {
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}
	
	/**
	 * Requests the read URI for this id asynchronously and handles the result in onSuccess; a null
	 * result is ignored without any message.
	 */
	private void dealRead(int id) {
		DetailModel<MessageReadTO> model = new DetailModel<MessageReadTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getMessageReadUri(String.valueOf(id)),
				JaltenorApp.get().getApiContext());
		// 异步加载数据
		DetailModelUtil.getData(model,
				new AbstractDataCallback<MessageReadTO>(null, mContext) {

					@Override
					public void onSuccess(MessageReadTO t) {

						if (t != null) {
							if (t.resultCode == 200) {
								// updateMsgNewCnt runs on a new thread instead of the callback
								// thread.
								new Thread() {
									@Override
									public void run() {
										CheckNewTimer.updateMsgNewCnt();
									}
								}.start();
							} else {
								Toast.makeText(mContext, "读取消息失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * Starts MessageListActivity instead of calling finish, so this activity is not closed here.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, MessageListActivity.class);
		startActivity(intent);
	}
}
