/*
 * Keeps one chat session's message list up to date. load() fetches the session through
 * mChatCallback, which merges the returned messages into mItems, forwards the result and posts the
 * next poll on the main looper. A pull on the list view fetches older messages, and merge puts
 * them on top. send() appends local messages, setSendSuccess and setSendFailed update them, and
 * merge keeps them at the end until the server's copy arrives. After onDestory, late responses are
 * ignored and no poll is scheduled.
 */
package com.jaltenor.trade.assistor.data.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.model.BaseModel;
import com.dorrevik.android.base.widget.PullToRefreshListView;
import com.jaltenor.trade.assistor.data.api.ApiContext;
import com.jaltenor.trade.assistor.data.api.ModelRequest;
import com.jaltenor.trade.assistor.data.to.IMChatItemTO;
import com.jaltenor.trade.assistor.data.to.IMChatTO;
import com.jaltenor.trade.assistor.data.to.IMHistoryTO;
import com.jaltenor.trade.assistor.net.UriHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One IM session: im/{sessionKey} (IMChatTO) is loaded and then polled for new messages, a pull on
 * the list view loads older ones (im/history). The items are the server's messages in order,
 * followed by the local ones still sending or failed.
 */
public class ChatModel extends BaseModel<IMChatTO> {

	public interface SessionClosedListener {
		void onSessionClosedListener(String sessionKey, boolean closed);
	}

	/**
	 * Delay in milliseconds from the end of one load, good or failed, to the next poll.
	 */
	private static final long CHECK_NEW_INTERVAL = 5000;

	private final ApiContext mApiContext;
	private final String mSessionKey;
	private final PullToRefreshListView mListView;
	private final List<IMChatItemTO> mItems = new ArrayList<IMChatItemTO>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionClosedListener mSessionClosedListener;
	/**
	 * True from load() until either callback of mChatCallback runs; startLoadItems reads it so it
	 * does not start a second load.
	 */
	private boolean mLoading;
	/**
	 * Cleared by cancelCheckNew and never set back in this class, so polling cannot resume on this
	 * instance.
	 */
	private boolean mCheckNew = true;
	private boolean mDestroyed;

	private final Runnable mCheckNewRunnable = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	private final DataCallback<IMChatTO> mChatCallback = new DataCallback<IMChatTO>() {
		@Override
		public void onSuccess(IMChatTO result) {
			// A response arriving after onDestory is dropped whole: no merge, no callback and no
			// new poll.
			if (mDestroyed) {
				return;
			}
			mLoading = false;
			// Merging before the forward means observers already see the new items when onSuccess
			// reaches them.
			merge(result.tweets, false);
			getCallback().onSuccess(result);
			if (result.resultCode == 302 && mSessionClosedListener != null) {
				mSessionClosedListener.onSessionClosedListener(mSessionKey, true);
			}
			// Scheduled after failures too, so polling goes on through network errors until
			// cancelCheckNew or onDestory.
			scheduleCheckNew();
		}

		@Override
		public void onFailure(Throwable error) {
			if (mDestroyed) {
				return;
			}
			mLoading = false;
			getCallback().onFailure(error);
			scheduleCheckNew();
		}
	};

