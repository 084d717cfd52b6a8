/*
 * Downloads an upgrade package from a URL kept in preferences, on a new background thread for each
 * start command, and reports progress in an ongoing notification. The worker thread never touches
 * the UI itself: sendMsg wraps progress, completion and failure into Messages for the handler. The
 * handler runs on the thread that created the service, updates the notification, passes the
 * finished file to Utils.startAkps or shows a toast. notificationCache keys the shown notification
 * by URL, so later progress updates reuse it.
 */
package com.jaltenor.trade.assistor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	/**
	 * Used as the internal-storage file name and as the fallback passed to Utils.startAkps when
	 * mDownFile was never set.
	 */
	private static final String APK_NAME = "jaltenor.apk";	// apk名称

	private String mDownUrl;
	/**
	 * Set only when external storage is mounted, so it stays null for internal downloads; the
	 * handler's completion case relies on that.
	 */
	private File mDownFile;
	/**
	 * Read and written only inside the handler and keyed by download URL.
	 */
	private Map<String, Notification> notificationCache = new HashMap<String, Notification>();
	private NotificationManager notificationMrg;
	/**
	 * Each worker increments this before calling loadFile, so each start command uses a new
	 * notification id (1, 2, ...).
	 */
	int flag = 0;
	/**
	 * Overwritten by every sendMsg call; each Message carries its own Holder in obj.
	 */
	private Holder holder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Read again on every start command, so the latest stored upgrade URL is downloaded.
		mDownUrl = PreferenceUtil.getInstance(JaltenorApp.get().getContext())
				.getString("UPGRADE_URL", "");

		Runnable r = new Runnable() {
			@Override
			public void run() {
				loadFile(mDownUrl, ++flag);
			}
		};
		new Thread(r) {
		}.start();
		// If the system kills the service, it restarts it with the same intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 显示通知
	 * 
	 * @param count
	 */
	private Notification displayNotificationMessage(Notification notification,
			int count, int flag, String url) {
		// Changes the existing RemoteViews and reposts under the same id, so repeated calls update
		// one notification in place.
		RemoteViews rv = notification.contentView;
		rv.setTextViewText(R.id.n_text, "当前进度：" + count + "% ");
		rv.setProgressBar(R.id.n_progress, 100, count, false);
		notification.contentView = rv;
		notificationMrg.notify(flag, notification);
		return notification;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Holder data = (Holder) msg.obj;
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					// Progress of 99% or more removes the notification instead of updating it.
					if (data.count >= 99) {
						notificationMrg.cancel(data.flag);
					} else {
						// The first update for a URL uses the notification built in loadFile;
						// later updates reuse the cached instance.
						if (notificationCache.containsKey(data.url)) {
							Notification notification = notificationCache
									.get(data.url);
							notification = displayNotificationMessage(
									notification, data.count, data.flag,
									data.url);
							notificationCache.put(data.url, notification);
						} else {
							Notification notification = data.notify;
							notification = displayNotificationMessage(
									notification, data.count, data.flag,
									data.url);
							notificationCache.put(data.url, notification);
						}
					}
					break;
				case 2:
					if (mDownFile != null) {
						Utils.startAkps(mDownFile);
					} else {
						Utils.startAkps(JaltenorApp.get().getContext()
								.getFileStreamPath(APK_NAME));
					}
					break;
				case -1:
					// sendMsg never fills the bundle, so the default text is what appears.
					String error = msg.getData().getString("error", "下载失败，请稍后再试");
					Toast.makeText(getApplication(), error, Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Runs on the worker thread: builds the progress notification, streams the response body to a
	 * file and reports through sendMsg.
	 */
	public void loadFile(String url, final int flag) {

		Intent notificationIntent = new Intent(getApplicationContext(),
				getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		long when = 100;
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		final Notification notification = new Notification(R.drawable.app_icon,
				getResources().getString(R.string.app_name), when);

		// Marks the notification as ongoing, so the user can't swipe it away during the download.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.notification_version);
		rv.setTextViewText(R.id.n_title, "正在下载");
		rv.setTextViewText(R.id.n_text, "当前进度：0% ");
		rv.setProgressBar(R.id.n_progress, 100, 0, false);
		notification.contentView = rv;
		notification.contentIntent = contentIntent;

		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			float count = 0;
			double temp = 0;
			double m = 0;
			double length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				// SD卡存在 存储在sd卡中， 否则存储在内置存储中
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String fileName = Environment.getExternalStorageDirectory()
							+ "/download";
					mDownFile = new File(fileName, "jaltenor.apk");
					fileOutputStream = new FileOutputStream(mDownFile);
				} else {
					fileOutputStream = JaltenorApp.get().getContext()
							.openFileOutput(APK_NAME,
									Context.MODE_PRIVATE);
				}
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					temp = count / length;
					// Limits updates to about one per tenth. For example, with length 1,000,000
					// the first 1024-byte read gives temp 0.001 ≥ m 0, which sends 0% and raises m
					// to 0.1; the next message is sent once count reaches 100,000, as 10%.
					if (temp >= m) {
						Log.i("TAG", "读取字节循环中的count" + temp);
						m += 0.1;
						int i = (int) (count * 100.0f / length);
						sendMsg(1, i, url, notification, flag);
					}
				}
			}
			// Passes id 0, which the completion case never reads.
			sendMsg(2, 0, url, notification, 0);
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			// Any exception from the request, the stream or the file posts what -1, which shows
			// the error toast.
			sendMsg(-1, 0, url, notification, 0);
		}
	}

	/**
	 * flag becomes msg.what (1 progress, 2 done, -1 error), and f is the notification id stored in
	 * the Holder.
	 */
	private void sendMsg(int flag, int c, String url, Notification notify,
			int f) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = 0;
		holder = new Holder();
		holder.count = c;
		holder.url = url;
		holder.flag = f;
		holder.notify = notify;
		msg.obj = holder;
		handler.sendMessage(msg);
	}

	public class Holder {
		int count;
		String url;
		Notification notify; // 相应的通知实例
		int flag; // 通知标记
	}
}
