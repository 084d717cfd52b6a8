/*
 * Holds one process-wide instance that keeps the general unread count in memory and the IM unread
 * total in SharedPreferences. It tells the registered listeners whenever either count is put.
 * Producers may call putNewMsg or putImNewMsg from any thread, and notifyListeners runs the
 * callbacks at once on the main thread or posts them there.
 */
package com.jaltenor.trade.assistor.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jaltenor.trade.assistor.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.data.to.MessageNewCntTO;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unread message and IM counts of the member, and the listeners told when they change. Listeners
 * are called on the main thread.
 */
public class NewMsgSettings {

	public interface NewMsgListener {
		void onMsgCntChange(int cnt);

		void onImCntChange(int cnt);
	}

	private static final String KEY_IM_UNREAD = "im_all_unread_cnt";

	/**
	 * Created lazily under the class lock, from the application context, so no Activity context is
	 * kept.
	 */
	private static NewMsgSettings mInstance;

	private final SharedPreferences mPrefs;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<NewMsgListener> mListeners = new CopyOnWriteArrayList<NewMsgListener>();
	private volatile IMRecipientsTO mRecipients;
	/**
	 * Kept only in memory: after a process restart getNewMsgCnt is 0 until putNewMsg runs, while
	 * getNewIMCnt returns the last committed value.
	 */
	private volatile int mNewMsgCnt;

	private NewMsgSettings(Context context) {
		mPrefs = context.getSharedPreferences("new_msg_settings", Context.MODE_PRIVATE);
	}

	public static synchronized NewMsgSettings getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NewMsgSettings(context.getApplicationContext());
		}
		return mInstance;
	}

	public void putNewMsg(MessageNewCntTO to) {
		mNewMsgCnt = to.unReadCnt;
		notifyListeners(true, mNewMsgCnt);
	}

	public void putImNewMsg(IMRecipientsTO to) {
		mRecipients = to;
		int cnt = to.getUnreadTotalCnt();
		// commit() writes synchronously, so getNewIMCnt called right after returns cnt.
		mPrefs.edit().putInt(KEY_IM_UNREAD, cnt).commit();
		notifyListeners(false, cnt);
	}

	private void notifyListeners(final boolean msg, final int cnt) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The copy-on-write list is iterated over a snapshot, so a listener may remove
				// itself inside its callback without breaking the loop.
				for (NewMsgListener l : mListeners) {
					if (msg) {
						l.onMsgCntChange(cnt);
					} else {
						l.onImCntChange(cnt);
					}
				}
			}
		};
		// On the main thread the listeners run before this method returns; from any other thread
		// they run later, in posting order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	public IMRecipientsTO getRecipients() {
		return mRecipients;
	}

	public int getNewMsgCnt() {
		return mNewMsgCnt;
	}

	public int getNewIMCnt() {
		return mPrefs.getInt(KEY_IM_UNREAD, 0);
	}

	public SharedPreferences getNewMsgSharedPreferences() {
		return mPrefs;
	}

	public void addNewMsgListener(NewMsgListener l) {
		// A listener added twice is still called only once per change.
		mListeners.addIfAbsent(l);
	}

	public void removeListener(NewMsgListener l) {
		mListeners.remove(l);
	}
}