	public ChatModel(Context context, RequestQueue queue, Uri sessionUri, ApiContext apiContext, String sessionKey,
			PullToRefreshListView listView) {
		super(queue, sessionUri);
		mApiContext = apiContext;
		mSessionKey = sessionKey;
		mListView = listView;
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHistory();
			}
		});
	}

	@Override
	protected Request<IMChatTO> makeRequest() {
		// mChatCallback is used rather than getCallback(), so every result is merged before it is
		// forwarded.
		ModelRequest<IMChatTO> request = new ModelRequest<IMChatTO>(mApiContext, mUri, mChatCallback);
		request.setShouldCache(false);
		return request;
	}

	/** Loads the session and keeps checking it for new messages, unless that is running already. */
	public void startLoadItems() {
		if (!mLoading) {
			load();
		}
	}

	/**
	 * Unlike startLoadItems, this loads even while another load is running.
	 */
	public void refresh() {
		load();
	}

	private void load() {
		// Drops any pending poll, so a load started by hand is not followed at once by a queued
		// one.
		mHandler.removeCallbacks(mCheckNewRunnable);
		mLoading = true;
		startLoad();
	}

	private void scheduleCheckNew() {
		mHandler.removeCallbacks(mCheckNewRunnable);
		if (mCheckNew && !mDestroyed) {
			mHandler.postDelayed(mCheckNewRunnable, CHECK_NEW_INTERVAL);
		}
	}

	/** Stops checking for new messages. */
	public void cancelCheckNew() {
		mCheckNew = false;
		mHandler.removeCallbacks(mCheckNewRunnable);
	}

	/** Older messages, before the first one from the server. */
	private void loadHistory() {
		// Server messages come first and in order, so the first positive id is the oldest one
		// shown; with ids [41, 42, -1] lastId is 41, and with no server message it stays 0.
		long lastId = 0;
		for (IMChatItemTO item : mItems) {
			if (item.id > 0) {
				lastId = item.id;
				break;
			}
		}
		AsyncObserver<IMHistoryTO, Throwable> callback = new DataCallback<IMHistoryTO>() {
			@Override
			public void onSuccess(IMHistoryTO result) {
				if (!mDestroyed) {
					mListView.onRefreshComplete();
					merge(result.tweets, true);
					notifyChanged();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (!mDestroyed) {
					mListView.onRefreshComplete();
					notifyError(error);
				}
			}
		};
		ModelRequest<IMHistoryTO> request = new ModelRequest<IMHistoryTO>(mApiContext,
				UriHelper.getIMHistoryUri(mSessionKey, lastId), callback);
		request.setShouldCache(false);
		// Queued directly instead of through startLoad, so a history load never touches mLoading
		// or the polling.
		mQueue.add(request);
	}

	/**
	 * Adds the server's messages not shown yet, older ones on top, newer ones at the end. Local
	 * messages that were sent are dropped: the server gives them back; so are failed ones it now
	 * has from the user (resent).
	 */
	private void merge(List<IMChatItemTO> tweets, boolean older) {
		// Example: mItems [10, 11, A (id -1, failed), B (id 0, status 0)] with tweets [11, 12]
		// gives ids {10, 11} and local [A]. B is dropped as sent, fresh is [12], and the result is
		// [10, 11, 12] followed by A unless 12 matches it as resent.
		List<IMChatItemTO> local = new ArrayList<IMChatItemTO>();
		Set<Long> ids = new HashSet<Long>();
		for (Iterator<IMChatItemTO> it = mItems.iterator(); it.hasNext();) {
			IMChatItemTO item = it.next();
			if (item.id <= 0) {
				it.remove();
				if (item.status != 0) {
					local.add(item);
				}
			} else {
				ids.add(item.id);
			}
		}
		List<IMChatItemTO> fresh = new ArrayList<IMChatItemTO>();
		if (tweets != null) {
			for (IMChatItemTO t : tweets) {
				// Set.add returns false for an id already shown or already met in tweets, so
				// duplicates are skipped.
				if (ids.add(t.id)) {
					fresh.add(t);
				}
			}
		}
		// Index 0 puts older messages above everything else; size() appends newer ones after the
		// server messages, before the local ones are re-added.
		mItems.addAll(older ? 0 : mItems.size(), fresh);
		for (IMChatItemTO item : local) {
			boolean resent = false;
			for (IMChatItemTO t : fresh)
				resent |= item.status == IMChatItemTO.SEND_FAILD && "user".equals(t.from) && t.content.equals(item.content);
			if (!resent)
				mItems.add(item);
		}
	}

	public int getCount() {
		return mItems.size();
	}

	public IMChatItemTO getItem(int position) {
		return mItems.get(position);
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	/** Shows a message being sent (status SEND_PENDING). */
	public void send(IMChatItemTO item) {
		mItems.add(item);
		notifyChanged();
	}

	public void setSendSuccess(Long id) {
		setStatus(id, 0);
	}

	public void setSendFailed(Long id) {
		setStatus(id, IMChatItemTO.SEND_FAILD);
	}

	private void setStatus(Long id, int status) {
		for (IMChatItemTO item : mItems) {
			// A null id matches nothing, so the status and the list stay unchanged.
			if (id != null && item.id == id) {
				item.status = status;
				notifyChanged();
				return;
			}
		}
	}

	public void setSessionClosedListener(SessionClosedListener listener) {
		mSessionClosedListener = listener;
	}

	@Override
	public void onDestory() {
		// Set first, so a response still in flight is ignored once it comes back.
		mDestroyed = true;
		cancelCheckNew();
		super.onDestory();
	}
}
