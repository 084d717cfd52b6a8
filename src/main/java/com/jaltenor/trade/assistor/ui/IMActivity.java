/*
 * An instant-messaging chat screen that loads, sends and resends text messages for one chat
 * session at a time, chosen from a session list in a right-side sliding menu. onCreate works out a
 * session key, and initListAndModel builds a ChatModel for that key and feeds it to the list
 * adapters; chatModelListener then hides the loading bar and shows extra session info. A typed
 * message is posted over the network and added to the model at once, and its id stays in a pending
 * set until the server confirms it. A picked or captured image goes through onActivityResult into
 * a background loader, is uploaded as multipart, and the returned URLs are sent as a chat message.
 * onPause and onDestroy tear the model down, and onResume rebuilds it.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BaseModel;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.dorrevik.android.base.exception.ServerException;
import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ChatAdapter;
import com.jaltenor.trade.assistor.adapter.ChatSectionsAdapter;
import com.jaltenor.trade.assistor.adapter.ChatTimeSectionizer;
import com.jaltenor.trade.assistor.data.alarm.CheckNewTimer;
import com.jaltenor.trade.assistor.data.model.ChatModel;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.model.NewMsgSettings;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.data.to.IMChatTO;
import com.jaltenor.trade.assistor.data.to.IMSessionKeyTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.ChatImView;
import com.jaltenor.trade.assistor.ui.widget.IMEvaluateView;
import com.jaltenor.trade.assistor.ui.widget.IMLayout;
import com.jaltenor.trade.assistor.ui.widget.item.IMListItem;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.DialogHelper;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.UiUtils;
import com.jaltenor.trade.assistor.util.Utils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMActivity extends BaseActivity {
	/**
	 * Model for the session on screen. It is set to null in onPause and onDestroy and rebuilt
	 * through initListAndModel, so most uses check it for null first.
	 */
	private ChatModel chatModel;
	private Context mContext;
	private ChatAdapter mChatAdapter;
	private PullToRefreshListView listView;
	private IMLayout imLayout;
	/**
	 * Set only when a session is picked from the menu; sessionClosedListener reads it.
	 */
	private String mSessionKey;
	/**
	 * The last key passed to initListAndModel, even when null. The evaluation dialog and the menu
	 * refresh in onChanged both use it.
	 */
	private String mFinishSessionKey;
	private String mFinishTabname;
	private ChatImView mChatView;
	/**
	 * Passed as is to setRightMenuWidth, and through UiUtils.getInt as the left padding of the
	 * menu view.
	 */
	private static final int offertRightWidth = 260;
	private SlidingMenu mSlidingMenuContainer;
	/**
	 * Request codes 1 and 2 tell the two image sources apart, both in onActivityResult and in the
	 * upload loader.
	 */
	private int ACTIVITY_GET_IMAGE = 1;
	private int ACTIVITY_IMAGE_CAPTURE = 2;
	/**
	 * For a camera capture, this is the file URI made before the camera starts; for a gallery
	 * pick, onActivityResult replaces it with the returned content URI. The background loader
	 * reads it.
	 */
	private Uri originalUri;
	public static final String KEY_POSITION = "KEY_POSITION";
	/**
	 * -1 means no restored position. onRestoreInstanceState sets it, and initListAndModel applies
	 * it only when it was given a key.
	 */
	private int mPosition = -1;
	public static final int IM_EVALUATE_HANDLER_MESSAGE = 1001;
	/**
	 * Ids of sent messages the server has not yet confirmed. send creates the set lazily, and a
	 * confirmed send removes its id. A failed id stays, so switching sessions still asks before
	 * dropping it.
	 */
	private Set<Long> mPendingChatIds;
	private ChatSectionsAdapter mSectionsAdapter;
	/**
	 * Handed to ChatImView, which posts what 0 (no new messages) or 1 (new messages) to switch the
	 * title-bar icon.
	 */
	private Handler mHandler;
	
	public Uri getOriginalUri() {
		return originalUri;
	}

	public void setOriginalUri(Uri originalUri) {
		this.originalUri = originalUri;
	}

	@Override
	protected View getMainView() {
		// onCreate repeats this null guard, so whichever runs first creates the layout and wires
		// the upload and send listeners; the other skips it.
		if (imLayout == null) {
			imLayout = new IMLayout(this);
			listView = imLayout.getListView();
			imLayout.setUploadListener(cameraUploadListener, alumbUploadListener, sendListener);
			mChatView.setOnItemChoosedListener(recipientListener);
		}

		return imLayout;
	}

	private View.OnClickListener alumbUploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The system picker returns a content URI, which onActivityResult receives under
			// ACTIVITY_GET_IMAGE.
			Intent choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
			choosePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
			choosePictureIntent.setType("image/*");
			startActivityForResult(choosePictureIntent, ACTIVITY_GET_IMAGE);
		}
	};

	private View.OnClickListener cameraUploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent choosePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name comes from the current time in milliseconds. The URI is saved before
			// launch because, for a capture, onActivityResult never reads the result intent's data
			// and relies on this saved URI.
			File tmpFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
			setOriginalUri(Uri.fromFile(tmpFile));
			choosePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOriginalUri());
			choosePictureIntent.putExtra("filepath", tmpFile.getAbsolutePath());
			startActivityForResult(choosePictureIntent, ACTIVITY_IMAGE_CAPTURE);
		}
	};

	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty input only shows a toast. Non-empty text is escaped before send, so "a<b>"
			// goes out as "a&lt;b&gt;". Image messages from uploadSuccess call send directly and
			// keep their bracket markup unescaped.
			String content = imLayout.getSendText();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请输入文字！", Toast.LENGTH_SHORT).show();
				return;
			}

			// 转义HTML标签
			content = content.replace("<", "&lt;").replace(">", "&gt;");

			send(content);
		}
	};

	private View.OnClickListener reSendBtnLsn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ChatAdapter is given this listener for failed rows, and only IMListItem views are
			// resent.
			if (v != null && v instanceof IMListItem) {
				IMListItem item = (IMListItem) v;
				reSend(item);
			}
		}
	};

	private ChatImView.OnItemChoosedListener recipientListener = new ChatImView.OnItemChoosedListener() {
		@Override
		public void makesureSwtich(final Runnable runnable) {
			// Guards every session switch: if any sent message is still unconfirmed, a dialog asks
			// first, and on confirm the pending set is cleared before the switch runs; otherwise
			// the switch runs at once.
			if (mPendingChatIds != null && mPendingChatIds.size() > 0) {
				DialogHelper.showLoseMessageAlertDialog(IMActivity.this, new Runnable() {
					@Override
					public void run() {
						mPendingChatIds.clear();
						runnable.run();
					}
				});
			} else {
				runnable.run();
			}
		}

		@Override
		public void onItemChoosed(IMSessionKeyTO keyTO) {
			// Resets the stored unread count, rebuilds the model for the chosen key, and starts
			// loading. chatModelListener's onChanged or onError hides the loading bar again.
			if (keyTO != null) {
				unreadMsgCntSetting();
				mSessionKey = keyTO.sessionKey;
				String sessionKey = keyTO.sessionKey;
				imLayout.hideExtInfo();
				initListAndModel(keyTO.sessionKey);
				setLoadingBarVisibility(View.VISIBLE);
				chatModel.addChangedListener(chatModelListener);
				chatModel.startLoadItems();
			}
		}
	};

	private ChangedListener chatModelListener = new ChangedListener() {

		@Override
		public void onError(Throwable ex) {
			setLoadingBarVisibility(View.GONE);
			if (ex instanceof ServerException) {
				ServerException serverException = (ServerException) ex;
				// A ServerException with response code 555 and a "502" resultCode header stops the
				// model's new-message check and calls reLogin. Any other error only hides the
				// loading bar.
				if (serverException.getResponseCode() == 555 && "502".equals(serverException.getHeader("resultCode"))) {
					if (chatModel != null) {
						chatModel.cancelCheckNew();
					}
					IMActivity.this.reLogin();
				}
			}
		}

		@Override
		public void onChanged() {
			final IMChatTO chatTO = chatModel.getData();

			// The ext-info banner appears only for non-empty extInfo, and tapping it runs the
			// runnable below.
			if (chatTO != null && !TextUtils.isEmpty(chatTO.extInfo)) {
				imLayout.showExtInfo(chatTO.extInfo, new Runnable() {
					@Override
					public void run() {
						String url = null;
						try {
							// Takes the text from 9 characters after the first "<a" up to the
							// first "style". If either index makes substring throw, url stays null
							// and no browser opens.
							url = chatTO.extInfo.substring(chatTO.extInfo.indexOf("<a") + 9, chatTO.extInfo.indexOf("style"));
						} catch (Exception e) {
						}
						if (url != null) {
							Utils.startBrowserWithLoginInfo(url, "商品详情", false);
						}
					}
				});
			}
			setLoadingBarVisibility(View.GONE);
			// 加载完成，刷新IM提醒数
			CheckNewTimer.updateImNewCnt();

			// Refreshes the session menu for the key last passed to initListAndModel, once loading
			// finishes.
			if (mChatView != null && TextUtils.isNotEmpty(mFinishSessionKey)) {
				mChatView.refreshView(mFinishSessionKey);
			}
		}
	};

	/**
	 * 百度地址跳转，初始化Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Case 0 also writes the stored unread count back to 0 before showing the default
				// icon.
				switch (msg.what) {
				case 0: // 无新消息
					unreadMsgCntSetting();
					setIMBarState(false);
					break;
				case 1: // 有新消息
					setIMBarState(true);
					break;
				default:
					break;
				}
			}

		};
		JaltenorApp.get().setCurrentActivity(this);
		// The first listener goes back and the second toggles the session menu; the drawable is
		// the icon shown at start.
		getNavigationBarWidget().setRightImageStyle("联系客服", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleRightMenu();
			}
		}, R.drawable.im_select_default);
		mSlidingMenuContainer = new SlidingMenu(this);
		mChatView = new ChatImView(this, mSlidingMenuContainer, mHandler);
		mChatView.setPadding(UiUtils.getInt(this, offertRightWidth), 0, 0, 0);

		mSlidingMenuContainer.setRightMenu(mChatView);
		// The screen's parent view must leave the activity layout before it can become the sliding
		// menu's content, because an Android view cannot have two parents. The sliding menu then
		// takes its place, so the whole screen slides.
		getActivityLayout().removeView(getParentView());
		mSlidingMenuContainer.setContentView(getParentView());
		getActivityLayout().addView(mSlidingMenuContainer);
		mSlidingMenuContainer.setRightMenuWidth(offertRightWidth);
		// Hides the soft keyboard whenever the content slides, open or closed.
		mSlidingMenuContainer.getContentView().setMoveListener(new SlidingView.onMoveListener() {
			@Override
			public void onMove(boolean mIsOpened) {
				IMActivity.this.closeSoftKeyBoard();
			}
		});

		bottomNavigationBar.setVisibility(View.GONE);
		mainLayout.setOnKeyboardStateChangedListener(null);

		if (imLayout == null) {
			imLayout = new IMLayout(this);
			listView = imLayout.getListView();

			// Returning false leaves list scrolling untouched. The catch covers the case where no
			// view has focus and getCurrentFocus() returns null.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 隐藏软键盘
						try {
							InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMgr.hideSoftInputFromWindow(IMActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
			imLayout.setUploadListener(cameraUploadListener, alumbUploadListener, sendListener);
			mChatView.setOnItemChoosedListener(recipientListener);
		}

		// The session key is resolved in priority order: the query parameter of the incoming URI,
		// then the cached push parameter, then the intent extra, then saved state. Each source is
		// tried only while the key is still unset (null, or an empty push parameter).
		String sessionKey = null;// 用来传参的sessionKey

		// 百度地址跳转
		Uri uri = getIntent().getData();
		// A link that carries a session key needs a login: without one, reLogin runs and onCreate
		// returns before any model is built.
		if (uri != null && uri.getQueryParameter("sessionKey") != null) {
			sessionKey = uri.getQueryParameter("sessionKey");
			DLog.d("IMActivity.onCreate.queryparameter sessionKey:%s", sessionKey);
			if (!JaltenorApp.isLogin) {
				reLogin();
				return;
			}
		}

		if (sessionKey == null) {
			// The push key is read once and then cleared, so a later launch does not reopen the
			// same session.
			sessionKey = BaiduUtils.getInstance(mContext).getPushParameter("SessionKey");
			if (TextUtils.isNotEmpty(sessionKey)) {// 清空百度推送的sessionKey缓存
				BaiduUtils.getInstance(mContext).setPushParameter("SessionKey", "");
			}
		}

		if (TextUtils.isEmpty(sessionKey)) {
			sessionKey = this.getIntent().getStringExtra("sessionKey");
			// Selects the matching menu entry for the intent's key, which may be null.
			mChatView.showByKey(sessionKey);
		}

		// 横竖屏切换
		if (sessionKey == null && savedInstanceState != null) {
			sessionKey = savedInstanceState.getString("KEY_SESSIONKEY");
		}

		DLog.d("IMActivity.onCreate.savedInstanceState sessionKey:%s", sessionKey);
		// A null key here makes initListAndModel fall back to the session selected in the menu.
		initListAndModel(sessionKey);

		setLoadingBarVisibility(View.VISIBLE);

		// With no key and no selected menu entry, there is no model, so nothing loads and the
		// loading bar stays visible.
		if (chatModel != null) {
			chatModel.addChangedListener(chatModelListener);
			chatModel.startLoadItems();
		}

		// 选中Item
		shwChatItem();
		// 消息数设为0
		unreadMsgCntSetting();
	}

	/**
	 * 重新发送
	 * @param item
	 */
	private void reSend(final IMListItem item) {
		// Posts the failed row's text again with the same parameters as send. The row stays in the
		// list, so the model gets no new item and the pending set gains nothing; item.load shows
		// the row as sending until a callback.
		final String text = item.getFailText();
		if (chatModel == null) {
			Toast.makeText(this, "请稍等，加载中！", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Utils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络未连接！", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		final JaltenorApp app = JaltenorApp.get();
		params.put("content", text);
		params.put("token", UriHelper.getToken());
		params.put("sessionKey", chatModel.getSessionKey());

		final IMChatItemTO t = new IMChatItemTO("user", text, app.uid, System.currentTimeMillis());
		// The new item's id is the request tag, and the callbacks read it back through getTag to
		// mark a message sent or failed.
		final DetailModel<JSONObject> sendResult = new DetailModel<JSONObject>(app.getRequestQueue(), UriHelper.getIMSendUri(), app.getApiContext(), params, t.id);
		sendResult.addChangedListener(new ChangedListener() {
			@Override
			public void onChanged() {
				item.success();
				Toast.makeText(IMActivity.this.getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				// The cast matches the Long id passed as the tag in the constructor above.
				Long id = (Long) sendResult.getTag();
				if (chatModel != null) {
					chatModel.setSendSuccess(id);
				}
				mPendingChatIds.remove(id);
				setLoadingBarVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable ex) {
				if (ex instanceof ServerException) {
					ServerException serverException = (ServerException) ex;
					if (serverException.getResponseCode() == 555 && "502".equals(serverException.getHeader("resultCode"))) {
						IMActivity.this.reLogin();
						return;
					}
				}
	
				Toast.makeText(IMActivity.this.getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				Long id = (Long) sendResult.getTag();
				if (chatModel != null) {
					chatModel.setSendFailed(id);
				}
				setLoadingBarVisibility(View.GONE);
			}
		});
		sendResult.startLoad();
		item.load();		
	}

	/**
	 * 发送IM消息
	 * @param text
	 */
	private void send(final String text) {
		if (!Utils.isNetworkConnected(this)) {
			Toast.makeText(getApplicationContext(), "联网失败,请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		final JaltenorApp app = JaltenorApp.get();
		params.put("content", text);
		params.put("token", UriHelper.getToken());
		// chatModel is read without a null check, so the send button relies on a loaded session.
		params.put("sessionKey", chatModel.getSessionKey());

		final IMChatItemTO t = new IMChatItemTO("user", text, app.uid, System.currentTimeMillis());
		final DetailModel<JSONObject> sendResult = new DetailModel<JSONObject>(app.getRequestQueue(), UriHelper.getIMSendUri(), app.getApiContext(), params, t.id);
		sendResult.addChangedListener(new ChangedListener() {
			@Override
			public void onChanged() {
				JSONObject object = null;
				// The response is parsed again from its string form. A resultCode of "302" opens
				// the evaluation dialog instead of confirming; in that branch the id stays pending
				// and the loading bar is left as it was.
				String resultDate = sendResult.getData().toString();
				try {
					object = new JSONObject(resultDate);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (object != null && object.optString("resultCode").equals("302")) {
					showEvaluateDialog(0);
				} else {
					Toast.makeText(IMActivity.this.getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
					Long id = (Long) sendResult.getTag();
					if (chatModel != null) {
						chatModel.setSendSuccess(id);
					}
					mPendingChatIds.remove(id);
					setLoadingBarVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Throwable ex) {
				if (ex instanceof ServerException) {
					ServerException serverException = (ServerException) ex;
					// Same 555/"502" check as the chat listener, but here only reLogin runs; the
					// failure toast and the failed mark are skipped.
					if (serverException.getResponseCode() == 555 && "502".equals(serverException.getHeader("resultCode"))) {
						IMActivity.this.reLogin();
						return;
					}
				}
				ex.printStackTrace();
				Toast.makeText(IMActivity.this.getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				Long id = (Long) sendResult.getTag();
				if (chatModel != null) {
					chatModel.setSendFailed(id);
				}
				setLoadingBarVisibility(View.GONE);
			}
		});
		sendResult.startLoad();
		// The message is added to the model right after the request starts, before any reply, so
		// it appears at once and a callback later marks it sent or failed.
		chatModel.send(t);
		if (mPendingChatIds == null) {
			mPendingChatIds = new HashSet<Long>();
		}
		mPendingChatIds.add(t.id);
		imLayout.clearSendEditText();

		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null-checked here, as in closeSoftKeyBoard.
		if (getCurrentFocus() != null) {
			inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);/* 隐藏软键盘 */
		}
	}

	/**
	 * 初始化聊天窗口列表
	 * @param session
	 */
	private void initListAndModel(String session) {
		
		// Records that the caller gave no key, so a restored position is applied only when an
		// explicit key arrives.
		boolean sessionKeyisNullFlag = false;
		if (session == null) {// 初始化需要设置sessionKey
			sessionKeyisNullFlag = true;
			IMSessionKeyTO sessionKey = mChatView.getChoosedIMSessionKeyTO();
			if (sessionKey != null) {
				session = sessionKey.sessionKey;
				mFinishTabname = sessionKey.tabname;
			}
		}

		if (session != null) {
			// The model is rebuilt only for a different key, so the same key keeps its loaded
			// items. The old model's onDestory runs before it is replaced.
			if (chatModel == null || !chatModel.getSessionKey().equals(session)) {
				if (chatModel != null) {
					chatModel.onDestory();
				}

				JaltenorApp app = JaltenorApp.get();
				chatModel = new ChatModel(this, app.getRequestQueue(), UriHelper.getIMSessionKeyUri(session), app.getApiContext(), session, listView);
				chatModel.setSessionClosedListener(sessionClosedListener);

				// One ChatAdapter serves every session and only gets the new model through
				// setModel. The sections adapter wraps it once and is the list's only adapter.
				if (mChatAdapter == null) {
					mChatAdapter = new ChatAdapter(this, chatModel, reSendBtnLsn);
					
					mSectionsAdapter = new ChatSectionsAdapter(this, mChatAdapter, 1305091199, new ChatTimeSectionizer(), listView); 
					listView.setAdapter(mSectionsAdapter);					

				} else {
					mChatAdapter.setModel(chatModel);
				}
			}			
		}

		if (!sessionKeyisNullFlag) {
			if (mPosition != -1) {
				mChatView.setChoosedPosition(mPosition);
			}
		}
		// The icon and title follow the menu's selected entry; with no selection, the previous
		// mFinishTabname stays as the title.
		IMSessionKeyTO currentIMSessionKeyTO = mChatView.getChoosedIMSessionKeyTO();
		if (currentIMSessionKeyTO != null && TextUtils.isNotEmpty(currentIMSessionKeyTO.iconUri)) {
			mChatAdapter.setIMIcon(currentIMSessionKeyTO.iconUri);
		}
		if (currentIMSessionKeyTO != null) {
			mFinishTabname = currentIMSessionKeyTO.tabname;
		}
		getNavigationBarWidget().setDynamicSettingTitle(mFinishTabname);
		mFinishSessionKey = session;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Storing the new intent makes onResume, which runs next, read this intent's extras and
		// not the original launch intent's.
		setIntent(intent);
		String sessionKey = null;

		Intent i = getIntent();
		// The extras null check covers only the extra key, so a link intent without extras still
		// reaches the URI branch.
		if (i != null) {
			// 获取到百度地址跳转传入的sessionKey
			Uri uri = i.getData();
			// Unlike onCreate, this path still switches sessions after calling reLogin.
			if (uri != null && uri.getQueryParameter("sessionKey") != null) {
				sessionKey = uri.getQueryParameter("sessionKey");
				if (!JaltenorApp.isLogin) {
					reLogin();
				}
				DLog.d("IMActivity.onNewIntent.QueryParameter sessionKey:%s", sessionKey);
				setCurrentSessionKey(sessionKey);
				return;
			}
			if (i.getExtras() != null) {
				// Here the extra is read under "KEY_SESSIONKEY", while onCreate reads the intent
				// extra "sessionKey".
				sessionKey = i.getExtras().getString("KEY_SESSIONKEY");
			}
		}
		DLog.d("IMActivity.onNewIntent.intent.getExtras sessionKey:%s", sessionKey);
		setCurrentSessionKey(sessionKey);

	}

	private void setCurrentSessionKey(String sessionKey) {
		String currentSessionKey = chatModel == null ? null : chatModel.getSessionKey();

		// An empty key, or the key already on screen, is ignored, so a repeated intent for the
		// open session does not reload it.
		if (!TextUtils.isEmpty(sessionKey) && !sessionKey.equals(currentSessionKey)) {
			initListAndModel(sessionKey);
			shwChatItem();
		}
	}

	/**
	 * 选中聊天窗口
	 */
	private void shwChatItem() {
		if (chatModel != null) {
			// 选中搜索Item
			mChatView.showByKey(chatModel.getSessionKey());
		}
	}

	// 横竖屏
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String sessionKey = savedInstanceState.getString("KEY_SESSIONKEY");
		// The position is saved as a string and parsed back here.
		String position = savedInstanceState.getString(KEY_POSITION);
		if (position != null) {
			mPosition = Integer.parseInt(position);
		}
		DLog.d("IMActivity.onRestoreInstanceState sessionKey:%s", sessionKey);
		initListAndModel(sessionKey);
	}

	// 横竖屏
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (chatModel != null) {
			outState.putString("KEY_SESSIONKEY", chatModel.getSessionKey());
			// In touch mode getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION),
			// which matches mPosition's "none" value. Nothing is saved when no model exists.
			outState.putString(KEY_POSITION, String.valueOf(listView.getSelectedItemPosition()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent i = getIntent();
		String sessionKey = null;
		if (i != null && i.getExtras() != null) {
			sessionKey = i.getExtras().getString("KEY_SESSIONKEY");
		}
		DLog.d("IMActivity.onResume sessionKey:%s", sessionKey);

		// onPause has cleared the model, so this rebuilds it. When the resolved key equals the
		// current model's key, as right after onCreate, the model is kept and only loading
		// restarts.
		initListAndModel(sessionKey);
		shwChatItem();
		if (chatModel != null) {
			chatModel.startLoadItems();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// 禁用手势密码
		setGestureInOnCreate(true);
		if (resultCode != RESULT_OK) {
			return;
		} else {
			setLoadingBarVisibility(View.VISIBLE);
		}

		if (requestCode == ACTIVITY_GET_IMAGE) {
			// For a gallery pick the returned URI replaces the stored one; for a capture the URI
			// saved before launch is used.
			setOriginalUri(data.getData());
		}
		if (getOriginalUri() == null) {
			Toast.makeText(this, "数据错误，请重试！", Toast.LENGTH_SHORT).show();
		} else {
			FileUploaderTaskLoader loader = new FileUploaderTaskLoader(this, requestCode, getOriginalUri());
			if (loader.isStarted()) {
				loader.reset();
			}
			// startLoading calls onStartLoading, which forces loadInBackground onto a worker
			// thread, and the path then reaches deliverResult.
			loader.startLoading();
		}
	}

	/**
	 * Resolves a local file path for the chosen image off the main thread, then in deliverResult
	 * uploads it and sends the resulting links as a chat message.
	 */
	class FileUploaderTaskLoader extends AsyncTaskLoader<String> {
		private int requestCode;
		private Uri data;
		/**
		 * Set only when a gallery image has no file path and is copied out. It is deleted in
		 * upload callbacks and in onCanceled.
		 */
		private File tmpFile = null;

		public FileUploaderTaskLoader(Context context) {
			super(context);
		}

		public FileUploaderTaskLoader(Context context, int requestCode, Uri data) {
			super(context);
			this.requestCode = requestCode;
			this.data = data;
		}

		@Override
		public String loadInBackground() {
			String imgFile = null;

			if (requestCode == ACTIVITY_GET_IMAGE) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// Asks the content resolver for the DATA column, the image's file-system path when
				// one exists.
				Cursor cursor = getContentResolver().query(data, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				String path = cursor.getString(column_index);
				// With no path, the stream is copied into a timestamped file in 1024-byte reads,
				// for example 1024, 1024, then 452 for a 2500-byte image, until read returns -1.
				// getOriginalUri() equals data here, since onActivityResult passed it in.
				if (path == null || path.trim().length() == 0) {
					// 无本地路径时复制到临时文件
					try {
						InputStream is = getContext().getContentResolver().openInputStream(getOriginalUri());
						tmpFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
						FileOutputStream fos = new FileOutputStream(tmpFile);

						byte[] buffer = new byte[1024];
						for (int pos = is.read(buffer); pos != -1; pos = is.read(buffer)) {
							fos.write(buffer, 0, pos);
						}
						fos.close();
						is.close();
						path = tmpFile.getAbsolutePath();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				imgFile = path;
			} else if (requestCode == ACTIVITY_IMAGE_CAPTURE) {
				// For a capture, the path comes straight from the file URI the camera wrote to.
				imgFile = getOriginalUri().getEncodedPath();
			}

			return imgFile;
		}

		@Override
		public void deliverResult(String imgFile) {

			// A null path or a missing file ends with a toast and the loading bar hidden, and
			// nothing is uploaded.
			if (imgFile == null || !new File(imgFile).exists()) {
				setLoadingBarVisibility(View.GONE);
				Toast.makeText(IMActivity.this, "该图片实体不存在，无法上传", Toast.LENGTH_SHORT).show();
				return;
			} else if (imgFile != null && imgFile.trim().length() > 0) {

				// The upload URL is stored once on the app-wide static and reused for later
				// uploads.
				if (TextUtils.isEmpty(JaltenorApp.mUpLoadUrl)) {
					JaltenorApp.mUpLoadUrl = com.jaltenor.trade.assistor.data.api.Api.at("http://upload.example:28055/upload");
				}

				final Uri uri = Uri.parse(JaltenorApp.mUpLoadUrl);
				final String picPath = imgFile;
				BaseModel<JSONObject> model = new BaseModel<JSONObject>(JaltenorApp.get().getRequestQueue(), uri) {

					@Override
					protected JsonRequest<JSONObject> makeRequest() {
						JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(uri, new DataCallback<JSONObject>() {
							@Override
							public void onSuccess(JSONObject result) {
								// Only statusCode 1 with a non-empty fileList counts as success.
								// The first file's url and its first icon URL become a chat
								// message, and any other status shows "upload failed".
								Log.e("DataCallback success", "result:" + result);
								try {
									int statusCode = result.getInt("statusCode");
									if (statusCode == 1) {
										JSONArray array = result.getJSONArray("fileList");
										if (array.length() != 0) {
											JSONObject o = (JSONObject) array.get(0);
											String oriIcon = o.getString("url");
											String icon = o.getJSONArray("iconUrls").getString(0);
											uploadSuccess(oriIcon, icon);
											setLoadingBarVisibility(View.GONE);
										} else {
											uploadError(statusCode);
											setLoadingBarVisibility(View.GONE);
											return;
										}
									} else {
										setLoadingBarVisibility(View.GONE);
										uploadError(statusCode);
									}
								} catch (Exception ex) {
									setLoadingBarVisibility(View.GONE);
									ex.printStackTrace();
								}

								if (tmpFile != null) {
									tmpFile.delete();
								}
							}

							private void uploadError(int statusCode) {
								Toast.makeText(IMActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}

							private void uploadSuccess(String oriIcon, String icon) {
								System.out.println("oriIcon:" + oriIcon + "  icon:" + icon);
								StringBuilder sb = new StringBuilder();
								// For example, url "u1" and icon "u2" give
								// "[link=u1]查看原图[/link][img=u2][/img]", which send posts without
								// HTML escaping.
								sb.append("[link=").append(oriIcon).append("]查看原图[/link][img=").append(icon).append("][/img]");
								send(sb.toString());
							}

							@Override
							public void onFailure(Throwable e) {
								Log.e("DataCallback success", e.getMessage(), e);
								Toast.makeText(IMActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
								if (tmpFile != null) {
									tmpFile.delete();
								}
							}
						});
						// The image goes in the multipart field "file0", beside the post
						// parameters below.
						request.setMultipartFile("file0", new File(picPath));

						String limitFileSize = "5242880,6291456";
						String fileExt = "jpg,gif,png";
						String timestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
						String responseType = "json";

						// 配置上传
						request.addPostParam("ls", limitFileSize);
						request.addPostParam("ex", fileExt);
						request.addPostParam("ts", timestamp);
						request.addPostParam("resp", responseType);
						request.addPostParam("rs", "0");
						request.addPostParam("is", "160,0");
						request.addPostParam("wm", "0");
						// vc is the MD5 of ls, ex, ts and resp joined with commas plus a salt, so
						// changing any of those four values without recomputing vc gives a
						// different digest.
						request.addPostParam("vc", Utils.md5(String.format("%s,%s,%s,%s,%s", limitFileSize, fileExt, timestamp, responseType, "UPLOAD_SALT_PLACEHOLDER")));
						request.addPostParam("token", "UPLOAD_TOKEN_PLACEHOLDER");
						// Each upload carries its own file and timestamp, so the response is not
						// cached.
						request.setShouldCache(false);

						return request;
					}
				};

				model.startLoad();
			}

		}

		@Override
		protected void onStartLoading() {
			// The loader keeps no earlier result, so every start runs the background work again.
			forceLoad();
		}

		@Override
		public void onCanceled(String data) {
			// A cancelled load still removes any temporary copy it made.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	};

	@Override
	protected void onPause() {
		// The model is torn down whenever the screen leaves the foreground, and onResume builds a
		// new one.
		if (chatModel != null) {
			chatModel.onDestory();
			chatModel = null;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		if (chatModel != null) {
			chatModel.onDestory();
			chatModel = null;
		}

		super.onDestroy();
	}

	private ChatModel.SessionClosedListener sessionClosedListener = new ChatModel.SessionClosedListener() {
		@Override
		public void onSessionClosedListener(String sessionKey, boolean closed) {
			// Extra info is hidden only when the session picked from the menu has key "1" or "2".
			if (mSessionKey != null && (mSessionKey.equals("1") || mSessionKey.equals("2"))) {
				imLayout.hideExtInfo();
			}
		}
	};

	/**
	 * 设置消息图标
	 * @param hasNewIM
	 */
	private void setIMBarState(boolean hasNewIM) {
		int iconId;
		if (hasNewIM) {
			iconId = R.drawable.im_select_new_message;
		} else {
			iconId = R.drawable.im_select_default;
		}
		// Message 0 from the handler sets the default icon and message 1 sets the new-message
		// icon.
		getNavigationBarWidget().setDynamicSettingRightImage(iconId);
	}

	private void toggleRightMenu() {
		mSlidingMenuContainer.toggleRightMenu();
	}

	private void closeSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点击返回键，由推送启动时跳转至首页，否则关闭
	 */
	@Override
	public void onBackPressed() {

		// When a push opened this screen, the flag is cleared and home opens without finishing;
		// otherwise the activity just finishes.
		if (BaiduUtils.getInstance(mContext).getPushStartActivityFlag("IMActivity")) {
			BaiduUtils.getInstance(mContext).setPushStartActivityFlag("IMActivity", false);

			Intent intent = new Intent();
			intent.setClass(mContext, HomeActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * 评价弹框
	 */
	private void showEvaluateDialog(int flag) {
		// Without a finished session key, nothing is shown. While the dialog is open the input box
		// is hidden, and it comes back after a submit or a successful cancel.
		if (!TextUtils.isEmpty(mFinishSessionKey)) {
			imLayout.getIMEdit().setVisibility(View.GONE);
			IMEvaluateView view = new IMEvaluateView(mContext, mFinishSessionKey, mFinishTabname,
			// 提交完成runnable
					new Runnable() {
						@Override
						public void run() {
							DialogHelper.dissmissEvaluateDialog();
							imLayout.getIMEdit().setVisibility(View.VISIBLE);
							Toast.makeText(mContext, "评价成功", Toast.LENGTH_SHORT).show();

							// A key such as "abc-123" opens OrderActivity with order id "123" and
							// finishes this screen; a key without "-" refreshes the chat in place.
							String[] key_order = mFinishSessionKey.split("-");
							if (key_order == null || key_order.length <= 1) {
								chatModel.refresh();
								mChatAdapter.setModel(chatModel);
								mChatAdapter.onChanged();
							} else {
								Intent intent = new Intent();
								intent.setClass(mContext, OrderActivity.class);
								intent.putExtra("KEY_ITEM_TO_ORDER_ID", key_order[1]);
								mContext.startActivity(intent);
								finish();
							}

						}
					},
					// 取消runnable
					new Runnable() {
						@Override
						public void run() {
						}
					});
			DialogHelper.showEvaluateDialog(view, mKeylistener);
		}

	}

	DialogInterface.OnKeyListener mKeylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only the first back event counts, so holding the key sends one cancel request;
			// returning true keeps the dialog from closing on its own.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				IMActivity.this.cancelCommentEvaluate();
				flag = true;
			}
			return flag;
		}
	};

	private void cancelCommentEvaluate() {
		// The evaluation is cancelled by posting an empty rate and content for the finished
		// session. A 200 result closes the dialog; otherwise the server's message, or a default
		// text, appears as a toast.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", JaltenorApp.token);
		map.put("sessionKey", mFinishSessionKey);
		map.put("rate", "");
		map.put("content", "");

		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getCommentEvaluateUri(), JaltenorApp.get().getApiContext(), map);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				if (resultCode == 200) {
					DialogHelper.dissmissEvaluateDialog();
					imLayout.getIMEdit().setVisibility(View.VISIBLE);
				} else {
					String s = TextUtils.isEmpty(resultMsg) ? "取消评价失败" : resultMsg;
					Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * IM未读消息设为0
	 */
	private void unreadMsgCntSetting() {
		SharedPreferences unreadMsgCntSettings = NewMsgSettings.getInstance(mContext).getNewMsgSharedPreferences();
		SharedPreferences.Editor editor = unreadMsgCntSettings.edit();
		// Resets the app-wide unread count to 0; commit writes it synchronously before returning.
		editor.putInt("im_all_unread_cnt", 0);
		editor.commit();
	}

}
